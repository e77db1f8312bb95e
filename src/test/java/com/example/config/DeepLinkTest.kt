/*
 * Sends links through LinkClickUtils.handleDeepLink from an open HomeActivity, then checks the
 * activity AppHost reports after a one-second run. Links with the umeet scheme map their path to a
 * screen. Plain https links open WebActivity with the link unchanged in its URL extra.
 */
package com.example.config

import android.content.Intent
import com.example.config.coin.AddActivity
import com.example.config.web.WebActivity
import com.umeet.social.live.chat.host.AppHost
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    private fun openHome() = host.start(Intent(App.instance, HomeActivity::class.java))

    @Test
    fun eachPathOpensItsScreen() {
        openHome()
        // The "coin" path opens the coin store, AddActivity.
        LinkClickUtils.handleDeepLink(App.instance.packageName, "umeet://app/coin")
        assertTrue(host.run(seconds = 1) is AddActivity)

        // The web page receives the exact link string, compared here character for character.
        LinkClickUtils.handleDeepLink(App.instance.packageName, "https://example.org/event.html")
        val web = host.run(seconds = 1)
        assertTrue(web is WebActivity)
        assertEquals("https://example.org/event.html", web.intent.getStringExtra("URL"))
    }

    @Test
    fun aConversationLinkWithoutAnIdOnlyShowsItsToast() {
        openHome()
        // With no girl id, no screen opens; HomeActivity stays on top and only the toast appears.
        LinkClickUtils.handleDeepLink(App.instance.packageName, "umeet://app/message")
        assertTrue(host.run(seconds = 1) is HomeActivity)
        assertEquals("Wrong girl id", ShadowToast.getTextOfLatestToast())
    }
}
