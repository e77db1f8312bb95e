// Stands in for the server's meet endpoints (recommend girls by type, area and page; liked girls;
// areas; party rooms; hot girls and the ids the app pushes back; girls for a spin). Seed data:
// stubs/server/data/meet.json beside the shared girls.json; state per server start.
package standin.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File

class MeetState(dataDir: File) {
    private val seed = ServerState.readJson(File(dataDir, "meet.json")).asJsonObject
    val girls: List<JsonObject> = seed.getAsJsonArray("girls").map { it.asJsonObject }
    val parties: List<JsonObject> = seed.getAsJsonArray("parties").map { it.asJsonObject }
    /** deviceId -> the id lists the device pushed from the hot-girls dialog. */
    val pushedUdids = LinkedHashMap<String, MutableList<List<String>>>()
    /** deviceId -> how many sets of spin girls it was given. */
    val spins = LinkedHashMap<String, Int>()
}

object MeetArea : Area {
    const val PAGE_MAX = 50

    fun meet(state: ServerState): MeetState =
        state.areaState("meet") { MeetState(StandInServer.defaultDataDir()) }

    override fun route(key: String, req: SeenRequest, state: ServerState): JsonObject? {
        val meet = meet(state)
        return when (key) {
            "GET girls" -> girlList(req, meet)
            "GET girls/like" -> likeList(req, meet, state)
            "GET areas" -> StandInServer.answer(0, "ok", JsonArray().apply { areas(meet).forEach { add(it) } })
            "GET live/mult" -> page(meet.parties, req).let { list ->
                JsonObject().apply { add("itemList", list.toJsonArray()) }
            }
            "GET room/status" -> StandInServer.answer(0, "ok", JsonObject().apply {
                addProperty("callId", "")
                add("meetTabList", state.config.get("meetTabList"))
                add("sideBtnType", state.config.get("sideBtnType"))
            })
            "GET girls/hot" -> girlsJson(meet.girls.filter { it.has("resourceList") }.take(6))
            "POST girls/hot/push" -> pushGirls(req, meet)
            "GET spin/girls" -> spinGirls(req, meet)
            else -> null
        }
    }

    /** The areas in girl order, "All" first. */
    fun areas(meet: MeetState): List<String> =
        listOf("All") + meet.girls.mapNotNull { it.get("locale")?.asString }.distinct()

    private fun girlList(req: SeenRequest, meet: MeetState): JsonObject {
        val area = req.query["area"].orEmpty().ifEmpty { "All" }
        var girls = meet.girls.filter { area == "All" || it.get("locale")?.asString == area }
        girls = when (req.query["type"]) {
            "new" -> girls.filter { it.get("isNew")?.asBoolean == true }
            "popular" -> girls.sortedByDescending { it.get("followCount")?.asInt ?: 0 }
            else -> girls
        }
        val page = page(girls, req)
        return girlsJson(page).apply {
            addProperty("count", girls.size)
            // The party banner goes with the first hot page, while rooms are open.
            addProperty("showPartyBanner", req.query["type"] == "hot" && offset(req) == 0 && meet.parties.isNotEmpty())
        }
    }

    /** The girls the device likes are the ones it follows (FollowArea). */
    private fun likeList(req: SeenRequest, meet: MeetState, state: ServerState): JsonObject {
        val liked = state.areaState("follow") { FollowState() }.follows[StandInServer.deviceOf(req)].orEmpty()
        val likedGirls = (meet.girls + state.girls.map { it.asJsonObject }).filter { it.get("authorId")?.asString in liked }
        return girlsJson(page(likedGirls, req)).apply {
            if (offset(req) == 0) add("recGirlList", meet.girls.filter { it.get("authorId")?.asString !in liked }.take(6).toJsonArray())
        }
    }

    private fun pushGirls(req: SeenRequest, meet: MeetState): JsonObject {
        val device = StandInServer.deviceOf(req) ?: return StandInServer.answer(400, "deviceId is required")
        val ids = req.form["udids"].orEmpty().split(',').map { it.trim() }.filter { it.isNotEmpty() }
        meet.pushedUdids.getOrPut(device) { ArrayList() }.add(ids)
        // The first pushed girl the server knows gets a chat; no known girl, no route.
        val first = ids.firstOrNull { id -> meet.girls.any { it.get("authorId")?.asString == id } }
            ?: return StandInServer.answer(0, "no route")
        return StandInServer.answer(0, "ok", JsonObject().apply { addProperty("uri", "umeet://app/message?authorId=$first") })
    }

    private fun spinGirls(req: SeenRequest, meet: MeetState): JsonObject {
        val device = StandInServer.deviceOf(req) ?: "anonymous"
        val count = (meet.spins[device] ?: 0) + 1
        meet.spins[device] = count
        val limit = (req.query["limit"]?.toIntOrNull() ?: 3).coerceIn(1, PAGE_MAX)
        // Each set starts further along the list, so a new spin shows other girls.
        val start = ((count - 1) * limit) % meet.girls.size
        val girls = (0 until limit).map { meet.girls[(start + it) % meet.girls.size] }
        return girlsJson(girls).apply { addProperty("count", count) }
    }

    private fun offset(req: SeenRequest) = (req.query["offset"]?.toIntOrNull() ?: 0).coerceAtLeast(0)

    private fun <T> page(list: List<T>, req: SeenRequest): List<T> {
        val limit = (req.query["limit"]?.toIntOrNull() ?: 10).coerceIn(1, PAGE_MAX)
        return list.drop(offset(req)).take(limit)
    }

    private fun List<JsonObject>.toJsonArray() = JsonArray().also { arr -> forEach { arr.add(it.deepCopy()) } }

    private fun girlsJson(girls: List<JsonObject>) = JsonObject().apply { add("itemList", girls.toJsonArray()) }
}
