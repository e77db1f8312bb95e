// Stands in for the server's live-room endpoints: entering and leaving a room, its audience (all and paid users),
// gifts (coins taken from the device's wallet in CallArea, the streamer's heat grows, the room's gift history),
// chat messages, recommendations at the end of a live, party seats (a free join once per room, then a price) and
// connecting to the streamer. The rooms are those of data/live.json, the party rooms of the party list (meet.json)
// and a room for each other live girl; streamers are the girls of girls.json and meet.json (a party's own streamer
// record else); the rest is this area's state.
package standin.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

/** A room of live.json with what happened in it since the server started. */
class LiveRoom(val seed: JsonObject) {
    val roomId: Int = seed.get("roomId").asInt
    val streamerUdid: String = seed.get("streamerUdid").asString
    val roomType: String = seed.get("roomType")?.asString ?: "singleRoom"
    var heat: Int = seed.get("heat")?.asInt ?: 0
    /** udid -> user, in order of entering. */
    val audience = LinkedHashMap<String, JsonObject>()
    /** Gift rows, newest last: LiveMessage objects. */
    val gifts = ArrayList<JsonObject>()
    val messages = ArrayList<JsonObject>()
    /** Devices that have used their free party join in this room. */
    val freeJoinUsed = HashSet<String>()
    /** seat -> udid of the user in it. */
    val seats = LinkedHashMap<Int, String>()
    var live = true

    init {
        seed.getAsJsonArray("audience")?.forEach { u -> u.asJsonObject.deepCopy().let { audience[it.get("udid").asString] = it } }
    }
}

class LiveState(state: ServerState) {
    val rooms: List<LiveRoom> = ArrayList<LiveRoom>().apply {
        ServerState.readJson(java.io.File(StandInServer.defaultDataDir(), "live.json")).asJsonArray
            .forEach { add(LiveRoom(it.asJsonObject)) }
        // the rooms of live/mult: party rooms, whose streamer record comes with them
        MeetArea.meet(state).parties.forEach { p ->
            add(LiveRoom(p.deepCopy().apply {
                add("roomId", p.getAsJsonObject("roomInfo").get("roomId"))
                add("streamerUdid", p.getAsJsonObject("streamerInfo").get("udid"))
                add("title", p.get("liveTitle"))
                addProperty("roomType", "multRoom")
                add("heat", p.getAsJsonObject("streamerInfo").get("hotNum"))
            }))
        }
        // a live girl of the lists without a room gets one, found by her udid
        CallArea.girls(state)
            .filter { g -> g.get("living")?.asBoolean == true && none { it.streamerUdid == g.get("udid").asString } }
            .forEach { g ->
                add(LiveRoom(JsonObject().apply {
                    addProperty("roomId", maxOf { it.roomId } + 1)
                    add("streamerUdid", g.get("udid"))
                    addProperty("title", g.get("nickname").asString + "'s live")
                    add("coinsPerConnMin", g.get("coinsPerMin"))
                }))
            }
    }

    init {
        for (room in rooms) {
            room.seed.getAsJsonArray("gifts")?.forEach { g ->
                val o = g.asJsonObject
                val user = room.audience[o.get("udid").asString]
                room.gifts.add(LiveArea.giftMessage(user, LiveArea.streamerOf(state, room), o.get("giftId").asString,
                    o.get("giftName").asString, o.get("num").asInt, o.get("coins").asInt, o.get("createTime").asLong))
            }
        }
    }
}

object LiveArea : Area {

    fun stateOf(state: ServerState): LiveState = state.areaState("live") { LiveState(state) }

    override fun route(key: String, req: SeenRequest, state: ServerState): JsonObject? = when (key) {
        "POST live/enter" -> enter(req, state)
        "POST live/leave" -> leave(req, state)
        "GET live/users" -> users(req, state)
        "POST live/gift" -> gift(req, state)
        "GET live/gifts" -> giftHistory(req, state)
        "POST live/message" -> message(req, state)
        "GET live/messages" -> messages(req, state)
        "GET live/recommend" -> recommend(req, state)
        "POST live/party/join" -> joinParty(req, state)
        "POST live/conn/try" -> tryConnect(req, state)
        else -> null
    }

