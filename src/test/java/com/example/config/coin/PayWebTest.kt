/*
 * Starts the pay web screen the way the wallet flow does and checks several things. It loads the
 * given URL, reports the payment to StandInServer, keeps other provider pages inside the view, and
 * shows a popup on the success page. It then finishes with result 2000 and stores that the special
 * SKU was bought. pageGoesTo hands a hand-built redirect request to the view's WebViewClient, so
 * the screen's URL handling runs without a real page load.
 */
package com.example.config.coin

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import com.example.config.CommonConfig
import com.example.config.R
import com.example.config.SpUtils
import com.example.config.config.AppConfigKeys
import com.ushareit.easysdk.web.view.SPWebView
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
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class PayWebTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    /** The page going to [url] by itself, as a pay page does once paid. */
    private fun SPWebView.pageGoesTo(url: String): Boolean {
        // The request is shaped like a navigation the page makes by itself: a main-frame GET
        // redirect with no user gesture.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // A true return means the client handles the URL itself. A false return leaves the page to
        // load in the view.
        return shadowOf(this).webViewClient.shouldOverrideUrlLoading(this, request)
    }

    @Test
    fun thePaidPageShowsSuccessReportsAndFinishes() {
        val store = host.start(Intent(RuntimeEnvironment.getApplication(), AddActivity::class.java))
        PayTestSupport.startUp(host)
        // The special SKU is used so that the purchase flag can be checked at the end.
        val special = CommonConfig.instance.chatProducts!!.coins.first { it.ifSpecial }
        val url = "https://pay.example/recharge.html?productId=${special.id}"
        // as PayActivity starts it for the wallet
        val web = host.start(Intent(store, PayWebActivity::class.java)
            .putExtra("PARAMS", special).putExtra("URL", url).putExtra("PAY_TYPE", "payerMax").putExtra("ID", "g1"))
        val view = web.findViewById<SPWebView>(R.id.webView)
        // The view is given the URL exactly as passed in the intent.
        assertEquals(url, shadowOf(view).lastLoadedUrl)
        // The pay report is sent asynchronously, so the test polls StandInServer for one that
        // matches both the SKU and the pay type.
        assertTrue(host.waitUntil {
            StandInServer.state.reports.any { it.kind == "pay" && it.fields["skuId"] == special.id && it.fields["payType"] == "payerMax" }
        })

        // another page of the provider stays in the view; the success page ends the payment
        assertFalse(view.pageGoesTo("https://pay.example/confirm"))
        assertFalse(web.isFinishing)
        view.pageGoesTo("https://popularup.com/success?order=1")
        // After one second of host time the success popup is showing.
        host.run(seconds = 1)
        val shown = PayTestSupport.texts(PayTestSupport.popup()!!.contentView)
        assertTrue(shown.toString(), shown.contains("Congratulations for your purchase success!"))
        // The screen finishes within the next five seconds of host time, not at once.
        host.run(seconds = 5)
        assertTrue(web.isFinishing)
        assertEquals(2000, shadowOf(web).resultCode)
        assertTrue(SpUtils.getInstances().getBoolean(AppConfigKeys.specialBoughtKey))
    }
}
