package com.example.config.coin

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.coin.ui.add.CouponActivity
import com.example.config.R
import com.example.config.coin.PayTestSupport.text
import com.example.config.coin.log.CoinLogActivity
import com.example.config.model.SkuModel
import com.example.config.signin.SignInDialog
import com.example.config.web.WebActivity
import com.umeet.social.live.chat.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.server.PayArea
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class CoinStoreTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    private fun openStore(): FragmentActivity {
        val store = host.start(Intent(RuntimeEnvironment.getApplication(), AddActivity::class.java)) as FragmentActivity
        PayTestSupport.startUp(host)
        host.run(seconds = 1)
        return store
    }

    private fun FragmentActivity.list(id: Int) = findViewById<RecyclerView>(id)

    @Test
    fun storeShowsTheServerBalanceTheSkusAndTheFreeTasks() {
        val store = openStore()
        assertEquals("100", store.text(R.id.coins_num))
        assertEquals(1, store.list(R.id.vip_list).adapter!!.itemCount)
        assertEquals(4, store.list(R.id.coin_list).adapter!!.itemCount)
        val free = store.list(R.id.free_list)
        assertEquals(3, free.adapter!!.itemCount)

        // rating the app credits the reward through the server, and the task leaves the list
        free.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertTrue(host.waitUntil { PayArea.coinsOf(PayTestSupport.device) == 150 })
        assertTrue(host.waitUntil { store.text(R.id.coins_num) == "150" })
        assertEquals(2, free.adapter!!.itemCount)

        // daily check-in opens the sign-in dialog, the lucky game the web page
        free.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        host.run(seconds = 1)
        assertTrue(store.supportFragmentManager.findFragmentByTag("SignInDialog") is SignInDialog)
        (store.supportFragmentManager.findFragmentByTag("SignInDialog") as SignInDialog).dismiss()
        host.run(seconds = 1)
        free.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        host.run(seconds = 1)
        assertTrue(host.current is WebActivity)
        assertTrue(host.current.intent.getStringExtra("URL")!!.contains("deviceId="))
    }

    @Test
    fun refreshCouponBadgeAndCoinRecords() {
        val store = openStore()
        assertEquals("3", store.text(R.id.tv_coupon_count))
        // coins the server credited meanwhile show after a refresh
        synchronized(StandInServer.state) { PayArea.state().users.getValue(PayTestSupport.device).coins = 300 }
        store.findViewById<android.view.View>(R.id.refresh).performClick()
        assertTrue(host.waitUntil { store.text(R.id.coins_num) == "300" })

        store.findViewById<android.view.View>(R.id.iv_coupon).performClick()
        host.run(seconds = 1)
        val coupons = host.current
        assertTrue(coupons is CouponActivity)
        assertEquals(3, coupons.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount)

        store.findViewById<android.view.View>(R.id.coin_record_img).performClick()
        host.run(seconds = 1)
        val log = host.current
        assertTrue(log is CoinLogActivity)
        assertTrue(host.waitUntil { log.findViewById<RecyclerView>(R.id.list).adapter != null })
    }

    @Test
    fun buyingACoinSkuGoesToThePayChooserWhenOtherChannelsAreOffered() {
        val store = openStore()
        store.list(R.id.coin_list).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        host.run(seconds = 1)
        val pay = host.current
        assertTrue(pay is PayActivity)
        assertEquals("coins_600", (pay.intent.getSerializableExtra("INTENT_DATA") as SkuModel).goodsId)
    }
}