    /** A room by its id, else by its streamer's udid. */
    private fun roomOf(state: ServerState, req: SeenRequest): LiveRoom? {
        val p = req.query + req.form
        val id = p["roomId"]?.toIntOrNull()
        val rooms = stateOf(state).rooms
        return rooms.firstOrNull { id != null && id != 0 && it.roomId == id }
            ?: rooms.firstOrNull { p["udid"] != null && it.streamerUdid == p["udid"] }
    }

    fun streamerOf(state: ServerState, room: LiveRoom): JsonObject {
        val girl = CallArea.girlOf(state, room.streamerUdid) ?: room.seed.getAsJsonObject("streamerInfo")
        return JsonObject().apply {
            addProperty("udid", room.streamerUdid)
            addProperty("nickname", girl?.get("nickname")?.asString ?: room.streamerUdid)
            addProperty("avatar", girl?.getAsJsonArray("avatarList")?.firstOrNull()?.asJsonObject?.get("url")?.asString)
            addProperty("country", girl?.get("locale")?.asString)
            addProperty("age", girl?.get("age")?.asInt ?: 0)
            addProperty("showType", "Host")
            addProperty("giftValues", room.heat)
            addProperty("hotNum", room.heat)
        }
    }

    /** The user of a device as a room shows it (profile nickname, buyer once it sent a gift in the room). */
    private fun userOf(state: ServerState, device: String, room: LiveRoom?): JsonObject {
        room?.audience?.get(device)?.let { return it }
        val profile = state.profiles[device]
        return JsonObject().apply {
            addProperty("udid", device)
            addProperty("nickname", profile?.nickname ?: "Guest" + device.takeLast(4))
            addProperty("avatar", profile?.avatar)
            addProperty("buyUser", false)
            addProperty("vip", false)
        }
    }

    fun giftMessage(sender: JsonObject?, receiver: JsonObject?, giftId: String, name: String, num: Int, values: Int, time: Long) =
        JsonObject().apply {
            addProperty("messageType", "gift")
            add("giftMessage", JsonObject().apply {
                addProperty("giftId", giftId); addProperty("giftName", name)
                addProperty("giftNum", num); addProperty("giftValues", values)
            })
            add("senderInfo", sender)
            add("receiverInfo", receiver)
            addProperty("createTime", time)
        }

    /** The stream the room's streamer publishes. */
    private fun streamOf(room: LiveRoom) = "live-${room.roomId}"

    private fun roomInfo(room: LiveRoom) = JsonObject().apply {
        addProperty("roomId", room.roomId)
        addProperty("streamId", streamOf(room))
        addProperty("roomType", room.roomType)
    }

    private fun users(list: Collection<JsonObject>) = JsonArray().apply { list.forEach { add(it) } }

    private fun enter(req: SeenRequest, state: ServerState): JsonObject {
        val device = StandInServer.deviceOf(req) ?: return StandInServer.answer(400, "deviceId is required")
        val room = roomOf(state, req) ?: return StandInServer.answer(404, "no such room")
        if (!room.live) return StandInServer.answer(2, "the live has ended")
        room.audience[device] = userOf(state, device, room)
        val data = JsonObject().apply {
            add("roomInfo", roomInfo(room))
            add("streamerInfo", streamerOf(state, room))
            addProperty("liveTitle", room.seed.get("title")?.asString)
            addProperty("liveUserNum", room.audience.size)
            add("liveUserList", users(room.audience.values))
            add("liveBuyUserList", users(room.audience.values.filter { it.get("buyUser")?.asBoolean == true }))
            addProperty("coinsPerConnMin", room.seed.get("coinsPerConnMin")?.asInt ?: 0)
        }
        return StandInServer.answer(0, "ok", data)
    }

