// Stands in for the server's author-page endpoints (com.example.config.net.api.Api: author/*, relation/*):
// a girl's page with her follow, unlock, gift and WhatsApp state, her videos, unlocking them (VIP or
// coins), gifts (coins taken, added to what she received) and the user's relations.
package standin.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File

/** Per start: who unlocked whom and the gifts each girl received. */
class AuthorState(dataDir: File) {
    val seed: JsonObject = ServerState.readJson(File(dataDir, "author.json")).asJsonObject
    val unlocks = LinkedHashMap<String, MutableSet<String>>()          // deviceId -> unlocked authorIds
    val gifts = LinkedHashMap<String, LinkedHashMap<String, Int>>()     // authorId -> gift name -> count
}

object AuthorArea : Area {

    override fun route(key: String, req: SeenRequest, state: ServerState): JsonObject? {
        val author = state.areaState("author") { AuthorState(StandInServer.defaultDataDir()) }
        return when (key) {
            "GET author/detail" -> detail(req, state, author)
            "GET author/videos" -> videos(req, author)
            "POST author/unlock" -> unlock(req, state, author)
            "POST author/gift" -> gift(req, state, author)
            "GET relation/list" -> relations(req, state)
            "POST relation/remove" -> removeRelation(req, state)
            else -> null
        }
    }

    /** The gifts [authorId] has received so far (name -> count). */
    fun giftsOf(authorId: String): Map<String, Int> =
        synchronized(StandInServer.state) { authorState()?.gifts?.get(authorId)?.let { LinkedHashMap(it) } ?: emptyMap() }

    /** The authors [deviceId] unlocked. */
    fun unlocksOf(deviceId: String): Set<String> =
        synchronized(StandInServer.state) { authorState()?.unlocks?.get(deviceId)?.toSet() ?: emptySet() }

    private fun authorState(): AuthorState? = StandInServer.state.areaStates["author"] as AuthorState?

    private fun girlBy(state: ServerState, authorId: String?, udid: String?): JsonObject? =
        CallArea.girlOf(state, authorId) ?: CallArea.girlOf(state, udid)

    private fun price(state: ServerState, name: String): Int =
        state.config.getAsJsonObject("costConfig")?.get(name)?.asInt ?: 0

    private fun detail(req: SeenRequest, state: ServerState, author: AuthorState): JsonObject {
        val device = StandInServer.deviceOf(req) ?: return StandInServer.answer(400, "deviceId is required")
        val seed = girlBy(state, req.query["authorId"], req.query["udid"])
            ?: return StandInServer.answer(404, "no such author")
        val girl = seed.deepCopy()
        val id = girl.get("authorId").asString
        val hasVideos = (author.seed.getAsJsonObject("videos")?.getAsJsonArray(id)?.size() ?: 0) > 1
        girl.addProperty("locked", hasVideos && author.unlocks[device]?.contains(id) != true)
        girl.addProperty("liked", Follows.isFollowing(state, device, id))
        girl.addProperty("likeCount", Follows.followerCount(state, id))
        val chat = state.areaStates["chat"] as ChatState?
        val number = chat?.seed?.getAsJsonObject("whatsapp")?.get(id)?.asString
        val unlockedNumber = chat?.whatsappUnlocks?.get(device)?.contains(id) == true
        girl.addProperty("unLockWhatsappNum", unlockedNumber)
        if (unlockedNumber && number != null) girl.addProperty("whatsAppNum", number)
        val received = JsonArray()
        author.gifts[id]?.forEach { (name, count) ->
            received.add(JsonObject().apply { addProperty("name", name); addProperty("num", count) })
        }
        girl.add("giftInfo", JsonObject().apply { add("giftInfoList", received) })
        author.seed.getAsJsonObject("live")?.getAsJsonObject(id)?.let { girl.add("roomInfo", it.deepCopy()) }
        return StandInServer.answer(0, "ok", girl)
    }

