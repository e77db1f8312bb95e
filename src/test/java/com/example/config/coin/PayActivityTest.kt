/*
 * Drives the coin pay screen under Robolectric against AppHost and the PayArea server state. Each
 * test opens the screen through openPay, which starts the store, runs the start-up fetch and
 * passes one coin SKU as the intent extra. The tests then tap channel rows or the coupon selector,
 * read the coupon dialog's adapter and the pay button text, and check where the payment goes: a
 * server order and a web page for PayPal, a built page URL for the wallet row, and a failure popup
 * for Google Pay. After each tap, host.run advances posted work so its result can be read.
 */
package com.example.config.coin

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.coin.PayTestSupport.text
import com.example.config.dialog.UnusedCouponDialog
import com.example.config.dialog.coupon.CouponDialog
import com.example.config.model.CouponModel
import com.example.config.model.SkuModel
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.umeet.social.live.chat.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.PayArea

@RunWith(RobolectricTestRunner::class)
class PayActivityTest {
    /**
     * JUnit makes a new test instance for each test, so every test gets its own host, and tearDown
     * stops it afterwards.
     */
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    /** As the coin store does for a tapped SKU. */
    private fun openPay(goodsId: String): FragmentActivity {
        // The store screen is started first so that the pay screen is launched from an activity,
        // as in the app. startUp then clears the cached config and fetches it again.
        val store = host.start(Intent(RuntimeEnvironment.getApplication(), AddActivity::class.java))
        PayTestSupport.startUp(host)
        // first throws if no seeded coin SKU has this goodsId, and the !! fails the test if the
        // fetch left chatProducts null.
        val sku = CommonConfig.instance.chatProducts!!.coins.first { it.goodsId == goodsId }
        val intent = Intent(store, PayActivity::class.java).putExtra("INTENT_DATA", sku)
        val pay = host.start(intent) as FragmentActivity
        // One second of host time lets the screen load its channels and coupons before the tests
        // read them.
        host.run(seconds = 1)
        return pay
    }

    /**
     * findViewHolderForAdapterPosition is null for a row that is not laid out, so the !! fails the
     * test there. In these tests row 0 is PayPal, row 1 is the wallet and row 2 is Google Pay.
     */
    private fun FragmentActivity.payRow(position: Int): View =
        findViewById<RecyclerView>(R.id.pay_list).findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * This is null while no dialog is shown under that tag. Tests that expect the dialog use !!,
     * and the Google Pay test uses ?. instead.
     */
    private fun FragmentActivity.couponDialog() = supportFragmentManager.findFragmentByTag("CouponBottomDialog") as CouponDialog?

    @Test
    fun payPalPaysTheCouponPriceThroughAServerOrder() {
        val pay = openPay("coins_1500")
        // Three channels are listed: PayPal, the wallet and Google Pay.
        assertEquals(3, pay.findViewById<RecyclerView>(R.id.pay_list).adapter!!.itemCount)
        // PayPal is the first channel, so it is chosen; two of the three coupons apply to 9.99 with PayPal
        assertEquals("2 available coupons", pay.text(R.id.tv_coupon_price))

        pay.findViewById<View>(R.id.cl_coupon_select).performClick()
        host.run(seconds = 1)
        val dialog = pay.couponDialog()!!
        // cheapest first: 20% off gives 7.99, $1 off 8.99; the PayPal-less coupon comes last, unusable
        assertEquals(listOf(7.99, 8.99), dialog.adapter.data.filter { it.available }.map { it.offPrice })
        assertFalse(dialog.adapter.data.last().available)
        // The list is sorted by offPrice, so position 0 is preselected as the cheapest coupon that
        // applies.
        assertEquals(0, dialog.adapter.selectedPosition)
        dialog.requireView().findViewById<View>(R.id.tv_dialog_confirm).performClick()
        host.run(seconds = 1)
        // Confirming applies the preselected coupon: 9.99 with 20% off gives 7.99, and the button
        // shows both prices separated by tabs.
        assertEquals("Pay\t\t$9.99\t\t->\t\t$7.99", pay.text(R.id.pay_btn))

        pay.findViewById<View>(R.id.pay_btn).performClick()
        // The order is created through the server off the main thread, so the test polls until the
        // web screen is on top.
        assertTrue(host.waitUntil { host.current is PayWebActivity })
        val url = host.current.intent.getStringExtra("URL")!!
        // single also asserts that this one tap made exactly one order.
        val order = PayArea.state().orders.values.single()
        assertEquals(url, order.get("url").asString)
        // The server order charges the coupon price rather than 9.99. The delta absorbs double
        // rounding.
        assertEquals(7.99, order.get("amount").asDouble, 0.001)
        assertEquals("paypal", host.current.intent.getStringExtra("PAY_TYPE"))

        // the pay screen waits for the web page: its success (2000) asks for the personal info
        assertFalse(pay.isFinishing)
        // The listener is registered before the result arrives so that it sees the event. It is
        // unregistered afterwards so it cannot count events in later tests.
        val listener = PersonalInfoListener().also { RxBus.get().register(it) }
        val started = shadowOf(pay).nextStartedActivityForResult
        assertEquals(PayWebActivity::class.java.name, started.intent.component?.className)
        // The shadow hands the pay screen the result code that PayWebActivity sets on success,
        // with no data intent.
        shadowOf(pay).callOnActivityResult(started.requestCode, 2000, null)
        host.run(seconds = 1)
        RxBus.get().unregister(listener)
        assertEquals(1, listener.asked)
        assertTrue(pay.isFinishing)
    }

    /**
     * Counts the events posted under the personal-info tag. The posted string is not read.
     */
    class PersonalInfoListener {
        var asked = 0

