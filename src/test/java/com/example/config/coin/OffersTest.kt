/*
 * Builds the offer popups with ViewUtils over an AddActivity: the limited special offer, the coin
 * buy sheet, the coins-run-out popup and the received-coupon dialog. Each test checks what the
 * popup shows and what its buttons do. Buying with no paid purchase ends in buyFailed, and the
 * shared failures list records it. The balance is 100 coins.
 */
package com.example.config.coin

import android.content.Intent
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.coin.ui.add.CouponActivity
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.ViewUtils
import com.example.config.dialog.CouponDialog
import com.example.config.model.SkuModel
import com.umeet.social.live.chat.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OffersTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    private fun screen(): FragmentActivity {
        val activity = host.start(Intent(RuntimeEnvironment.getApplication(), AddActivity::class.java)) as FragmentActivity
        PayTestSupport.startUp(host)
        return activity
    }

    /**
     * Shared by all tests; each waits for it to become non-empty as the sign that a buy ended
     * unpaid.
     */
    private val failures = ArrayList<String>()
    private val buyCallback = object : BillingRepository.BuyCallBack {
        override fun buySuccess(amount: Int) {}
        override fun buyFailed(reason: String) { failures.add(reason) }
    }

    @Test
    fun limitedOfferShowsTheSkuAndClosesWhenTheCountdownEnds() {
        val activity = screen()
        val special = CommonConfig.instance.selectedSku!!
        assertEquals("coins_special_2000", special.goodsId)
        // as the home screen shows it, here for an offer that ends in 3 s
        val offer = SkuModel(id = special.id, goodsId = special.goodsId, type = special.type, title = special.title,
            price = special.price, oriPrice = special.oriPrice, expireTime = System.currentTimeMillis() + 3000)
        val popup = ViewUtils.createSkuDialog(activity, offer, "home", "-1", buyCallback)
        popup.showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)
        host.run(seconds = 1)
        val shown = PayTestSupport.texts(popup.contentView)
        assertTrue(shown.toString(), shown.containsAll(listOf("Special 2000 Coins", "$1.99", "$19.99")))
        assertTrue(popup.isShowing())
        // After 1 s the popup still shows; 3 s more passes the 3 s expiry, so the countdown has
        // closed it.
        host.run(seconds = 3)
        assertFalse(popup.isShowing())

        // buying goes to the pay chooser while other channels are offered
        val again = ViewUtils.createSkuDialog(activity, special, "home", "-1", buyCallback)
        again.showAtLocation(activity.window.decorView, Gravity.BOTTOM, 0, 0)
        again.findViewById<View>(R.id.buy_tv).performClick()
        host.run(seconds = 1)
        assertTrue(host.current is PayActivity)
        assertFalse(again.isShowing())
    }

    @Test
    fun coinBuySheetSpendsEnoughCoinsOrSellsCoins() {
        val activity = screen()
        val clicks = ArrayList<Int>()
        val click = object : ViewUtils.ClickCallBack { override fun enoughClick(skuJson: Int) { clicks.add(skuJson) } }
        val dismissed = object : ViewUtils.PopDismissListener { override fun onDismiss() {} }
        // Only the amount changes between the two sheets; with 100 coins, 60 is covered and 500 is
        // not.
        fun sheet(amount: Int) = ViewUtils.createCoinBuyDialog(activity, "video_call", 1, amount, "coinsPerVideoCall", click, dismissed,
            buyCallback, "Video Call (60 coins/min)", "Not enough coins", "Buy Coins", "call", "g1", "", "Hide my camera",
            "Buy more coins to call her", -1)!!

        // 100 coins pay for 60: the button spends them
        val enough = sheet(60)
        enough.show(activity.window.decorView)
        // With enough coins the SKU list is hidden, and ok reports 0 through enoughClick.
        assertEquals(View.GONE, enough.findViewById<View>(R.id.list).visibility)
        enough.findViewById<View>(R.id.ok).performClick()
        assertEquals(listOf(0), clicks)

        // not for 500: the coin SKUs are offered, and buying one ends unpaid here
        val short = sheet(500)
        short.show(activity.window.decorView)
        host.run(seconds = 1)
        // The short sheet lists the 4 coin SKUs under the "Not enough coins" tip.
        assertEquals(4, short.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)
        assertEquals("Not enough coins", short.findViewById<TextView>(R.id.tip).text.toString())
        host.run(seconds = 2)
        short.findViewById<View>(R.id.ok).performClick()
        assertTrue(host.waitUntil { failures.isNotEmpty() })
        short.findViewById<View>(R.id.close).performClick()
        // Closing the short sheet reports 1 through enoughClick, after the earlier 0.
        assertEquals(listOf(0, 1), clicks)
    }

    @Test
    fun coinsRunOutPopupOffersTheCoinSkus() {
        val activity = screen()
        // The popup is built on a layout inflated here, so its list and buttons are looked up on
        // that view.
        val view = LayoutInflater.from(activity).inflate(R.layout.popu_coins_run_out, null)
        var dismissed = false
        val popup = ViewUtils.showCoinsRunOutPopup(activity, view, object : ViewUtils.PurchaseCallback {
            override fun onSuccess() {}
            override fun dismiss() { dismissed = true }
            override fun buyFailed(reason: String?) { failures.add(reason.orEmpty()) }
        }, -1, "g1", "video_chat", "coins_run_out")
        popup.show(activity.window.decorView)
        host.run(seconds = 1)
        assertEquals(4, view.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)
        view.findViewById<View>(R.id.ok).performClick()
        // ok starts a purchase that ends unpaid, which arrives through buyFailed; close then calls
        // dismiss.
        assertTrue(host.waitUntil { failures.isNotEmpty() })
        view.findViewById<View>(R.id.close).performClick()
        host.run(seconds = 1)
        assertTrue(dismissed)
    }

    @Test
    fun receivedCouponDialogLeadsToTheCoupons() {
        val activity = screen()
        // The coupon with id 2 is shown as "20%"; its receive button opens CouponActivity.
        val coupon = CommonConfig.instance.coupons.first { it.id == 2 }
        CouponDialog.newInstance(coupon).show(activity.supportFragmentManager, "CouponDialog")
        host.run(seconds = 1)
        val dialog = activity.supportFragmentManager.findFragmentByTag("CouponDialog") as CouponDialog
        assertEquals("20%", dialog.requireView().findViewById<TextView>(R.id.tv_coupon_dialog_coupon_value).text.toString())
        dialog.requireView().findViewById<View>(R.id.tv_coupon_dialog_receive).performClick()
        host.run(seconds = 1)
        assertTrue(host.current is CouponActivity)
    }
}
