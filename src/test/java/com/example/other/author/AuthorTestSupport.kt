package com.example.other.author

import android.widget.TextView
import com.example.config.CommonConfig
import com.example.config.DeviceId
import com.example.config.coin.PayTestSupport
import com.example.other.R
import com.umeet.social.live.chat.host.AppHost
import standin.server.AuthorArea
import standin.server.CallArea
import standin.server.PayArea
import standin.server.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper

/** What the author-page tests share: the user's coins and VIP, on the server and as the app holds them. */
object AuthorTestSupport {
    val device: String get() = DeviceId.deviceId.toString()

    /** The remote config as the app fetches it at start (before any screen shows). */
    fun loadConfig() {
        CommonConfig.instance.configData = null
        CommonConfig.instance.fetchRemoteConfig()
        val end = System.currentTimeMillis() + 5000
        while (!CommonConfig.instance.isReady() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertTrue(CommonConfig.instance.isReady())
    }

    fun giveCoins(coins: Int) {
        synchronized(StandInServer.state) { CallArea.setCoins(StandInServer.state, device, coins) }
        CommonConfig.instance.quotaUsed = coins
    }

    fun makeVip() {
        val until = System.currentTimeMillis() + 24 * 3600 * 1000L
        synchronized(StandInServer.state) {
            CallArea.coinsOf(StandInServer.state, device)
            PayArea.state().users[device]!!.vipEndTime = until
        }
        CommonConfig.instance.vipEndTime = until
    }

    /** On the unlock prompt: "Buy Coins", then the sheet's "Unlock All"; the server then holds her unlocked. */
    fun unlockAllWithCoins(host: AppHost, authorId: String) {
        val choice = PayTestSupport.popup()!!.contentView.findViewById<TextView>(R.id.second)
        assertEquals("Buy Coins", choice.text.toString())
        choice.performClick()
        host.run(seconds = 0)
        val ok = PayTestSupport.popup()!!.contentView.findViewById<TextView>(R.id.ok)
        assertEquals("Unlock All", ok.text.toString())
        ok.performClick()
        assertTrue(host.waitUntil { authorId in AuthorArea.unlocksOf(device) })
    }

    fun serverCoins(): Int = synchronized(StandInServer.state) { CallArea.coinsOf(StandInServer.state, device) }
}
