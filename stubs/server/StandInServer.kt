// Stands in for the app's backend (the server behind com.example.config.net.api.Api): a small
// loopback HTTP server on the JDK's com.sun.net.httpserver. Seed data comes from
// stubs/server/data/*.json, everything else (users, profiles, push tokens, reports, ...) is kept
// in memory and every answer is computed from the request and that state.
package standin.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.StringReader
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.util.concurrent.Executors

/** One request as the server saw it (kept so tests can look at what the app sent). */
data class SeenRequest(
    val method: String,
    val path: String,
    val query: Map<String, String>,
    val form: Map<String, String>
)

/** Profile of one device's user. */
data class Profile(var nickname: String?, var avatar: String?, var gender: String?, var launches: Int = 0)

/** A file uploaded by the app's upload SDK (POST buggyjs/upload), served at buggyjs/files/<name>. */
class StoredFile(val name: String, val contentType: String, val bytes: ByteArray)

/** A report sent by the app (image or resource load failures, pay pages, users). */
data class Report(val kind: String, val fields: Map<String, String>)

/** The in-memory state, seeded from the data directory. */
class ServerState(dataDir: File) {
    val config: JsonObject = readJson(File(dataDir, "config.json")).asJsonObject
    val girls: JsonArray = readJson(File(dataDir, "girls.json")).asJsonArray
    val skus: JsonArray = readJson(File(dataDir, "skus.json")).asJsonArray
    /** phone -> account (password, udid); a login binds an empty udid to the device. */
    val accounts: MutableMap<String, JsonObject> =
        readJson(File(dataDir, "accounts.json")).asJsonArray
            .map { it.asJsonObject }
            .associateByTo(LinkedHashMap()) { it.get("phone").asString }

    val profiles = LinkedHashMap<String, Profile>()          // deviceId -> profile
    val pushTokens = LinkedHashMap<String, String>()         // deviceId -> push token
    val loginTokens = LinkedHashMap<String, String>()        // udid -> token sent at login
    val signDays = LinkedHashMap<String, MutableList<LocalDate>>() // deviceId -> check-in days
    val pushResults = LinkedHashMap<String, MutableList<String>>() // push uniqueId -> statuses
    val reports = ArrayList<Report>()
    val files = LinkedHashMap<String, StoredFile>()          // stored name -> uploaded file
    val requests = ArrayList<SeenRequest>()
    /** Each area's own state (see [Area]), made on its first use after a start. */
    val areaStates = LinkedHashMap<String, Any>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> areaState(name: String, make: () -> T): T = areaStates.getOrPut(name, make) as T

    companion object {
        /** Reads a seed file; the files start with a // comment, which Gson's lenient reader skips. */
        fun readJson(file: File): JsonElement {
            val reader = JsonReader(StringReader(file.readText()))
            reader.isLenient = true
            return JsonParser.parseReader(reader)
        }
    }
}

object StandInServer {
    const val DEFAULT_PORT = 8090
    private val gson = Gson()
    private var server: HttpServer? = null

    /** The port the running server listens on. */
    @Volatile
    var port = 0
        private set

    /** The state of the running server (fresh at each start). */
    @Volatile
    lateinit var state: ServerState
        private set

    /** The seed data directory: -Dstandin.data, else stubs/server/data under the working directory. */
    fun defaultDataDir(): File = File(System.getProperty("standin.data") ?: "stubs/server/data")

