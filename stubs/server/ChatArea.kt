// Stands in for the server's chat, likes and translation endpoints (the Api members under
// buggyjs/chat/, like/ and translate): each device's conversations with their messages and unread
// counts, free messages then coins per message, the girls' answers, liked and blocked girls,
// unlocked WhatsApp numbers, and a word-table translator, all seeded from data/chat.json and the
// girls of girls.json and meet.json.
package standin.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File

/** One conversation of a device with a girl. */
class Conversation(val chatId: Int, val authorId: String) {
    val messages = ArrayList<JsonObject>()   // oldest first
    var unread = 0
    var freeLeft = 0
}

class ChatState(val seed: JsonObject) {
    val conversations = LinkedHashMap<String, LinkedHashMap<String, Conversation>>() // device -> girl -> chat
    val whatsappUnlocks = LinkedHashMap<String, MutableSet<String>>() // device -> girls
    val blocked = LinkedHashMap<String, MutableSet<String>>()       // device -> girls
    var nextId = 1L
    var nextChatId = 1
    var lastTime = 0L   // send times rise across all conversations
}

object ChatArea : Area {

    internal fun chat(state: ServerState): ChatState = state.areaState("chat") {
        ChatState(ServerState.readJson(File(StandInServer.defaultDataDir(), "chat.json")).asJsonObject)
    }

    override fun route(key: String, req: SeenRequest, state: ServerState): JsonObject? {
        val device = StandInServer.deviceOf(req) ?: return when (key) {
            "GET chat/list", "GET chat/history", "POST chat/send", "POST chat/read", "POST chat/whatsapp",
            "POST chat/block", "GET like/list", "GET like/me" -> StandInServer.answer(401, "no device")
            "POST translate" -> translate(req, chat(state))
            else -> null
        }
        val c = chat(state)
        val field = { name: String -> req.form[name] ?: req.query[name] ?: "" }
        return when (key) {
            "GET chat/list" -> list(c, state, device, field("page").toIntOrNull() ?: 0)
            "GET chat/history" -> history(c, state, device, field("authorId"), field("lastMsgId").toLongOrNull() ?: 0,
                field("offset").toIntOrNull() ?: 0, field("size").toIntOrNull() ?: 20)
            "POST chat/send" -> send(c, state, device, field("authorId"), field("msgType"), field("content"), field("reply") == "true")
            "POST chat/read" -> {
                conversation(c, state, device, field("authorId"))?.unread = 0
                StandInServer.answer(0, "ok")
            }
            "POST chat/whatsapp" -> whatsapp(c, state, device, field("authorId"))
            "POST chat/block" -> {
                // the app sends her udid (or her author id); her conversation is kept under her author id
                val girl = CallArea.girlOf(state, field("authorId")) ?: return StandInServer.answer(404, "no such girl")
                c.blocked.getOrPut(device) { LinkedHashSet() }.add(girl.get("authorId").asString)
                StandInServer.answer(0, "ok")
            }
            "GET like/list" -> girls(state, (state.areaState("follow") { FollowState() }.follows[device]?.toMutableList() ?: mutableListOf()).reversed()
                .drop(field("offset").toIntOrNull() ?: 0).take(field("size").toIntOrNull() ?: 10))
            "GET like/me" -> girls(state, c.seed.getAsJsonArray("likesMe").map { it.asString })
            "POST translate" -> translate(req, c)
            else -> null
        }
    }

    private fun girls(state: ServerState, ids: List<String>): JsonObject {
        val list = JsonArray()
        ids.mapNotNull { CallArea.girlOf(state, it) }.forEach { list.add(it.deepCopy()) }
        return JsonObject().apply { add("itemList", list) }
    }

    /** The device's conversations; a new device first gets the girls' greetings. */
    private fun conversations(c: ChatState, state: ServerState, device: String): LinkedHashMap<String, Conversation> =
        c.conversations.getOrPut(device) {
            val map = LinkedHashMap<String, Conversation>()
            for ((authorId, msgs) in c.seed.getAsJsonObject("greetings").entrySet()) {
                val conv = newConversation(c, authorId)
                map[authorId] = conv
                msgs.asJsonArray.forEach { m -> add(c, conv, authorId, device, m.asJsonObject) }
            }
            map
        }

