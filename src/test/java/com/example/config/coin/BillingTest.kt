/*
 * Opens PayActivity for a SKU from CommonConfig's chatProducts, then calls its billingRepository's
 * onPurchasesUpdated with an OK result and hand-built Purchase objects. The app sends these to the
 * server, and the test checks PayArea and CommonConfig. Coins start at 100 for the device.
 */
package com.example.config.coin

import android.content.Intent
import android.view.View
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.example.config.CommonConfig
import com.example.config.R
import com.umeet.social.live.chat.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.server.PayArea

/** The paid path exists only here: the test hands the app's PurchasesUpdatedListener what Play would. */
@RunWith(RobolectricTestRunner::class)
class BillingTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    /**
     * AddActivity is started first and PayTestSupport.startUp loads the products; chatProducts
     * must be set before the SKU can be found among coins and vip by goodsId.
     */
    private fun openPay(goodsId: String): PayActivity {
        val store = host.start(Intent(RuntimeEnvironment.getApplication(), AddActivity::class.java))
        PayTestSupport.startUp(host)
        val products = CommonConfig.instance.chatProducts!!
        val sku = (products.coins + products.vip).first { it.goodsId == goodsId }
        return host.start(Intent(store, PayActivity::class.java).putExtra("INTENT_DATA", sku)) as PayActivity
    }

    /**
     * The token builds both orderId and purchaseToken; purchaseState 0 marks the purchase as paid,
     * and reusing a token is how the second test reports the same purchase again.
     */
    private fun purchase(goodsId: String, token: String) = Purchase(
        """{"orderId":"GPA.$token","packageName":"com.umeet.social.live.chat","productId":"$goodsId",
            "purchaseTime":${System.currentTimeMillis()},"purchaseState":0,"purchaseToken":"$token","acknowledged":false}""",
        "signature"
    )

    private fun PayActivity.playReports(vararg purchases: Purchase) {
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        billingRepository!!.onPurchasesUpdated(ok, purchases.toMutableList())
    }

    @Test
    fun aPaidCoinPurchaseIsCreditedByTheServer() {
        val pay = openPay("coins_600")
        pay.playReports(purchase("coins_600", "t1"))
        // 100 starting coins plus 600 bought gives 700 on the server, and then the same in the
        // app's quotaUsed.
        assertTrue(host.waitUntil { PayArea.coinsOf(PayTestSupport.device) == 700 })
        assertTrue(host.waitUntil { CommonConfig.instance.quotaUsed == 700 })
        val shown = PayTestSupport.texts(PayTestSupport.popup()!!.contentView)
        assertTrue(shown.toString(), shown.contains("Congratulations for your purchase success!"))
        assertTrue(PayArea.state().users.values.single().records.any { it.get("reason").asString == "bought coins_600" })
    }

    @Test
    fun aPaidVipPurchaseExtendsVipAndAPurchaseIsCreditedOnce() {
        val pay = openPay("vip_week")
        pay.playReports(purchase("vip_week", "t2"))
        assertTrue(host.waitUntil { CommonConfig.instance.isVipActive() })
        val end = PayArea.vipEndOf(PayTestSupport.device)
        // A week's VIP must end more than six days away, that is 6 × 24 × 3600 × 1000 =
        // 518,400,000 ms after now.
        assertTrue(end > System.currentTimeMillis() + 6L * 24 * 3600 * 1000)
        assertEquals(end, CommonConfig.instance.vipEndTime)

        // Play reporting the same purchase again: the server refuses it, the app shows the failure
        pay.playReports(purchase("vip_week", "t2"))
        assertTrue(host.waitUntil { PayTestSupport.texts(PayTestSupport.popup()?.contentView).contains("Failed") })
        // The refused repeat leaves the VIP end and the 100 coins as they were.
        assertEquals(end, PayArea.vipEndOf(PayTestSupport.device))
        assertEquals(100, PayArea.coinsOf(PayTestSupport.device))
    }
}