    /** Starts on loopback at [port] (0: a free port) and returns the port it listens on. */
    @Synchronized
    fun start(port: Int = 0, dataDir: File = defaultDataDir()): Int {
        stop()
        state = ServerState(dataDir)
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { exchange -> handle(exchange) }
        http.executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "stand-in-server").apply { isDaemon = true } }
        http.start()
        server = http
        this.port = http.address.port
        return http.address.port
    }

    @Synchronized
    fun stop() {
        server?.let {
            it.stop(0)
            (it.executor as? java.util.concurrent.ExecutorService)?.shutdownNow()
        }
        server = null
    }

    /** The profile the server holds for [deviceId], if any. */
    fun profileOf(deviceId: String): Profile? = synchronized(state) { state.profiles[deviceId]?.copy() }

    /** The file stored under [name] (the last path segment of the URL an upload answered with). */
    fun uploadedFile(name: String): StoredFile? = synchronized(state) { state.files[name] }

    /** The requests seen so far. */
    fun seenRequests(): List<SeenRequest> = synchronized(state) { ArrayList(state.requests) }

    @JvmStatic
    fun main(args: Array<String>) {
        val port = start(args.getOrNull(0)?.toIntOrNull() ?: DEFAULT_PORT)
        println("stand-in server on http://127.0.0.1:$port/")
        Thread.currentThread().join()
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val method = exchange.requestMethod.uppercase()
            val path = exchange.requestURI.rawPath
            val query = parseForm(exchange.requestURI.rawQuery)
            if (path == "/buggyjs/upload" || path.startsWith("/buggyjs/files/")) {
                fileEndpoint(exchange, method, path, query)
                return
            }
            val form = if (method == "POST") parseForm(exchange.requestBody.readBytes().toString(Charsets.UTF_8)) else emptyMap()
            val req = SeenRequest(method, path, query, form)
            val (status, body) = synchronized(state) {
                state.requests.add(req)
                route(req)
            }
            send(exchange, status, body)
        } catch (e: Exception) {
            send(exchange, 500, answer(500, "server error: ${e.message}"))
        }
    }

    /**
     * POST buggyjs/upload?name=<file name> with the file's bytes as the body: stores them under a new
     * name and answers `{code:0, data:{url}}`; GET buggyjs/files/<name> gives the bytes back.
     */
    private fun fileEndpoint(exchange: HttpExchange, method: String, path: String, query: Map<String, String>) {
        val req = SeenRequest(method, path, query, emptyMap())
        if (method == "POST" && path == "/buggyjs/upload") {
            val bytes = exchange.requestBody.readBytes()
            val body = synchronized(state) {
                state.requests.add(req)
                if (bytes.isEmpty()) return@synchronized answer(400, "empty upload")
                val original = query["name"].orEmpty().substringAfterLast('/').replace(Regex("[^A-Za-z0-9._-]"), "_")
                val name = "${state.files.size + 1}-${original.ifEmpty { "file" }}"
                val type = exchange.requestHeaders.getFirst("Content-Type") ?: "application/octet-stream"
                state.files[name] = StoredFile(name, type, bytes)
                val url = "http://127.0.0.1:${exchange.localAddress.port}/buggyjs/files/$name"
                answer(0, "ok", JsonObject().apply { addProperty("url", url); addProperty("size", bytes.size) })
            }
            send(exchange, if (body.get("code").asInt == 0) 200 else 400, body)
            return
        }
        val stored = synchronized(state) {
            state.requests.add(req)
            if (method == "GET") state.files[path.removePrefix("/buggyjs/files/")] else null
        }
        if (stored == null) {
            send(exchange, 404, answer(404, "no such file: ${req.method} $path"))
            return
        }
        exchange.responseHeaders.add("Content-Type", stored.contentType)
        exchange.sendResponseHeaders(200, stored.bytes.size.toLong())
        exchange.responseBody.use { it.write(stored.bytes) }
    }

    private fun send(exchange: HttpExchange, status: Int, body: JsonObject) {
        val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun parseForm(raw: String?): Map<String, String> {
        if (raw.isNullOrEmpty()) return emptyMap()
        val map = LinkedHashMap<String, String>()
        for (pair in raw.split('&')) {
            if (pair.isEmpty()) continue
            val i = pair.indexOf('=')
            val k = if (i < 0) pair else pair.substring(0, i)
            val v = if (i < 0) "" else pair.substring(i + 1)
            map[URLDecoder.decode(k, "UTF-8")] = URLDecoder.decode(v, "UTF-8")
        }
        return map
    }

    /** The areas that answer endpoints beyond this file's own, asked in turn. */
    private val areas: List<Area> = listOf(
        MeetArea,
        ChatArea,
        AuthorArea,
        CallArea,
        PayArea,
        FollowArea,
        RankArea,
        ProfileArea,
        PayArea,
        FollowArea,
        PayArea,
        LiveArea,
        MatchArea,
    )

    fun answer(code: Int, msg: String, data: JsonElement? = null): JsonObject =
        JsonObject().apply {
            addProperty("code", code)
            addProperty("msg", msg)
            if (data != null) add("data", data)
        }

    /** The device a request comes from: the signed query parameter, else a form field. */
    fun deviceOf(req: SeenRequest): String? =
        req.query["deviceId"]?.takeIf { it.isNotBlank() } ?: req.form["deviceId"]?.takeIf { it.isNotBlank() }

    private fun route(req: SeenRequest): Pair<Int, JsonObject> {
        val p = req.path.removePrefix("/").removePrefix("buggyjs/")
        if (!req.path.startsWith("/buggyjs/")) return 404 to answer(404, "no such path: ${req.path}")
        return when ("${req.method} $p") {
            "GET config" -> 200 to config(req)
            "POST push/token" -> 200 to pushToken(req)
            "POST init" -> 200 to init(req)
            "GET sign/info" -> 200 to signInfo(req)
            "POST push/result" -> 200 to pushResult(req)
            "POST profile" -> 200 to profile(req)
            "POST login" -> 200 to login(req)
            "POST report/image" -> 200 to report("image", req)
            "POST report/resource" -> 200 to report("resource", req)
            "POST report/pay" -> 200 to report("pay", req)
            "POST report/user" -> 200 to report("user", req)
            else -> areas.firstNotNullOfOrNull { it.route("${req.method} $p", req, state) }?.let { 200 to it }
                ?: (404 to answer(404, "no such endpoint: ${req.method} ${req.path}"))
        }
    }

    private fun config(req: SeenRequest): JsonObject {
        val data = state.config.deepCopy()
        // the check-in popup is asked for while the device's check-in of today is still open
        val signedToday = state.signDays[deviceOf(req)].orEmpty().contains(LocalDate.now())
        data.addProperty("showSignWindow", state.config.get("showSignEntrance")?.asBoolean == true && !signedToday)
        val vip = JsonArray()
        val subVip = JsonArray()
        val coins = JsonArray()
        for (e in state.skus) {
            val sku = e.asJsonObject
            val subscribed = sku.get("ifSubScribe")?.asBoolean == true
            when (sku.get("type")?.asString) {
                "Coins" -> coins.add(sku)
                "VIP" -> if (subscribed) subVip.add(sku) else vip.add(sku)
            }
        }
        data.add("chatProducts", JsonObject().apply {
            add("vip", vip); add("SUB_VIP", subVip); add("coins", coins)
        })
        val officialId = state.config.get("officialAccountId")?.asString
        state.girls.map { it.asJsonObject }.firstOrNull { it.get("authorId")?.asString == officialId }
            ?.let { data.add("officialAccount", it) }
        val areas = JsonArray()
        state.girls.mapNotNull { it.asJsonObject.get("locale")?.asString }.distinct().forEach { areas.add(it) }
        data.add("girlAreaList", areas)
        return answer(0, "ok", data)
    }

    private fun pushToken(req: SeenRequest): JsonObject {
        val token = req.form["token"].orEmpty()
        val device = req.form["deviceId"]?.takeIf { it.isNotBlank() } ?: deviceOf(req)
        if (token.isBlank() || device == null) return answer(400, "token and deviceId are required")
        val replaced = state.pushTokens.put(device, token) != null
        return answer(0, if (replaced) "token updated" else "token saved")
    }

    private fun init(req: SeenRequest): JsonObject {
        val device = deviceOf(req) ?: return answer(400, "deviceId is required")
        val profile = state.profiles.getOrPut(device) { Profile(null, null, null) }
        if (profile.nickname.isNullOrBlank()) profile.nickname = req.form["userName"]
        if (profile.avatar.isNullOrBlank()) profile.avatar = req.form["avatar"]
        if (profile.gender.isNullOrBlank()) profile.gender = req.form["gender"]
        profile.launches++
        return answer(0, "launch ${profile.launches}")
    }

    private fun signInfo(req: SeenRequest): JsonObject {
        val device = deviceOf(req) ?: return answer(400, "deviceId is required")
        val rewards = state.config.getAsJsonArray("signRewards")?.map { it.asInt } ?: emptyList()
        val days = state.signDays[device].orEmpty()
        val today = LocalDate.now()
        val signedToday = days.contains(today)
        val items = JsonArray()
        rewards.forEachIndexed { i, coins ->
            items.add(JsonObject().apply {
                addProperty("index", i + 1)
                add("reward", JsonObject().apply { addProperty("rewardCoins", coins); addProperty("rewardType", "coins") })
                addProperty("status", if (i < days.size) "CHECKED" else "UNCHECK")
            })
        }
        return JsonObject().apply {
            addProperty("count", days.size)
            add("itemList", items)
            addProperty("todayStatus", if (signedToday) "CHECKED" else "UNCHECK")
            if (signedToday) {
                addProperty("nextSignTime", today.plusDays(1).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli())
            }
        }
    }

    private fun pushResult(req: SeenRequest): JsonObject {
        val id = req.form["uniqueId"].orEmpty()
        val status = req.form["status"].orEmpty()
        if (id.isBlank() || status.isBlank()) return answer(400, "uniqueId and status are required")
        val list = state.pushResults.getOrPut(id) { ArrayList() }
        list.add(status)
        return answer(0, "push $id: ${list.joinToString(",")}")
    }

    private fun profile(req: SeenRequest): JsonObject {
        val device = deviceOf(req) ?: return answer(400, "deviceId is required")
        val nickname = req.form["nickname"].orEmpty().trim()
        if (nickname.isEmpty()) return answer(400, "nickname is required")
        val profile = state.profiles.getOrPut(device) { Profile(null, null, null) }
        profile.nickname = nickname
        profile.avatar = req.form["avatar"].orEmpty()
        profile.gender = req.form["gender"]?.lowercase() ?: profile.gender
        return answer(0, "profile saved")
    }

    private fun login(req: SeenRequest): JsonObject {
        val phone = req.form["phone"].orEmpty()
        val account = state.accounts[phone]
            ?: state.accounts[phone.removePrefix("+")]
            ?: return JsonObject().apply { addProperty("code", 1002); addProperty("desc", "Account not found") }
        if (account.get("password")?.asString != req.form["password"]) {
            return JsonObject().apply { addProperty("code", 1001); addProperty("desc", "Wrong password") }
        }
        var udid = account.get("udid")?.asString.orEmpty()
        if (udid.isEmpty()) {
            udid = deviceOf(req) ?: return JsonObject().apply { addProperty("code", 400); addProperty("desc", "deviceId is required") }
            account.addProperty("udid", udid)
        }
        state.loginTokens[udid] = req.form["token"].orEmpty()
        return JsonObject().apply {
            addProperty("code", 0)
            addProperty("udid", udid)
            addProperty("desc", "Login successful")
        }
    }

    private fun report(kind: String, req: SeenRequest): JsonObject {
        if (req.form.isEmpty()) return answer(400, "empty report")
        state.reports.add(Report(kind, req.form))
        return answer(0, "report ${state.reports.size} received")
    }
}

/** A group of endpoints kept in its own file: answers [key] ("METHOD path") or null when it is not its own. */
interface Area {
    fun route(key: String, req: SeenRequest, state: ServerState): JsonObject?
}