    /** A new conversation has the config's free messages (availableNum). */
    private fun newConversation(c: ChatState, authorId: String) =
        Conversation(c.nextChatId++, authorId).apply { freeLeft = StandInServer.state.config.get("availableNum")?.asInt ?: 0 }

    private fun conversation(c: ChatState, state: ServerState, device: String, authorId: String, create: Boolean = false): Conversation? {
        val map = conversations(c, state, device)
        if (create && CallArea.girlOf(state, authorId) != null) return map.getOrPut(authorId) { newConversation(c, authorId) }
        return map[authorId]
    }

    /** Adds a message ([m]: msgType plus the content fields) from [from] to [to]; the girl's count as unread. */
    private fun add(c: ChatState, conv: Conversation, from: String, to: String, m: JsonObject): JsonObject {
        val content = JsonObject()
        m.entrySet().filter { it.key != "msgType" }.forEach { content.add(it.key, it.value) }
        c.lastTime = maxOf(System.currentTimeMillis(), c.lastTime + 1)
        val msg = JsonObject().apply {
            addProperty("id", c.nextId++)
            addProperty("chatId", conv.chatId)
            addProperty("index", conv.messages.size + 1L)
            addProperty("fromId", from)
            addProperty("toId", to)
            addProperty("msgType", m.get("msgType").asString)
            addProperty("content", content.toString())
            addProperty("sendTime", c.lastTime)
        }
        conv.messages.add(msg)
        if (from == conv.authorId) conv.unread++
        return msg
    }

    private fun list(c: ChatState, state: ServerState, device: String, page: Int): JsonObject {
        val rows = JsonArray()
        conversations(c, state, device).values.filter { it.messages.isNotEmpty() && c.blocked[device]?.contains(it.authorId) != true }
            .sortedByDescending { it.messages.last().get("sendTime").asLong }
            .drop(page * 20).take(20)
            .forEach { conv ->
                val last = conv.messages.last()
                val g = CallArea.girlOf(state, conv.authorId) ?: return@forEach
                rows.add(JsonObject().apply {
                    addProperty("chatId", conv.chatId)
                    addProperty("sendTime", last.get("sendTime").asLong)
                    addProperty("type", last.get("msgType").asString)
                    // a text row carries the text itself (what the list and the message banner show)
                    val content = last.get("content").asString
                    addProperty("content", if (last.get("msgType").asString == "text")
                        JsonParser.parseString(content).asJsonObject.get("text")?.asString ?: "" else content)
                    addProperty("lastMsgFromUid", last.get("fromId").asString)
                    addProperty("unreadNum", conv.unread)
                    add("user", JsonObject().apply {
                        addProperty("id", conv.authorId)
                        listOf("udid", "nickname", "age", "description", "type", "gender", "locale").forEach { k ->
                            g.get(k)?.let { add(k, it) }
                        }
                        add("avatarList", g.get("avatarList"))
                    })
                })
            }
        return JsonObject().apply { add("itemList", rows) }
    }

    /** Newest first: the messages after [lastMsgId], or with 0 the page at [offset]. */
    private fun history(c: ChatState, state: ServerState, device: String, authorId: String, lastMsgId: Long, offset: Int, size: Int): JsonObject {
        val conv = conversation(c, state, device, authorId, create = true)
            ?: return StandInServer.answer(404, "no such girl: $authorId")
        val newest = conv.messages.reversed()
        val page = if (lastMsgId > 0) newest.filter { it.get("id").asLong > lastMsgId } else newest.drop(offset).take(size)
        val items = JsonArray()
        page.forEach { items.add(it) }
        return JsonObject().apply {
            add("itemList", items)
            addProperty("remainingMsgNum", conv.freeLeft)
        }
    }

