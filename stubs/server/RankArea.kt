// Stands in for the server's rankings (GET buggyjs/rank): from the gift records of data/rank.json, the users
// ordered by the coins they received or sent in the period, or the senders to one girl.
package standin.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File

/** One gift: [coins] from user [from] to user [to] at [time] (epoch ms). */
class RankGift(val from: String, val to: String, val coins: Long, val time: Long)

class RankState(dataDir: File) {
    val users = LinkedHashMap<String, JsonObject>()
    val gifts = ArrayList<RankGift>()

    init {
        val seed = ServerState.readJson(File(dataDir, "rank.json")).asJsonObject
        seed.getAsJsonArray("users").forEach { users[it.asJsonObject.get("udid").asString] = it.asJsonObject }
        val now = System.currentTimeMillis()
        seed.getAsJsonArray("gifts").map { it.asJsonObject }.forEach {
            gifts.add(RankGift(it.get("from").asString, it.get("to").asString, it.get("coins").asLong,
                now - it.get("hoursAgo").asLong * HOUR))
        }
    }

    companion object {
        const val HOUR = 3_600_000L
    }
}

object RankArea : Area {
    /** How far back each period reaches; allRank has no limit. */
    private val periods = mapOf("dailyRank" to 24 * RankState.HOUR, "weeklyRank" to 7 * 24 * RankState.HOUR, "allRank" to Long.MAX_VALUE)

    override fun route(key: String, req: SeenRequest, state: ServerState): JsonObject? = when (key) {
        "GET rank" -> rank(req, state)
        else -> null
    }

    private fun rank(req: SeenRequest, state: ServerState): JsonObject {
        val rs = state.areaState("rank") { RankState(StandInServer.defaultDataDir()) }
        val source = req.query["source"].orEmpty()
        if (source != "received" && source != "sent") return StandInServer.answer(400, "source must be received or sent")
        val span = periods[req.query["rankType"]] ?: return StandInServer.answer(400, "unknown rankType: ${req.query["rankType"]}")
        val girl = req.query["authorId"]?.takeIf { it.isNotBlank() }
        val since = if (span == Long.MAX_VALUE) Long.MIN_VALUE else System.currentTimeMillis() - span
        val totals = LinkedHashMap<String, Long>()
        rs.gifts.filter { it.time >= since && (girl == null || it.to == girl) }.forEach {
            val who = if (girl != null || source == "sent") it.from else it.to
            totals[who] = (totals[who] ?: 0L) + it.coins
        }
        val items = JsonArray()
        totals.entries.sortedWith(compareByDescending<Map.Entry<String, Long>> { it.value }.thenBy { it.key })
            .forEach { (id, coins) -> items.add(item(id, coins, rs, state)) }
        return StandInServer.answer(0, "ok", items)
    }

    /** A RankItem for user [id]: a girl of girls.json or meet.json (CallArea.girlOf), else a user of rank.json. */
    private fun item(id: String, coins: Long, rs: RankState, state: ServerState): JsonObject {
        val out = JsonObject()
        val girl = CallArea.girlOf(state, id)
        if (girl != null) {
            out.addProperty("udid", girl.get("udid")?.asString)
            out.addProperty("authorId", id)
            out.addProperty("nickname", girl.get("nickname")?.asString)
            out.addProperty("avatar", girl.getAsJsonArray("avatarList")?.firstOrNull()?.asJsonObject?.get("url")?.asString)
            out.addProperty("gender", girl.get("gender")?.asString)
            out.addProperty("country", girl.get("locale")?.asString)
            out.addProperty("age", girl.get("age")?.asInt ?: 0)
            out.addProperty("girlOnlineStatus", girl.get("girlOnlineStatus")?.asString.orEmpty().replaceFirstChar { it.uppercase() })
            girl.get("coinsPerMin")?.let { out.addProperty("coinsPerMin", it.asInt) }
        } else {
            val user = rs.users[id]
            out.addProperty("udid", id)
            user?.get("authorId")?.let { out.addProperty("authorId", it.asString) }
            out.addProperty("nickname", user?.get("nickname")?.asString ?: id)
            out.addProperty("gender", user?.get("gender")?.asString)
            out.addProperty("country", user?.get("country")?.asString)
            out.addProperty("age", user?.get("age")?.asInt ?: 0)
            user?.get("status")?.let { out.addProperty("girlOnlineStatus", it.asString) }
        }
        out.addProperty("charmValue", coins)
        return out
    }
}