        @Subscribe(tags = [Tag("TO_PERSONAL_INFO")], thread = EventThread.MAIN_THREAD)
        fun ask(ignored: String) {
            asked++
        }
    }

    @Test
    fun walletBuildsThePayPageUrlFromTheSkuAndCoupon() {
        val pay = openPay("coins_1500")
        // Tapping the wallet row opens the coupon chooser by itself, without the selector being
        // clicked.
        pay.payRow(1).performClick()
        host.run(seconds = 1)
        // the coupon chooser opens for the wallet; the $3 coupon is the cheapest there
        val dialog = pay.couponDialog()!!
        // With the $3 coupon, 9.99 gives 6.99, and that coupon sits at the preselected position.
        assertEquals(6.99, dialog.adapter.data[dialog.adapter.selectedPosition].offPrice!!, 0.001)
        // The dialog is dismissed without confirm, yet the URL below still carries couponId 3 and
        // price 6.99. So the preselected coupon stays in effect.
        dialog.dismiss()
        host.run(seconds = 1)
        pay.findViewById<View>(R.id.pay_btn).performClick()
        host.run(seconds = 1)
        val url = host.current.intent.getStringExtra("URL")!!
        // The URL is passed as the assertion message, so a failure shows the whole URL.
        assertTrue(url, url.startsWith("https://pay.example/recharge.html?productName=1500+Coins&productId=c1500&oriPrice=9.99&price=6.99"))
        assertTrue(url, url.contains("couponId=3"))
        assertEquals("payerMax", host.current.intent.getStringExtra("PAY_TYPE"))
    }

    @Test
    fun theCouponChosenLastIsChosenAgainForAnotherPrice() {
        val pay = openPay("coins_1500")
        pay.payRow(1).performClick()
        host.run(seconds = 1)
        val dialog = pay.couponDialog()!!
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.rv_coupon_dialog_list)
        // Tapping a row chooses that coupon. If id 1 is absent, indexOfFirst gives -1 and the !!
        // fails the test.
        list.findViewHolderForAdapterPosition(dialog.adapter.data.indexOfFirst { it.id == 1 })!!.itemView.performClick()
        dialog.dismiss()
        host.run(seconds = 1)
        // at 4.99 the $3 coupon does not apply, so the list comes in another order
        val sku = CommonConfig.instance.chatProducts!!.coins.first { it.goodsId == "coins_600" }
        // A second pay screen is started for the 600-coin SKU at 4.99, and the $3 coupon does not
        // apply there.
        val other = host.start(Intent(pay, PayActivity::class.java).putExtra("INTENT_DATA", sku)) as FragmentActivity
        host.run(seconds = 1)
        other.payRow(1).performClick()
        host.run(seconds = 1)
        val again = other.couponDialog()!!
        // Coupon 1 is preselected again even though it has moved in the list. This shows the last
        // choice is matched by coupon id, not by position.
        assertEquals(1, again.adapter.data[again.adapter.selectedPosition].id)
    }

    @Test
    fun couponsThatDoNotApplySayWhy() {
        val pay = openPay("coins_600")
        // Tapping a coupon that does not apply opens UnusedCouponDialog with the reason. The
        // helper reads that text and dismisses the dialog, so the next call finds a fresh one. The
        // non-null cast fails the test if no such dialog appears.
        fun reasonFor(id: Int): String {
            val dialog = pay.couponDialog()!!
            val list = dialog.requireView().findViewById<RecyclerView>(R.id.rv_coupon_dialog_list)
            val position = dialog.adapter.data.indexOfFirst { it.id == id }
            list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
            host.run(seconds = 1)
            val unused = pay.supportFragmentManager.findFragmentByTag("CouponUnusedDialog") as UnusedCouponDialog
            val text = unused.requireView().findViewById<android.widget.TextView>(R.id.tv_content).text.toString()
            unused.dismiss()
            host.run(seconds = 1)
            return text
        }
        pay.findViewById<View>(R.id.cl_coupon_select).performClick()
        host.run(seconds = 1)
        // 4.99 is under the $3 coupon's least price; the $1 coupon applies to it
        assertTrue(reasonFor(3).contains("minimum price of the purchased goods is\t: 9.99$"))
        // The $1 coupon applies to 4.99, which gives 3.99.
        assertEquals(3.99, pay.couponDialog()!!.adapter.data.first { it.id == 1 }.offPrice!!, 0.001)
        pay.couponDialog()!!.dismiss()
        host.run(seconds = 1)
        // with Google Pay the PayPal coupon does not apply
        pay.payRow(2).performClick()
        host.run(seconds = 1)
        assertTrue(reasonFor(2).contains("payment method needs to be selected as\t:\tpaypal"))
    }

    @Test
    fun googlePayEndsUnpaidWithTheFailurePopup() {
        val pay = openPay("coins_600")
        pay.payRow(2).performClick()
        host.run(seconds = 1)
        // The ?. lets the test go on whether or not a chooser is showing.
        pay.couponDialog()?.dismiss()
        host.run(seconds = 1)
        pay.findViewById<View>(R.id.pay_btn).performClick()
        // The failure comes back asynchronously, so the test polls for a popup that is showing.
        assertTrue(host.waitUntil { PayTestSupport.popup() != null })
        val shown = PayTestSupport.texts(PayTestSupport.popup()!!.contentView)
        assertTrue(shown.toString(), shown.contains("Failed"))
        // The coin balance stays at 100 and the VIP end stays 0, so nothing was credited for the
        // failed payment.
        assertEquals(100, PayArea.coinsOf(PayTestSupport.device))
        assertEquals(0L, PayArea.vipEndOf(PayTestSupport.device))
    }
}
