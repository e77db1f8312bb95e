// Stands in for the server's reads of other records that the author area needs: the user's coins and
// VIP (the pay area's user record) and the girls the user follows (the follow area's record).
package standin.server

internal object Wallet {
    fun coins(state: ServerState, device: String): Int = CallArea.coinsOf(state, device)
    fun take(state: ServerState, device: String, amount: Int, reason: String): Boolean {
        val have = coins(state, device)
        if (have < amount) return false
        CallArea.setCoins(state, device, have - amount)
        return true
    }
    fun isVip(state: ServerState, device: String): Boolean =
        CallArea.isVip(state, device)
}

internal object Follows {
    private fun map(state: ServerState) = state.areaState("follow") { FollowState() }.follows
    fun isFollowing(state: ServerState, device: String, authorId: String) = map(state)[device]?.contains(authorId) == true
    fun followerCount(state: ServerState, authorId: String) = map(state).values.count { authorId in it }
    fun followedBy(state: ServerState, device: String): List<String> = map(state)[device]?.toList() ?: emptyList()
    fun unfollow(state: ServerState, device: String, authorId: String) { map(state)[device]?.remove(authorId) }
}
