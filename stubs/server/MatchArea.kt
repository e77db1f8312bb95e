// Stands in for the server's match endpoints (buggyjs/match/...): the girls of the match cards a
// page at a time (those the device has not liked yet), and the likes given on the cards.
package standin.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** Likes given on the match cards: device -> author ids, in order. */
class MatchState {
    val likes = LinkedHashMap<String, LinkedHashSet<String>>()
}

object MatchArea : Area {

    fun stateOf(state: ServerState): MatchState = state.areaState("match") { MatchState() }

    override fun route(key: String, req: SeenRequest, state: ServerState): JsonObject? = when (key) {
        "GET match/girls" -> girls(req, state)
        "POST match/like" -> like(req, state)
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
}
