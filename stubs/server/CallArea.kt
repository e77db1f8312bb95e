// Stands in for the server's video-call endpoints (call request, per-minute charge, duration and
// call logs, rating, camera blur, lottery prizes, media URL refresh). Each answer is computed from the request, the
// girls of girls.json and meet.json, config.json, the user's coins and VIP kept by PayArea, and this area's state
// (calls, charges, ratings).
package standin.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.io.File

/** One call the server handed out. */
class CallRecord(
    val callId: String,
    val device: String,
    val girlId: String,
    val type: String,
    val coinsPerMin: Int,
    val startedAt: Long = System.currentTimeMillis()
) {
    var durationSeconds: Int? = null
    var loggedMs: Long? = null
    var status: String? = null
    var blurred = false
}

/** A coin charge taken by call/charge. */
data class Charge(val device: String, val coins: Int, val page: String, val authorId: String, val reason: String)

/** A rating given after a call. */
data class Rating(val device: String, val reportId: String, val rating: Float, val rateVal: String, val description: String, val callType: String)

class CallState {
    var nextCall = 1
    val calls = LinkedHashMap<String, CallRecord>()
    /** Devices that have had their one free call. */
    val freeCallUsed = HashSet<String>()
    val charges = ArrayList<Charge>()
    val ratings = ArrayList<Rating>()
    val durations = ArrayList<Pair<String, Int>>()
    val claimedPrizes = ArrayList<Pair<String, Long>>()
    val lotteryChoices = ArrayList<Map<String, String>>()
}

object CallArea : Area {

    fun stateOf(state: ServerState): CallState = state.areaState("call") { CallState() }

    /** The user's pay record (coins, VIP) kept by the pay area; made as the pay area makes it. */
    private fun payUser(state: ServerState, device: String): PayUser =
        state.areaState("pay") { PayState() }.users.getOrPut(device) {
            val coupons = ServerState.readJson(File(StandInServer.defaultDataDir(), "coupons.json")).asJsonArray
            coupons.forEach { it.asJsonObject.addProperty("userUdid", device) }
            PayUser(state.config.get("coinsWhenLogin")?.asInt ?: 0, coupons)
        }

    /** The coins [device] holds now. */
    fun coinsOf(state: ServerState, device: String): Int = payUser(state, device).coins

    fun setCoins(state: ServerState, device: String, coins: Int) {
        payUser(state, device).coins = coins
    }

    fun isVip(state: ServerState, device: String): Boolean =
        payUser(state, device).vipEndTime > System.currentTimeMillis()

    override fun route(key: String, req: SeenRequest, state: ServerState): JsonObject? = when (key) {
        "GET call/girl" -> callGirl(req, state)
        "POST call/charge" -> charge(req, state)
        "POST call/duration" -> duration(req, state)
        "POST call/log" -> callLog(req, state)
        "POST call/rating" -> rating(req, state)
        "POST call/blur" -> blur(req, state)
        "POST lottery/claim" -> claim(req, state)
        "POST lottery/choose" -> choose(req, state)
        "POST resource/refresh" -> refreshUrl(req)
        else -> null
    }

    /** The girls of girls.json and of the meet lists: the one set of girls every area knows. */
    fun girls(state: ServerState): List<JsonObject> = state.girls.map { it.asJsonObject } + MeetArea.meet(state).girls

    /** A girl of [girls], by author id or udid. */
    fun girlOf(state: ServerState, id: String?): JsonObject? =
        girls(state).firstOrNull {
            id != null && (it.get("authorId")?.asString == id || it.get("udid")?.asString == id)
        }

    private fun str(o: JsonObject, name: String): String? = o.get(name)?.takeIf { !it.isJsonNull }?.asString

