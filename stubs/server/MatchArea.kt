// Stands in for the server's match endpoints (buggyjs/match/...): the girls of the match cards a
// page at a time (those the device has not liked yet), the likes given on the cards, and the
// online match call (match/user: a girl by gender and area, the free matches counted per device).
package standin.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File

/** One online match handed out. */
data class OnlineMatch(val device: String, val girlId: String, val mode: String, val roomId: String)

/** Likes given on the match cards: device -> author ids, in order; the online matches and free ones used. */
class MatchState {
    val likes = LinkedHashMap<String, LinkedHashSet<String>>()
    val matches = ArrayList<OnlineMatch>()
    val freeUsed = HashMap<String, Int>()
    val seed: JsonObject = ServerState.readJson(File(StandInServer.defaultDataDir(), "match.json")).asJsonObject
}

object MatchArea : Area {

    fun stateOf(state: ServerState): MatchState = state.areaState("match") { MatchState() }

    override fun route(key: String, req: SeenRequest, state: ServerState): JsonObject? = when (key) {
        "GET match/girls" -> girls(req, state)
        "POST match/like" -> like(req, state)
        "POST match/user" -> matchUser(req, state)
        else -> null
    }

    private fun str(o: JsonObject, name: String): String? = o.get(name)?.takeIf { !it.isJsonNull }?.asString

    /** Girls (no official accounts) the device has not liked, [limit] from [offset]. */
    private fun girls(req: SeenRequest, state: ServerState): JsonObject {
        val device = StandInServer.deviceOf(req) ?: return StandInServer.answer(401, "no device")
        val liked = stateOf(state).likes[device].orEmpty()
        val offset = req.query["offset"]?.toIntOrNull() ?: 0
        val limit = req.query["limit"]?.toIntOrNull() ?: 10
        val items = JsonArray()
        state.girls.map { it.asJsonObject }
            .filter { str(it, "type") != "official" && str(it, "authorId") !in liked }
            .drop(offset).take(limit).forEach { items.add(it) }
        return JsonObject().apply { add("itemList", items) }
    }

    private fun like(req: SeenRequest, state: ServerState): JsonObject {
        val device = StandInServer.deviceOf(req) ?: return StandInServer.answer(401, "no device")
        val authorId = req.form["authorId"].orEmpty()
        if (state.girls.none { str(it.asJsonObject, "authorId") == authorId }) {
            return StandInServer.answer(404, "no such girl: $authorId")
        }
        val added = stateOf(state).likes.getOrPut(device) { LinkedHashSet() }.add(authorId)
        return StandInServer.answer(0, if (added) "liked" else "already liked")
    }

    /**
     * An online match. Without VIP each match takes one of the device's free matches, and none is
     * given once they are gone (girlId "-1"). The girl is one of the online girls of the gender
     * filter and area, the one this device met least; none fits: no data (the app asks again).
     * The call is "payVideo" for VIP, "blurVideo" for a girl shown blurred, else "freeVideo".
     */
    private fun matchUser(req: SeenRequest, state: ServerState): JsonObject {
        val device = StandInServer.deviceOf(req) ?: return StandInServer.answer(401, "no device")
        val match = stateOf(state)
        val seed = match.seed
        val vip = CallArea.isVip(state, device)
        val used = match.freeUsed[device] ?: 0
        val free = seed.get("freeMatches").asInt
        if (!vip && used >= free) {
            return StandInServer.answer(0, "no free match left", JsonObject().apply {
                addProperty("girlId", "-1")
                addProperty("remainTimes", 0)
            })
        }
        val gender = req.form["genderFilter"].orEmpty().ifEmpty { "unlimited" }
        val area = req.form["area"].orEmpty()
        val girl = state.girls.map { it.asJsonObject }
            .filter { str(it, "type") != "official" && str(it, "girlOnlineStatus") == "online" }
            .filter { gender == "unlimited" || str(it, "gender") == gender }
            .filter { area.isEmpty() || str(it, "locale") == area }
            .minByOrNull { g -> match.matches.count { it.device == device && it.girlId == str(g, "authorId") } }
            ?: return StandInServer.answer(0, "no girl online now")
        val id = str(girl, "authorId")!!
        val mode = when {
            vip -> "payVideo"
            seed.getAsJsonArray("blurGirls").any { it.asString == id } -> "blurVideo"
            else -> "freeVideo"
        }
        if (!vip) match.freeUsed[device] = used + 1
        val n = match.matches.size + 1
        val roomId = "match_$n"
        match.matches.add(OnlineMatch(device, id, mode, roomId))
        val playSec = seed.get("playSec").asInt
        val data = JsonObject().apply {
            addProperty("girlId", id)
            addProperty("nickname", str(girl, "nickname"))
            add("avatarList", girl.get("avatarList") ?: JsonArray())
            addProperty("age", girl.get("age")?.asInt ?: 0)
            addProperty("locale", str(girl, "locale"))
            addProperty("gender", str(girl, "gender"))
            addProperty("userType", str(girl, "type") ?: "mock")
            addProperty("videoCallType", mode)
            addProperty("freeMatch", !vip)
            addProperty("remainTimes", free - (match.freeUsed[device] ?: 0))
            addProperty("playSec", playSec)
            addProperty("blurSec", seed.get("blurSec").asInt)
            addProperty("remainSec", if (mode == "freeVideo") playSec else 0)
            addProperty("showWhatsapp", ChatArea.chat(state).seed.getAsJsonObject("whatsapp").has(id))
            add("activeChatMsgList", seed.getAsJsonArray("greetings"))
            add("spinOptionList", CallArea.spinOptions())
            add("roomInfo", JsonObject().apply {
                addProperty("roomId", roomId)
                addProperty("callId", "m$n")
                addProperty("streamId", "user_${device}_m$n")
                addProperty("hisStreamId", "girl_${id}_m$n")
            })
        }
        return StandInServer.answer(0, "matched", data)
    }
}