    private fun leave(req: SeenRequest, state: ServerState): JsonObject {
        val device = StandInServer.deviceOf(req) ?: return StandInServer.answer(400, "deviceId is required")
        val room = roomOf(state, req) ?: return StandInServer.answer(404, "no such room")
        room.audience.remove(device)
        room.seats.values.removeAll { it == device }
        return StandInServer.answer(0, "left", com.google.gson.JsonPrimitive(room.audience.size))
    }

    /** showType "buy" lists the paid users only. */
    private fun users(req: SeenRequest, state: ServerState): JsonObject {
        val room = roomOf(state, req) ?: return StandInServer.answer(404, "no such room")
        val offset = req.query["offset"]?.toIntOrNull() ?: 0
        val size = req.query["size"]?.toIntOrNull() ?: 50
        val all = room.audience.values.filter { req.query["showType"] != "buy" || it.get("buyUser")?.asBoolean == true }
        return JsonObject().apply {
            addProperty("code", 0)
            add("liveUserList", users(all.drop(offset).take(size)))
        }
    }

    /** Takes num x the gift's coins (config gift lists) when the device holds them. */
    private fun gift(req: SeenRequest, state: ServerState): JsonObject {
        val device = StandInServer.deviceOf(req) ?: return StandInServer.answer(400, "deviceId is required")
        val room = roomOf(state, req) ?: return StandInServer.answer(404, "no such room")
        val giftId = req.form["giftId"] ?: return StandInServer.answer(400, "giftId is required")
        val num = req.form["num"]?.toIntOrNull()?.takeIf { it > 0 } ?: 1
        val gift = listOf("chatGiftList", "chatLiveGiftList").flatMap { state.config.getAsJsonArray(it)?.toList() ?: emptyList() }
            .map { it.asJsonObject }.firstOrNull { it.get("id").asString == giftId }
            ?: return StandInServer.answer(404, "no gift $giftId")
        val price = gift.get("coins").asInt * num
        val balance = CallArea.coinsOf(state, device)
        if (balance < price) {
            return StandInServer.answer(1, "not enough coins", JsonObject().apply { addProperty("coins", balance) })
        }
        CallArea.setCoins(state, device, balance - price)
        room.heat += price
        val sender = userOf(state, device, room).apply { addProperty("buyUser", true) }
        room.audience[device] = sender
        val receiver = req.form["receiverUdid"]?.takeIf { it.isNotBlank() && it != room.streamerUdid }
            ?.let { room.audience[it] } ?: streamerOf(state, room)
        room.gifts.add(giftMessage(sender, receiver, giftId, gift.get("name").asString, num, price, System.currentTimeMillis()))
        return StandInServer.answer(0, "sent", JsonObject().apply {
            addProperty("coins", balance - price)
            addProperty("giftValues", room.heat)
        })
    }

    /** The room's gifts, newest first. */
    private fun giftHistory(req: SeenRequest, state: ServerState): JsonObject {
        val room = roomOf(state, req) ?: return StandInServer.answer(404, "no such room")
        val offset = req.query["offset"]?.toIntOrNull() ?: 0
        val size = req.query["size"]?.toIntOrNull() ?: 20
        return JsonObject().apply {
            addProperty("count", room.gifts.size)
            add("itemList", users(room.gifts.reversed().drop(offset).take(size)))
        }
    }

    private fun message(req: SeenRequest, state: ServerState): JsonObject {
        val device = StandInServer.deviceOf(req) ?: return StandInServer.answer(400, "deviceId is required")
        val room = roomOf(state, req) ?: return StandInServer.answer(404, "no such room")
        val text = req.form["text"]?.trim()
        if (text.isNullOrEmpty()) return StandInServer.answer(400, "text is required")
        val msg = JsonObject().apply {
            addProperty("messageType", "text")
            add("textMessage", JsonObject().apply { addProperty("text", text) })
            add("senderInfo", userOf(state, device, room))
            addProperty("createTime", System.currentTimeMillis())
        }
        room.messages.add(msg)
        return StandInServer.answer(0, "ok", msg)
    }