    private fun send(c: ChatState, state: ServerState, device: String, authorId: String, msgType: String, content: String, reply: Boolean): JsonObject {
        val conv = conversation(c, state, device, authorId, create = true)
            ?: return StandInServer.answer(404, "no such girl: $authorId")
        if (msgType.isBlank() || content.isBlank()) return StandInServer.answer(400, "empty message")
        val fields = runCatching { JsonParser.parseString(content).asJsonObject }.getOrNull() ?: JsonObject()
        val giftCoins = (fields.get("coins")?.asInt ?: 0) * (fields.get("giftNum")?.asInt ?: 1)
        if (msgType == "gift" && !charge(device, giftCoins)) return notEnough(device)
        fields.addProperty("msgType", msgType)
        // Past the free messages, each message costs the config's coinsPerChat (free for VIP).
        val paid = msgType != "gift" && conv.freeLeft <= 0 && PayArea.vipEndOf(device) <= System.currentTimeMillis()
        val price = state.config.getAsJsonObject("costConfig")?.get("coinsPerChat")?.asInt ?: 0
        if (paid && !charge(device, price)) return notEnough(device)
        val sent = add(c, conv, device, authorId, fields)
        if (conv.freeLeft > 0) conv.freeLeft--
        if (reply && msgType == "text") {
            val replies = c.seed.getAsJsonArray("replies")
            val answered = conv.messages.count { it.get("fromId").asString == device && it.get("msgType").asString == "text" }
            add(c, conv, authorId, device, JsonObject().apply {
                addProperty("msgType", "text")
                addProperty("text", replies[(answered - 1) % replies.size()].asString)
            })
        }
        val data = sent.deepCopy().apply { addProperty("remainingMsgNum", conv.freeLeft) }
        return StandInServer.answer(0, "ok", data)
    }

    /** Takes [coins] from the device's user (PayArea); false when it holds fewer. */
    private fun charge(device: String, coins: Int): Boolean {
        if (coins <= 0) return true
        val user = PayArea.state().users[device] ?: return false
        if (user.coins < coins) return false
        user.coins -= coins
        return true
    }

    private fun notEnough(device: String) =
        StandInServer.answer(402, "not enough coins").apply { addProperty("coins", PayArea.state().users[device]?.coins ?: 0) }

    private fun whatsapp(c: ChatState, state: ServerState, device: String, authorId: String): JsonObject {
        val number = c.seed.getAsJsonObject("whatsapp").get(authorId)?.asString
            ?: return StandInServer.answer(404, "no whatsapp for $authorId")
        val unlocked = c.whatsappUnlocks.getOrPut(device) { LinkedHashSet() }
        val price = state.config.getAsJsonObject("costConfig")?.get("coinsPerWhatsapp")?.asInt ?: 0
        if (authorId !in unlocked && !charge(device, price)) return notEnough(device)
        unlocked.add(authorId)
        return StandInServer.answer(0, "ok").apply { addProperty("data", number) }
    }

    /** Word by word through the table: a word found in any language is put in [target]; others stay. */
    private fun translate(req: SeenRequest, c: ChatState): JsonObject {
        val target = req.form["target"].orEmpty().ifBlank { "en" }
        val texts = req.form["q"]?.let { listOf(it) } ?: emptyList()
        val words = c.seed.getAsJsonArray("words").map { it.asJsonObject }
        val translations = JsonArray()
        texts.forEach { text ->
            var detected = ""
            val out = text.split(" ").joinToString(" ") { word ->
                val row = words.firstOrNull { r -> r.entrySet().any { it.value.asString.equals(word, true) } }
                if (row != null && detected.isEmpty()) detected = row.entrySet().first { it.value.asString.equals(word, true) }.key
                row?.get(target)?.asString ?: word
            }
            translations.add(JsonObject().apply {
                addProperty("translatedText", out)
                addProperty("detectedSourceLanguage", detected)
            })
        }
        return StandInServer.answer(0, "ok", JsonObject().apply { add("translations", translations) })
    }
}
