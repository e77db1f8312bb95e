// Stands in for the backend's pay and coin part: each user's coins, VIP end, coupons, coin
// records, free tasks, daily check-in rewards, pay orders and Play purchases. The SKUs come from
// skus.json, the coupons every new user gets from coupons.json, rewards and pay types from
// config.json.
package standin.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File
import java.time.LocalDate

/** One user's pay state. */
class PayUser(var coins: Int, val coupons: JsonArray) {
    var vipEndTime = 0L
    val records = ArrayList<JsonObject>()
    val tasksDone = HashSet<Int>()
}

class PayState {
    val startedAt = System.currentTimeMillis()
    val users = LinkedHashMap<String, PayUser>()          // deviceId -> pay state
    val usedTokens = HashSet<String>()                    // Play purchase tokens already credited
    val orders = LinkedHashMap<String, JsonObject>()      // order id -> order
    val feedback = ArrayList<Map<String, String>>()
}

object PayArea : Area {

    private const val DAY_MS = 24L * 60 * 60 * 1000

    /** The pay state of the running server. */
    fun state(): PayState = StandInServer.state.areaState("pay") { PayState() }

    /** Coins the server holds for [deviceId] (0 for a user it has not seen). */
    fun coinsOf(deviceId: String): Int = synchronized(StandInServer.state) { state().users[deviceId]?.coins ?: 0 }

    /** VIP end the server holds for [deviceId] (0 when never VIP). */
    fun vipEndOf(deviceId: String): Long = synchronized(StandInServer.state) { state().users[deviceId]?.vipEndTime ?: 0L }

    override fun route(key: String, req: SeenRequest, state: ServerState): JsonObject? {
        val pay = state.areaState("pay") { PayState() }
        return when (key) {
            "GET products" -> products(state, pay)
            "GET user/state" -> withUser(req, state, pay) { answerState(state, it) }
            "POST coin/task" -> withUser(req, state, pay) { task(req, state, it) }
            "GET coin/log" -> withUser(req, state, pay) { user ->
                StandInServer.answer(0, "ok", JsonArray().apply { user.records.asReversed().forEach { add(it) } })
            }
            "POST sign" -> withUser(req, state, pay) { sign(req, state, it) }
            "POST pay/order" -> withUser(req, state, pay) { order(req, state, pay, it) }
            "GET pay/page" -> pay.orders[req.query["order"].orEmpty()]?.let { StandInServer.answer(0, "ok", it) }
                ?: StandInServer.answer(404, "no such order")
            "POST pay/google" -> withUser(req, state, pay) { google(req, state, pay, it) }
            "POST pay/feedback" -> {
                pay.feedback.add(req.form)
                StandInServer.answer(0, "feedback ${pay.feedback.size} received")
            }
            else -> null
        }
    }

    private fun withUser(req: SeenRequest, state: ServerState, pay: PayState, block: (PayUser) -> JsonObject): JsonObject {
        val device = StandInServer.deviceOf(req) ?: return StandInServer.answer(400, "deviceId is required")
        val user = pay.users.getOrPut(device) {
            val coupons = ServerState.readJson(File(StandInServer.defaultDataDir(), "coupons.json")).asJsonArray
            coupons.forEach { it.asJsonObject.addProperty("userUdid", device) }
            PayUser(state.config.get("coinsWhenLogin")?.asInt ?: 0, coupons)
        }
        return block(user)
    }

    /** The SKUs on sale; a special SKU is on sale for specialProductLimitSeconds from the server's start. */
    private fun products(state: ServerState, pay: PayState): JsonObject {
        val vip = JsonArray()
        val subVip = JsonArray()
        val coins = JsonArray()
        val limit = (state.config.get("specialProductLimitSeconds")?.asLong ?: 0L) * 1000
        for (e in state.skus) {
            val sku = e.asJsonObject.deepCopy()
            if (sku.get("ifSpecial")?.asBoolean == true) sku.addProperty("expireTime", pay.startedAt + limit)
            when (sku.get("type")?.asString) {
                "Coins" -> coins.add(sku)
                "VIP" -> if (sku.get("ifSubScribe")?.asBoolean == true) subVip.add(sku) else vip.add(sku)
            }
        }
        return JsonObject().apply { add("vip", vip); add("SUB_VIP", subVip); add("coins", coins) }
    }

    private fun stateJson(state: ServerState, user: PayUser) = JsonObject().apply {
        addProperty("coins", user.coins)
        addProperty("vipEndTime", user.vipEndTime)
        add("coupons", user.coupons.deepCopy())
        state.config.get("payTypes")?.let { add("payTypes", it) }
    }

    private fun answerState(state: ServerState, user: PayUser) = StandInServer.answer(0, "ok", stateJson(state, user))

