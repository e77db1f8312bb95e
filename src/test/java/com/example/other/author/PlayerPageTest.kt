/*
 * Starts PlayActivityNew directly with the extras an author page passes: three videos, a locked
 * Girl and a start position. It checks how the lock follows VIP and coins. A VIP user gets her
 * unlocked on the server and can swipe on. A user with no coins sees the lock and an unlock sheet.
 * A user with 250 coins unlocks everything through the sheet and is left with 150 on both server
 * and app.
 */
package com.example.other.author

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.example.config.CommonConfig
import com.example.config.coin.PayTestSupport
import com.example.config.model.Girl
import com.example.config.model.PlayVideos
import com.example.config.model.Video
import com.example.other.R
import com.example.other.newplay.play.PlayActivityNew
import com.example.other.newplay.play.PlayFragment
import com.example.other.newplay.play.PlayItemHolder
import com.umeet.social.live.chat.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.server.AuthorArea

@RunWith(RobolectricTestRunner::class)
class PlayerPageTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    /** The extras the author page puts when a video of hers is tapped. */
    private fun playerIntent(position: Int): Intent {
        // The Girl starts locked and ARG_LOCKED is true, so any unlocked state seen later must
        // come from the server's unlock.
        val girl = Girl("g1002", "Anna").apply { locked = true; udid = "u-g1002" }
        val videos = arrayListOf(
            Video(21, playUrl = "http://127.0.0.1/video/v21.mp4"),
            Video(22, playUrl = "http://127.0.0.1/video/v22.mp4"),
            Video(23, playUrl = "http://127.0.0.1/video/v23.mp4")
        )
        val bundle = Bundle()
        bundle.putSerializable(PlayFragment.ARG_PARAM_LIST, PlayVideos(videos))
        bundle.putSerializable(PlayFragment.ARG_DATA, girl)
        bundle.putBoolean(PlayFragment.ARG_LOCKED, true)
        bundle.putInt(PlayFragment.ARG_POSITION, position)
        bundle.putString(PlayFragment.ARG_PARAM_AUTHORID, "g1002")
        bundle.putString(PlayFragment.ARG_PARAM_AU_TYPE, "")
        return Intent(RuntimeEnvironment.getApplication(), PlayActivityNew::class.java).putExtras(bundle)
    }

    @Test
    fun aVipUserSwipesThroughHerVideosOnceTheServerUnlocksThem() {
        AuthorTestSupport.loadConfig()
        AuthorTestSupport.makeVip()
        val page = host.start(playerIntent(position = 1))
        val list = page.findViewById<RecyclerView>(R.id.list)
        // All three videos are in the adapter from the start. The server must record the unlock
        // for g1002 before position 1's lock hides, and its player then holds v22.
        assertEquals(3, list.adapter!!.itemCount)
        assertTrue(host.waitUntil { "g1002" in AuthorArea.unlocksOf(AuthorTestSupport.device) })
        val shown = list.findViewHolderForAdapterPosition(1) as PlayItemHolder
        assertTrue(host.waitUntil { shown.lock.visibility == View.GONE })
        assertEquals("http://127.0.0.1/video/v22.mp4", shown.player.url)
        // Scrolling to position 2 binds the next holder with v23's URL.
        list.scrollToPosition(2)
        host.run(seconds = 1)
        val next = list.findViewHolderForAdapterPosition(2) as PlayItemHolder
        assertEquals("http://127.0.0.1/video/v23.mp4", next.player.url)
    }

    @Test
    fun withoutVipTheVideosStayLockedAndTheUnlockSheetOpens() {
        AuthorTestSupport.loadConfig()
        // With zero coins and no VIP, position 1 stays locked and a popup with text containing
        // "Unlock" shows. No unlock reaches the server.
        AuthorTestSupport.giveCoins(0)
        val page = host.start(playerIntent(position = 1))
        host.run(seconds = 1)
        val list = page.findViewById<RecyclerView>(R.id.list)
        val shown = list.findViewHolderForAdapterPosition(1) as PlayItemHolder
        assertEquals(View.VISIBLE, shown.lock.visibility)
        assertTrue(PayTestSupport.texts(PayTestSupport.popup()?.contentView).any { it.contains("Unlock") })
        assertTrue(AuthorArea.unlocksOf(AuthorTestSupport.device).isEmpty())
    }

    @Test
    fun withCoinsTheSheetsUnlockAllUnlocksHerOnceAndTheAppsCoinsFollow() {
        AuthorTestSupport.loadConfig()
        AuthorTestSupport.giveCoins(250)
        val page = host.start(playerIntent(position = 1))
        host.run(seconds = 1)
        AuthorTestSupport.unlockAllWithCoins(host, "g1002")
        val shown = page.findViewById<RecyclerView>(R.id.list).findViewHolderForAdapterPosition(1) as PlayItemHolder
        // Waits for both the lock to hide and the app's quotaUsed to reach 150, so the app's own
        // count is seen to follow the server's after the 100-coin unlock.
        assertTrue(host.waitUntil { shown.lock.visibility == View.GONE && CommonConfig.instance.quotaUsed == 150 })
        assertEquals(150, AuthorTestSupport.serverCoins())
    }
}