    private fun messages(req: SeenRequest, state: ServerState): JsonObject {
        val room = roomOf(state, req) ?: return StandInServer.answer(404, "no such room")
        return StandInServer.answer(0, "ok", users(room.messages.takeLast(50)))
    }

    /** The other rooms that are live: their streamers as girls, and the first as the room to go to. */
    private fun recommend(req: SeenRequest, state: ServerState): JsonObject {
        val room = roomOf(state, req)
        val others = stateOf(state).rooms.filter { it !== room && it.live }
        val girls = JsonArray()
        for (other in others) {
            CallArea.girlOf(state, other.streamerUdid)
                ?.deepCopy()?.apply { addProperty("living", true) }?.let { girls.add(it) }
        }
        val item = others.firstOrNull()?.let { other ->
            JsonObject().apply {
                add("roomInfo", roomInfo(other))
                add("streamerInfo", streamerOf(state, other))
                addProperty("liveTitle", other.seed.get("title")?.asString)
                addProperty("liveUserNum", other.audience.size)
            }
        }
        return StandInServer.answer(0, "ok", JsonObject().apply { add("itemList", girls); add("recommendItem", item) })
    }

    /** A seat of a party room: free for freeJoinSec once per room, then joinPrice coins; code -1 when too few. */
    private fun joinParty(req: SeenRequest, state: ServerState): JsonObject {
        val device = StandInServer.deviceOf(req) ?: return StandInServer.answer(400, "deviceId is required")
        val room = roomOf(state, req) ?: return StandInServer.answer(404, "no such room")
        val seat = req.form["seat"]?.toIntOrNull() ?: return StandInServer.answer(400, "seat is required")
        val result = JsonObject()
        val taken = room.seats[seat]
        val seats = room.seed.get("seats")?.asInt ?: 0
        when {
            room.roomType != "multRoom" || seat !in 0 until seats -> { result.addProperty("code", -2); result.addProperty("desc", "No such seat") }
            taken != null && taken != device -> { result.addProperty("code", -2); result.addProperty("desc", "The seat is taken") }
            device !in room.freeJoinUsed -> {
                room.freeJoinUsed.add(device)
                room.seats[seat] = device
                result.addProperty("code", 1); result.addProperty("price", 0)
                result.addProperty("joinSec", room.seed.get("freeJoinSec")?.asInt ?: 0)
            }
            else -> {
                val price = room.seed.get("joinPrice")?.asInt ?: 0
                val balance = CallArea.coinsOf(state, device)
                if (balance < price) {
                    result.addProperty("code", -1)
                    result.addProperty("price", price)
                    result.addProperty("desc", "Joining the party costs $price coins a minute, you have $balance. Recharge now?")
                } else {
                    CallArea.setCoins(state, device, balance - price)
                    room.seats[seat] = device
                    result.addProperty("code", 1); result.addProperty("price", price); result.addProperty("joinSec", 60)
                }
            }
        }
        return StandInServer.answer(0, "ok", result)
    }

    /**
     * Connecting with the streamer costs coinsPerConnMin a minute: granted (code 1) when the device holds a minute;
     * the room then plays the streamer's stream, which her side publishes with the connection in it.
     */
    private fun tryConnect(req: SeenRequest, state: ServerState): JsonObject {
        val device = StandInServer.deviceOf(req) ?: return StandInServer.answer(400, "deviceId is required")
        val room = roomOf(state, req) ?: return StandInServer.answer(404, "no such room")
        val price = room.seed.get("coinsPerConnMin")?.asInt ?: 0
        val balance = CallArea.coinsOf(state, device)
        val result = JsonObject().apply { addProperty("coinsPerConnMin", price) }
        if (balance >= price) {
            result.addProperty("code", 1)
            result.addProperty("streamId", streamOf(room))
        } else {
            result.addProperty("code", 0)
            result.addProperty("desc", "Connecting with the host costs $price coins a minute, you have $balance. Recharge now?")
        }
        return StandInServer.answer(0, "ok", result)
    }
}