    private fun record(user: PayUser, coins: Int, reason: String) {
        user.records.add(JsonObject().apply {
            addProperty("coins", coins)
            addProperty("reason", reason)
            addProperty("time", System.currentTimeMillis())
        })
    }

    /** A free task pays the configured reward once per task. */
    private fun task(req: SeenRequest, state: ServerState, user: PayUser): JsonObject {
        val taskId = req.form["taskId"]?.toIntOrNull() ?: return StandInServer.answer(400, "taskId is required")
        if (!user.tasksDone.add(taskId)) return StandInServer.answer(1, "task already done")
        val reward = state.config.get("freeCoins")?.asInt ?: 0
        user.coins += reward
        record(user, reward, "free task $taskId")
        return answerState(state, user)
    }

    /** One check-in a day; the reward of the n-th day comes from signRewards. */
    private fun sign(req: SeenRequest, state: ServerState, user: PayUser): JsonObject {
        val device = StandInServer.deviceOf(req)!!
        val days = state.signDays.getOrPut(device) { ArrayList() }
        val today = LocalDate.now()
        if (days.contains(today)) return StandInServer.answer(1, "already signed in today")
        val rewards = state.config.getAsJsonArray("signRewards")?.map { it.asInt } ?: emptyList()
        val reward = if (rewards.isEmpty()) 0 else rewards[days.size % rewards.size]
        days.add(today)
        user.coins += reward
        record(user, reward, "daily check-in")
        return StandInServer.answer(0, "signed in", JsonObject().apply {
            addProperty("rewardCoins", reward)
            addProperty("rewardType", "coins")
        })
    }

    private fun sku(state: ServerState, field: String, value: String?): JsonObject? =
        state.skus.map { it.asJsonObject }.firstOrNull { it.get(field)?.asString == value }

    /** The price after a coupon, or null when the coupon does not apply to the SKU and pay type. */
    private fun priceWith(coupon: JsonObject, price: Double, payType: String?): Double? {
        if (coupon.get("limit").asDouble > price) return null
        val types = coupon.getAsJsonArray("payTypeList")?.map { it.asString } ?: return null
        if (!types.contains("all") && (payType == null || !types.contains(payType))) return null
        val discount = coupon.get("discount").asDouble
        return when (coupon.get("type").asString) {
            "reduce" -> price - discount
            "discount" -> price * (1 - discount / 100)
            else -> price
        }
    }

    /** A PayPal order for a SKU, with the user's coupon when it applies; answers its pay page. */
    private fun order(req: SeenRequest, state: ServerState, pay: PayState, user: PayUser): JsonObject {
        val sku = sku(state, "id", req.form["productId"]) ?: return StandInServer.answer(404, "no such product")
        val price = sku.get("price").asDouble
        var amount = price
        val couponId = req.form["couponId"]?.toIntOrNull()
        if (couponId != null && couponId != 0) {
            val coupon = user.coupons.map { it.asJsonObject }.firstOrNull { it.get("id").asInt == couponId }
                ?: return StandInServer.answer(400, "no such coupon")
            amount = priceWith(coupon, price, "paypal") ?: return StandInServer.answer(400, "coupon does not apply")
        }
        val id = "order-${pay.orders.size + 1}"
        val order = JsonObject().apply {
            addProperty("id", id)
            addProperty("productId", sku.get("id").asString)
            addProperty("amount", Math.round(amount * 100) / 100.0)
            addProperty("authorId", req.form["authorId"].orEmpty())
            addProperty("chatId", req.form["chatId"].orEmpty())
            addProperty("status", "created")
            addProperty("url", "http://127.0.0.1:${StandInServer.port}/buggyjs/pay/page?order=$id")
        }
        pay.orders[id] = order
        return StandInServer.answer(0, "ok", JsonObject().apply { addProperty("url", order.get("url").asString) })
    }

    /** A Play purchase: each token is credited once; coins add the SKU's coins, VIP adds its days. */
    private fun google(req: SeenRequest, state: ServerState, pay: PayState, user: PayUser): JsonObject {
        val token = req.form["purchaseToken"].orEmpty()
        if (token.isBlank()) return StandInServer.answer(400, "purchaseToken is required")
        val sku = sku(state, "goodsId", req.form["goodsId"]) ?: return StandInServer.answer(404, "no such product")
        if (!pay.usedTokens.add(token)) return StandInServer.answer(409, "purchase already credited")
        val num = sku.get("num")?.asInt ?: 0
        if (sku.get("type")?.asString == "Coins") {
            val coins = num + (sku.get("extraCoins")?.asInt ?: 0)
            user.coins += coins
            record(user, coins, "bought ${sku.get("goodsId").asString}")
        } else {
            user.vipEndTime = maxOf(user.vipEndTime, System.currentTimeMillis()) + num * DAY_MS
            record(user, 0, "VIP ${sku.get("goodsId").asString}")
        }
        return answerState(state, user)
    }
}