    private fun videos(req: SeenRequest, author: AuthorState): JsonObject {
        val id = req.query["authorId"].orEmpty()
        val all = author.seed.getAsJsonObject("videos")?.getAsJsonArray(id) ?: JsonArray()
        val offset = req.query["offset"]?.toIntOrNull()?.coerceAtLeast(0) ?: 0
        val size = req.query["size"]?.toIntOrNull()?.coerceAtLeast(1) ?: 20
        val page = JsonArray()
        for (i in offset until minOf(all.size(), offset + size)) page.add(all[i].deepCopy())
        return JsonObject().apply { addProperty("code", 0); add("itemList", page) }
    }

    private fun unlock(req: SeenRequest, state: ServerState, author: AuthorState): JsonObject {
        val device = StandInServer.deviceOf(req) ?: return StandInServer.answer(400, "deviceId is required")
        val id = req.form["authorId"].orEmpty()
        if (girlBy(state, id, null) == null) return StandInServer.answer(404, "no such author")
        val unlocked = author.unlocks.getOrPut(device) { LinkedHashSet() }
        if (id in unlocked) return coinsAnswer(state, device, "already unlocked")
        // "vip": free for a VIP user, else paid with coins like "coins"
        val payType = req.form["payType"]
        if (payType != "vip" && payType != "coins") return StandInServer.answer(400, "payType is vip or coins")
        val free = payType == "vip" && Wallet.isVip(state, device)
        if (!free && !Wallet.take(state, device, price(state, "coinsPerUnlockAuthor"), "unlock_author $id")) {
            return StandInServer.answer(1, "not enough coins")
        }
        unlocked.add(id)
        return coinsAnswer(state, device, "unlocked")
    }

    private fun gift(req: SeenRequest, state: ServerState, author: AuthorState): JsonObject {
        val device = StandInServer.deviceOf(req) ?: return StandInServer.answer(400, "deviceId is required")
        val id = req.form["authorId"].orEmpty()
        if (girlBy(state, id, null) == null && girlBy(state, null, id) == null) return StandInServer.answer(404, "no such author")
        val giftId = req.form["giftId"]?.toLongOrNull()
        val gift = state.config.getAsJsonArray("chatGiftList")?.map { it.asJsonObject }
            ?.firstOrNull { it.get("id").asLong == giftId } ?: return StandInServer.answer(404, "no such gift")
        val name = gift.get("name").asString
        if (!Wallet.take(state, device, gift.get("coins").asInt, "gift $name to $id")) {
            return StandInServer.answer(1, "not enough coins")
        }
        val received = author.gifts.getOrPut(girlBy(state, id, null)?.get("authorId")?.asString ?: id) { LinkedHashMap() }
        received[name] = (received[name] ?: 0) + 1
        return coinsAnswer(state, device, "gift sent")
    }

    private fun relations(req: SeenRequest, state: ServerState): JsonObject {
        val device = StandInServer.deviceOf(req) ?: return StandInServer.answer(400, "deviceId is required")
        val ids = Follows.followedBy(state, device)
        val offset = req.query["offset"]?.toIntOrNull()?.coerceAtLeast(0) ?: 0
        val size = req.query["size"]?.toIntOrNull()?.coerceAtLeast(1) ?: 20
        val items = JsonArray()
        ids.drop(offset).take(size).forEach { id -> girlBy(state, id, null)?.let { items.add(it.deepCopy()) } }
        return JsonObject().apply { addProperty("count", ids.size); add("itemList", items) }
    }

    private fun removeRelation(req: SeenRequest, state: ServerState): JsonObject {
        val device = StandInServer.deviceOf(req) ?: return StandInServer.answer(400, "deviceId is required")
        val girl = girlBy(state, null, req.form["udid"]) ?: return StandInServer.answer(404, "no such user")
        Follows.unfollow(state, device, girl.get("authorId").asString)
        return StandInServer.answer(0, "relation removed")
    }

    private fun coinsAnswer(state: ServerState, device: String, msg: String): JsonObject =
        JsonObject().apply {
            addProperty("code", 0)
            addProperty("msg", msg)
            addProperty("data", Wallet.coins(state, device))
        }
}
