/*
 * Connects to Google Play Billing, looks up one SKU's details, launches the purchase on the top
 * activity, and sends each purchase Play reports to the server through verifyPurchase.
 * connectToBillingService builds a single client with this object as both listeners. A successful
 * setup records subscription support and re-sends unacknowledged in-app purchases. Every result of
 * a purchase attempt arrives in onPurchasesUpdated, which passes it to deliver; deliver applies
 * the server's user state, then consumes or acknowledges the purchase and notifies the callback.
 * The context fields must be set before a purchase completes, because deliver reads them when it
 * calls the server.
 */
package com.example.config

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.example.config.base.PayCallback
import com.example.config.model.SkuModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Google Play Billing wrapper of the pay screens: connects, starts the purchase of a SKU, and
 * hands each purchase Play reports to the server, which credits the coins or VIP. The answer
 * goes to [buyCallback]: a purchase the server took is a success, anything else a failure.
 */
class BillingRepository(callback: PurchaseCallback?, private val pageUrl: String) :
    PurchasesUpdatedListener, BillingClientStateListener {

    /** The screen's callback; cleared by the screen when it goes away. */
    @set:JvmName("assignBuyCallback")
    var buyCallback: PurchaseCallback? = callback
    /**
     * Sent with verification: authorId goes unless empty, then girlId; buyReason goes unless
     * empty, then sourceReason. For example, authorId "" and girlId "g7" send "g7".
     */
    var chatId = "-1"
    var authorId = ""
    var girlId = ""
    var sourceReason = ""
    @set:JvmName("assignBuyReason")
    var buyReason = ""
    var buyClicked = false
    /**
     * Gates only log(); Logger.error in deliver writes regardless.
     */
    var logEnable = false

    /** Whether Play offers subscriptions on this device (known once connected). */
    var isSubscriptionSupported2 = false
        /**
         * Written only in onBillingSetupFinished, so it stays false until a setup returns OK.
         */
        private set

    /**
     * Created lazily and set back to null by endDataSourceConnections, so every user checks it
     * first.
     */
    private var billingClient: BillingClient? = null
    /**
     * Holds the pending server verifications; clearing it disposes them so their callbacks no
     * longer run.
     */
    private val disposables = CompositeDisposable()

    /**
     * Same effect as setBuyCallback.
     */
    fun setCallback(callback: PurchaseCallback?) {
        buyCallback = callback
    }

    fun setBuyCallback(callback: PurchaseCallback?) {
        buyCallback = callback
    }

    fun setBuyReason(reason: String) {
        buyReason = reason
    }

    fun setLoggingEnabled(enabled: Boolean) {
        logEnable = enabled
    }

    fun connectBilling() = connectToBillingService()

    fun startDataSourceConnections() = connectToBillingService()

    /**
     * Reuses an existing client, and only starts a connection when that client is not ready.
     */
    fun connectToBillingService() {
        val client = billingClient ?: BillingClient.newBuilder(App2.AppContext.getContext())
            .setListener(this)
            .enablePendingPurchases()
            .build()
            .also { billingClient = it }
        if (!client.isReady) client.startConnection(this)
    }

    fun endDataSourceConnections() {
        billingClient?.endConnection()
        // Dropping the client makes the next connect build a fresh one.
        billingClient = null
        disposables.clear()
    }

    /** Forgets the purchase being started and the click that started it. */
    fun cleanStartData() {
        buyClicked = false
    }

    override fun onBillingSetupFinished(result: BillingResult) {
        log("setup: ${result.responseCode} ${result.debugMessage}")
        // After a failed setup nothing else runs; the next purchase attempt fails in launch and
        // reconnects.
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            isSubscriptionSupported2 = billingClient?.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
                ?.responseCode == BillingClient.BillingResponseCode.OK
            queryPurchasesAsync()
        }
    }

    /**
     * Nothing reconnects here; the next launch does.
     */
    override fun onBillingServiceDisconnected() {
        log("disconnected")
    }

    fun purchaseInApp(goodsId: String?) {
        // A null id returns without calling back.
        launch(goodsId ?: return, BillingClient.SkuType.INAPP)
    }

    fun purchaseSubscription(goodsId: String) = launch(goodsId, BillingClient.SkuType.SUBS)

    fun purchaseSku(sku: SkuModel) {
        val goodsId = sku.goodsId ?: return
        launch(goodsId, if (sku.ifSubScribe) BillingClient.SkuType.SUBS else BillingClient.SkuType.INAPP)
    }

    private fun launch(goodsId: String, type: String) {
        log("purchase $goodsId ($type) for $buyReason$sourceReason on $pageUrl")
        val client = billingClient
        // A reconnect is started, but this purchase fails immediately with SERVICE_DISCONNECTED,
        // so the user has to try again.
        if (client == null || !client.isReady) {
            connectToBillingService()
            fail("Billing service unavailable", BillingClient.BillingResponseCode.SERVICE_DISCONNECTED)
            return
        }
        val params = SkuDetailsParams.newBuilder().setSkusList(listOf(goodsId)).setType(type).build()
        client.querySkuDetailsAsync(params) { result, details ->
            val detail = details?.firstOrNull()
            val activity = App2.AppContext.getTopActivity()
            // An unknown id gives code OK with an empty list, so the failure for "coin_99" is "No
            // product coin_99" with code OK.
            if (result.responseCode != BillingClient.BillingResponseCode.OK || detail == null || activity == null) {
                fail(result.debugMessage.ifEmpty { "No product $goodsId" }, result.responseCode)
                return@querySkuDetailsAsync
            }
            // This only opens Play's sheet; the outcome arrives later in onPurchasesUpdated.
            val flow = client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(detail).build())
            if (flow.responseCode != BillingClient.BillingResponseCode.OK) fail(flow.debugMessage, flow.responseCode)
        }
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        // A cancel, an error, or OK with no purchases all go to fail with Play's code.
        if (result.responseCode == BillingClient.BillingResponseCode.OK && !purchases.isNullOrEmpty()) {
            purchases.forEach { deliver(it) }
        } else {
            fail(result.debugMessage, result.responseCode)
        }
    }

    /** Hands the purchases Play still holds (not yet acknowledged) to the server again. */
    fun queryPurchasesAsync() {
        // Only in-app purchases are queried here; subscriptions are not re-sent.
        val client = billingClient ?: return
        if (!client.isReady) return
        client.queryPurchasesAsync(BillingClient.SkuType.INAPP) { result, purchases ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                // Consumed coins no longer appear and acknowledged VIP is skipped, so only
                // purchases the server never finished are sent again.
                purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED && !it.isAcknowledged }
                    .forEach { deliver(it) }
            }
        }
    }

    /** The server checks the purchase and credits it; its answer is the new balance and VIP end. */
    private fun deliver(purchase: Purchase) {
        // A pending payment is reported as a failure with code OK. It comes back through
        // queryPurchasesAsync once it becomes PURCHASED.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            fail("Purchase pending", BillingClient.BillingResponseCode.OK)
            return
        }
        // Only the first SKU of the purchase is used, or "" when there is none.
        val goodsId = purchase.skus.firstOrNull().orEmpty()
        val sku = findSku(goodsId)
        disposables.add(
            ApiService.getApi().verifyPurchase(
                goodsId, purchase.purchaseToken, purchase.orderId, chatId, authorId.ifEmpty { girlId },
                buyReason.ifEmpty { sourceReason }
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response ->
                    val state = response.data
                    // Code 0 with data means the server accepted the purchase; anything else
                    // leaves it unfinished with Play.
                    if (response.code != 0 || state == null) {
                        fail(response.getMsg() ?: "Purchase not accepted", response.code)
                        return@subscribe
                    }
                    // The new state is applied before the callbacks run, so they see the updated
                    // balance.
                    CommonConfig.instance.applyUserState(state)
                    // A non-subscription of type "Coins" is consumed; every other SKU is
                    // acknowledged.
                    finish(purchase, sku.ifSubScribe || sku.type != "Coins")
                    buyCallback?.onPurchaseSuccess(purchase, sku, if (sku.type == "Coins") 0 else 1)
                    PayCallback.dispatchResult(true)
                }, { e ->
                    Logger.error(TAG, "verify failed", e)
                    // The purchase stays unacknowledged, so a later successful setup re-sends it.
                    fail(e.message ?: "Network error", BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE)
                })
        )
    }

    /** Coins are consumed so they can be bought again; VIP is acknowledged. */
    private fun finish(purchase: Purchase, keep: Boolean) {
        // Without a ready client the purchase stays unfinished and is picked up again by
        // queryPurchasesAsync.
        val client = billingClient ?: return
        if (!client.isReady) return
        if (keep) {
            if (!purchase.isAcknowledged) {
                client.acknowledgePurchase(
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                ) { log("acknowledged: ${it.responseCode}") }
            }
        } else {
            client.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { r, _ ->
                log("consumed: ${r.responseCode}")
            }
        }
    }

    /**
     * Searches the chatProducts lists first, then the catalog; the first match wins, and null
     * lists are dropped.
     */
    private fun findSku(goodsId: String): SkuModel {
        val products = CommonConfig.instance.chatProducts
        val lists = listOfNotNull(
            products?.coins, products?.vip, products?.getSUB_VIP(),
            SkuCatalog.instance.coinList, SkuCatalog.instance.vipList, SkuCatalog.instance.subVipList
        )
        // Falls back to a model with only the id, so deliver always has a non-null SKU.
        return lists.asSequence().flatten().firstOrNull { it.goodsId == goodsId } ?: SkuModel(goodsId = goodsId)
    }

    private fun fail(reason: String, code: Int) {
        log("failed: $code $reason")
        // The failure reaches the screen through ThreadUtils.post rather than directly, because
        // fail runs inside Play and Rx callbacks.
        ThreadUtils.post {
            buyCallback?.onPurchaseFailed(reason, code)
            PayCallback.dispatchResult(false)
        }
    }

    private fun log(msg: String) {
        if (logEnable) Logger.log(TAG, msg)
    }

    /** What a screen hears of its purchases. */
    interface PurchaseCallback {
        /**
         * msgType is 0 for coins and 1 for any other SKU, as deliver sets it.
         */
        fun onPurchaseSuccess(purchase: Purchase, sku: SkuModel, msgType: Int)
        /**
         * msgType carries Play's response code or the server's code.
         */
        fun onPurchaseFailed(reason: String, msgType: Int)
    }

    /** What the caller of a buy popup hears: the coins bought, or why it failed. */
    interface BuyCallBack {
        fun buySuccess(amount: Int)
        fun buyFailed(reason: String)
    }

    /** The VIP, subscription and coin SKUs that the server offers, kept for the pay screens. */
    class SkuCatalog {
        /**
         * findSku reads these after the chatProducts lists.
         */
        var vipList: ArrayList<SkuModel>? = null
        var subVipList: ArrayList<SkuModel>? = null
        @get:JvmName("coinListValue")
        var coinList: ArrayList<SkuModel>? = null

        /**
         * Returns the same list as coinList; the getter's JvmName keeps the two from clashing.
         */
        fun getCoinList(): ArrayList<SkuModel>? = coinList

        companion object {
            /**
             * The single shared catalog read by findSku.
             */
            val instance = SkuCatalog()
        }
    }

    companion object {
        private const val TAG = "BillingRepository"
    }
}
