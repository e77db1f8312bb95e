// Stands in for the server's follow and phone endpoints (buggyjs/follow, buggyjs/unfollow,
// buggyjs/phone/bind): each device's user keeps the girls it follows and its bound phone number.
package standin.server

import com.google.gson.JsonObject

/** Follows (device -> author ids, in order) and bound phone numbers (device -> number). */
class FollowState {
    val follows = LinkedHashMap<String, LinkedHashSet<String>>()
    val phones = LinkedHashMap<String, String>()
}

object FollowArea : Area {
    /** "+" and 8 to 15 digits, the first not 0 (an international number). */
    private val PHONE = Regex("^\\+[1-9][0-9]{7,14}$")

    override fun route(key: String, req: SeenRequest, state: ServerState): JsonObject? {
        val follow = state.areaState("follow") { FollowState() }
        return when (key) {
            "POST follow" -> follow(req, state, follow, true)
            "POST unfollow" -> follow(req, state, follow, false)
            "POST phone/bind" -> bindPhone(req, follow)
            else -> null
        }
    }

    private fun follow(req: SeenRequest, state: ServerState, follow: FollowState, on: Boolean): JsonObject {
        val device = StandInServer.deviceOf(req) ?: return StandInServer.answer(401, "no device")
        val authorId = req.form["authorId"].orEmpty()
        val known = state.girls.any { it.asJsonObject.get("authorId")?.asString == authorId } ||
            MeetArea.meet(state).girls.any { it.get("authorId")?.asString == authorId }
        if (!known) return StandInServer.answer(404, "no such girl: $authorId")
        val mine = follow.follows.getOrPut(device) { LinkedHashSet() }
        val changed = if (on) mine.add(authorId) else mine.remove(authorId)
        val verb = if (on) "followed" else "unfollowed"
        return StandInServer.answer(0, if (changed) verb else "already $verb")
    }

    private fun bindPhone(req: SeenRequest, follow: FollowState): JsonObject {
        val device = StandInServer.deviceOf(req) ?: return StandInServer.answer(401, "no device")
        val phone = req.form["phone"].orEmpty()
        if (!PHONE.matches(phone)) return StandInServer.answer(400, "not a phone number: $phone")
        follow.phones[device] = phone
        return StandInServer.answer(0, "phone bound")
    }
}