    /**
     * A busy girl gives "busy" with the online girls to try instead; a VIP or a user with the coins
     * of one minute gets a paid live call ("payZego"); the first call accepted from the incoming-call
     * popup is free for the config's videoCallFreeSeconds ("freeZego"); else the call is refused
     * as a blurred video with no preview ("blurVideo", playSec 0 and connectSec 0). A girl with a
     * recorded video (resourceList) is not live: her paid or free call plays that video
     * ("payVideo", "freeVideo").
     */
    private fun callGirl(req: SeenRequest, state: ServerState): JsonObject {
        val device = StandInServer.deviceOf(req) ?: return StandInServer.answer(400, "deviceId is required")
        val girlId = req.query["girlId"]
        val girl = girlOf(state, girlId) ?: return StandInServer.answer(404, "no girl $girlId")
        val call = stateOf(state)
        val coins = coinsOf(state, device)
        val price = girl.get("coinsPerMin")?.asInt?.takeIf { it > 0 }
            ?: state.config.get("coinsPerVideoCall")?.asInt ?: 0
        val freeSeconds = state.config.get("videoCallFreeSeconds")?.asInt ?: 0
        val interrupted = req.query["isInterrupted"] == "true"
        val video = girl.getAsJsonArray("resourceList")?.firstOrNull()?.asJsonObject?.getAsJsonArray("playUrlList")
        val id = str(girl, "authorId")!!

        val answer = StandInServer.answer(0, "ok")
        answer.addProperty("coins", coins)
        answer.addProperty("coinsPerMin", price)
        answer.addProperty("girlId", id)
        answer.addProperty("nickname", str(girl, "nickname"))
        answer.add("avatarList", girl.get("avatarList") ?: JsonArray())
        answer.addProperty("age", girl.get("age")?.asInt ?: 0)
        answer.addProperty("locale", str(girl, "locale"))
        answer.addProperty("gender", str(girl, "gender"))
        answer.addProperty("desc", str(girl, "description"))
        answer.addProperty("userType", str(girl, "type") ?: "mock")
        answer.addProperty("showWhatsapp", ChatArea.chat(state).seed.getAsJsonObject("whatsapp").has(id))
        answer.addProperty("showBlurScreen", true)
        answer.addProperty("banHungUpSec", 0)

        val type = when {
            str(girl, "girlOnlineStatus") == "busy" -> "busy"
            isVip(state, device) || coins >= price -> "payZego"
            interrupted && freeSeconds > 0 && device !in call.freeCallUsed -> "freeZego"
            else -> "blurVideo"
        }.let { if (video != null && it.endsWith("Zego")) it.removeSuffix("Zego") + "Video" else it }
        answer.addProperty("videoCallType", type)
        when (type) {
            "busy" -> {
                answer.addProperty("busyDesc", "${str(girl, "nickname")} is busy now, try another girl")
                val others = JsonArray()
                state.girls.map { it.asJsonObject }
                    .filter { str(it, "authorId") != id && str(it, "girlOnlineStatus") == "online" && str(it, "type") != "official" }
                    .forEach { others.add(it.deepCopy()) }
                answer.add("busyGirlList", others)
            }
            "payZego", "freeZego" -> {
                val n = call.nextCall++
                val callId = "c$n"
                call.calls[callId] = CallRecord(callId, device, id, type, price)
                if (type == "freeZego") {
                    call.freeCallUsed.add(device)
                    answer.addProperty("freeMatch", true)
                    answer.addProperty("remainSec", freeSeconds)
                }
                answer.add("roomInfo", JsonObject().apply {
                    addProperty("roomId", "room_$n")
                    addProperty("callId", callId)
                    addProperty("streamId", "user_${device}_$n")
                    addProperty("hisStreamId", "girl_${id}_$n")
                })
                answer.add("spinOptionList", spinOptions())
            }
            "payVideo", "freeVideo" -> {
                if (type == "freeVideo") {
                    call.freeCallUsed.add(device)
                    answer.addProperty("playSec", freeSeconds)
                }
                answer.add("video", JsonObject().apply { add("playUrlList", video); addProperty("link", video!![0].asString) })
            }
            else -> {
                answer.addProperty("playSec", 0)
                answer.addProperty("connectSec", 0)
                answer.addProperty("blurBtnDesc", "Video Call ($price coins/min)")
            }
        }
        return answer
    }

    /** The lottery wheel: one free prize (num 0) and gifts of the config's gift list. */
    fun spinOptions(): JsonElement {
        val list = JsonArray()
        list.add(JsonObject().apply { addProperty("id", 1L); addProperty("giftId", 0L); addProperty("num", 0); addProperty("name", "Free minute") })
        list.add(JsonObject().apply { addProperty("id", 2L); addProperty("giftId", 1L); addProperty("num", 1); addProperty("name", "Rose") })
        list.add(JsonObject().apply { addProperty("id", 3L); addProperty("giftId", 2L); addProperty("num", 3); addProperty("name", "Kiss") })
        return list
    }

