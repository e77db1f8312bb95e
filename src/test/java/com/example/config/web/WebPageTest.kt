/*
 * Opens WebActivity from the coin store with the lucky-game URL and exercises it through the
 * JavaScript bridge registered as "jsInterface". update_coins pushes the balance into the page at
 * most once per two seconds, and buy_pop opens the coin buy sheet. Back steps through the WebView
 * history before it finishes the activity. Robolectric's WebView shadow records loaded URLs,
 * evaluated script and goBack calls, and the assertions read those instead of a real page.
 */
package com.example.config.web

import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.UrlBuilder
import com.example.config.coin.AddActivity
import com.example.config.coin.PayTestSupport
import com.umeet.social.live.chat.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebPageTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    @Test
    fun thePageCallsNativeAndBackWalksItsHistory() {
        val store = host.start(Intent(RuntimeEnvironment.getApplication(), AddActivity::class.java))
        PayTestSupport.startUp(host)
        // as the coin store opens the lucky game
        val url = DefaultUrl.DEFAULT_URL + UrlBuilder.buildUrl(LinkedHashMap())
        val page = host.start(Intent(store, WebActivity::class.java).putExtra("URL", url))
        host.run(seconds = 1)
        val view = page.findViewById<WebView>(R.id.webView)
        val shadow = shadowOf(view)
        assertEquals(url, shadow.lastLoadedUrl)
        // The bridge object is taken from the shadow and called directly, as page script would
        // call it.
        val bridge = shadow.getJavascriptInterface("jsInterface") as JsBridge

        // the balance goes to the page at most once per 2 s
        bridge.jsCallNative("""{"action":"update_coins"}""")
        host.run(seconds = 0)
        assertEquals("javascript:updateCoins('100')", shadow.lastEvaluatedJavascript)
        // This sets the app's coins to 90 right after the first push. The second call inside the
        // window still leaves '100' as the last script, so it was held back, not resent.
        CommonConfig.instance.quotaUsed = 90
        bridge.jsCallNative("""{"action":"update_coins"}""")
        host.run(seconds = 0)
        assertEquals("javascript:updateCoins('100')", shadow.lastEvaluatedJavascript)
        Thread.sleep(2100) // the bridge keeps time by the wall clock
        bridge.jsCallNative("""{"action":"update_coins"}""")
        host.run(seconds = 0)
        // Once 2.1 s of wall-clock time have passed, the new balance of 90 reaches the page.
        assertEquals("javascript:updateCoins('90')", shadow.lastEvaluatedJavascript)

        // buy_pop opens the coin buy sheet, which sells coins: it lists the coin SKUs
        bridge.jsCallNative("""{"action":"buy_pop"}""")
        host.run(seconds = 1)
        val skus = PayTestSupport.popup()!!.contentView.findViewById<RecyclerView>(R.id.list)
        assertEquals(View.VISIBLE, skus.visibility)
        // Four coin SKUs are listed. The popup is dismissed so it is not open when back is
        // pressed.
        assertEquals(4, skus.adapter!!.itemCount)
        PayTestSupport.popup()!!.dismiss()

        // back goes back in the page history first, then leaves
        view.loadUrl("http://webapp.example/game.html")
        // Two pushed entries give the shadow a history to go back into. The first back press calls
        // goBack once and keeps the activity; the next press finishes it.
        shadow.pushEntryToHistory(url)
        shadow.pushEntryToHistory("http://webapp.example/game.html")
        page.onBackPressed()
        assertEquals(1, shadow.goBackInvocations)
        assertFalse(page.isFinishing)
        page.onBackPressed()
        assertTrue(page.isFinishing)
    }
}