    /** Takes the coins of a minute (or another paid step) when the device holds them. */
    private fun charge(req: SeenRequest, state: ServerState): JsonObject {
        val device = StandInServer.deviceOf(req) ?: return StandInServer.answer(400, "deviceId is required")
        val coins = req.form["coins"]?.toIntOrNull() ?: return StandInServer.answer(400, "coins is required")
        if (coins < 0) return StandInServer.answer(400, "coins must not be negative")
        val balance = coinsOf(state, device)
        // chat/whatsapp took the coins of a number it unlocked: the call screen's charge for it is not taken twice.
        if (req.form["reason"] == "coinsPerWhatsapp" &&
            ChatArea.chat(state).whatsappUnlocks[device]?.contains(req.form["authorId"]) == true
        ) return StandInServer.answer(0, "already unlocked").apply { addProperty("data", balance) }
        if (balance < coins) {
            return StandInServer.answer(1, "not enough coins").apply { addProperty("data", balance) }
        }
        setCoins(state, device, balance - coins)
        stateOf(state).charges.add(
            Charge(device, coins, req.form["page"].orEmpty(), req.form["authorId"].orEmpty(), req.form["reason"].orEmpty())
        )
        return StandInServer.answer(0, "charged").apply { addProperty("data", balance - coins) }
    }

    private fun duration(req: SeenRequest, state: ServerState): JsonObject {
        val device = StandInServer.deviceOf(req) ?: return StandInServer.answer(400, "deviceId is required")
        val seconds = req.form["seconds"]?.toIntOrNull() ?: return StandInServer.answer(400, "seconds is required")
        stateOf(state).durations.add(device to seconds)
        stateOf(state).calls.values.lastOrNull { it.device == device && it.girlId == req.form["authorId"] }
            ?.durationSeconds = seconds
        return StandInServer.answer(0, "duration saved")
    }

    private fun callLog(req: SeenRequest, state: ServerState): JsonObject {
        val call = stateOf(state).calls[req.form["callId"].orEmpty()]
            ?: return StandInServer.answer(404, "no call ${req.form["callId"]}")
        call.loggedMs = req.form["ms"]?.toLongOrNull()
        call.status = req.form["status"]
        return StandInServer.answer(0, "call logged")
    }

    private fun rating(req: SeenRequest, state: ServerState): JsonObject {
        val device = StandInServer.deviceOf(req) ?: return StandInServer.answer(400, "deviceId is required")
        val rating = req.form["rating"]?.toFloatOrNull() ?: return StandInServer.answer(400, "rating is required")
        if (rating < 0f || rating > 5f) return StandInServer.answer(400, "rating out of range")
        stateOf(state).ratings.add(
            Rating(
                device, req.form["reportId"].orEmpty(), rating, req.form["rateVal"].orEmpty(),
                req.form["description"].orEmpty(), req.form["callType"].orEmpty()
            )
        )
        return StandInServer.answer(0, "thanks")
    }

    private fun blur(req: SeenRequest, state: ServerState): JsonObject {
        val device = StandInServer.deviceOf(req) ?: return StandInServer.answer(400, "deviceId is required")
        val on = when (req.form["action"]) {
            "blur" -> true
            "remove" -> false
            else -> return StandInServer.answer(400, "action is blur or remove")
        }
        val call = stateOf(state).calls.values.lastOrNull { it.device == device }
            ?: return StandInServer.answer(404, "no call")
        call.blurred = on
        return StandInServer.answer(0, if (on) "camera blurred" else "camera shown")
    }

    private fun claim(req: SeenRequest, state: ServerState): JsonObject {
        val device = StandInServer.deviceOf(req) ?: return StandInServer.answer(400, "deviceId is required")
        val callId = req.form["callId"].orEmpty()
        val call = stateOf(state).calls[callId] ?: return StandInServer.answer(404, "no call $callId")
        if (call.device != device) return StandInServer.answer(403, "not your call")
        val id = req.form["id"]?.toLongOrNull() ?: return StandInServer.answer(400, "id is required")
        if (stateOf(state).claimedPrizes.any { it.first == callId }) return StandInServer.answer(1, "prize already claimed")
        stateOf(state).claimedPrizes.add(callId to id)
        return StandInServer.answer(0, "prize claimed")
    }

    private fun choose(req: SeenRequest, state: ServerState): JsonObject {
        if (req.form["result"].isNullOrBlank()) return StandInServer.answer(400, "result is required")
        stateOf(state).lotteryChoices.add(HashMap(req.form))
        return StandInServer.answer(0, "ok")
    }

    /** The media URL signed again: the old expiry parameter replaced by one an hour from now. */
    private fun refreshUrl(req: SeenRequest): JsonObject {
        val url = req.form["url"]?.takeIf { it.startsWith("http") } ?: return StandInServer.answer(400, "url is required")
        val base = url.substringBefore("?")
        val kept = url.substringAfter("?", "").split("&").filter { it.isNotEmpty() && !it.startsWith("expires=") }
        val expires = System.currentTimeMillis() / 1000 + 3600
        val fresh = base + "?" + (kept + "expires=$expires").joinToString("&")
        return StandInServer.answer(0, "ok").apply { addProperty("data", fresh) }
    }
}
