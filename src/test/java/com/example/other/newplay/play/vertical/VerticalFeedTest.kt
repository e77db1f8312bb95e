/*
 * Drives the app under Robolectric from a card in the meet tab's recommend list into the vertical
 * video feed, then through the actions on a feed page. The test opens the tab through the host and
 * waits for the recommend adapter to load. It lays out the list so the view holders exist, then
 * clicks a card and starts the feed screen from the next started intent. It then checks that
 * playback survives a pause and resume, that scrolling moves the playing position, and that each
 * page button leads to the expected screen or popup. Each later step reuses the fragment and
 * holders found earlier.
 */
package com.example.other.newplay.play.vertical

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.coin.PayTestSupport
import com.example.config.model.Girl
import com.example.other.R
import com.example.other.author.AuthorDetailActivity
import com.example.other.play.PlayVideoNewActivity
import com.hwangjr.rxbus.RxBus
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import com.umeet.social.live.chat.host.AppHost
import lover.heart.date.sweet.sweetdate.meet.MeetTestSupport.layOut
import lover.heart.date.sweet.sweetdate.meet.MeetTestSupport.nextScreen
import lover.heart.date.sweet.sweetdate.meet.MeetTestSupport.openTab
import lover.heart.date.sweet.sweetdate.meet.recommend.HotRecommendFragment
import lover.heart.date.sweet.sweetdate.meet.recommend.RecommendAdapter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VerticalFeedTest {
    /**
     * One host serves the whole test and is stopped in tearDown.
     */
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    @Test
    fun aCardOpensTheFeedWhereEachGirlsVideoPlaysInTurn() {
        val meet = host.openTab(HotRecommendFragment.newInstance())
        val cards = meet.findViewById<RecyclerView>(com.umeet.social.live.chat.R.id.recommend_rv)
        // waitUntil returns false when it times out, so the assertion fails if the list never
        // reaches 11 items.
        assertTrue(host.waitUntil { (cards.adapter as RecommendAdapter).data.size == 11 })
        // findViewHolderForAdapterPosition returns null for rows that have not been laid out, so
        // layout must come before the click.
        layOut(cards)
        // Daisy's card comes after the party banner, which the feed leaves out
        cards.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        val feed = host.start(nextScreen()!!) as PlayVerticalActivity
        val fragment = feed.supportFragmentManager.findFragmentById(R.id.container) as PlayVerticalFragment
        val pages = feed.findViewById<RecyclerView>(R.id.list)

        // Card position 3 less the one banner gives feed position 2.
        assertTrue(host.waitUntil { fragment.getPlayingPosition() == 2 })
        val daisy = pages.findViewHolderForAdapterPosition(2) as VideoViewHolder
        assertEquals("Daisy", daisy.author.text.toString())
        assertEquals(4.5f, daisy.rating.rating)
        assertEquals("http://127.0.0.1/video/m2003.mp4", daisy.playerView.url)
        assertTrue(host.waitUntil { daisy.playerView.currentState == GSYBaseVideoPlayer.CURRENT_STATE_PLAYING })
        // another screen covers the feed for a while: back in the feed, her video plays on
        host.shown.single { it.get() === feed }.pause().resume()
        // The state is polled again rather than read once, because playback resumes on the app's
        // own schedule.
        assertTrue(host.waitUntil { daisy.playerView.currentState == GSYBaseVideoPlayer.CURRENT_STATE_PLAYING })

        // a swipe up plays the next girl
        pages.smoothScrollToPosition(3)
        // smoothScrollToPosition animates, so the playing position is polled.
        assertTrue(host.waitUntil { fragment.getPlayingPosition() == 3 })
        val elena = pages.findViewHolderForAdapterPosition(3) as VideoViewHolder
        assertEquals("Elena", elena.author.text.toString())

        elena.toCall.performClick()
        // The intent is only inspected here, not started.
        val call = nextScreen()!!
        assertEquals(PlayVideoNewActivity::class.java.name, call.component!!.className)
        assertEquals("Elena", (call.getSerializableExtra(PlayVideoNewActivity.ARG_EXTRA_DATA) as Girl).nickname)
        assertTrue(call.getBooleanExtra(PlayVideoNewActivity.activityTag, false))
        elena.icon.performClick()
        assertEquals(AuthorDetailActivity::class.java.name, nextScreen()!!.component!!.className)

        // the bus tells of coins run out during the feed
        RxBus.get().post("COIN_OUT_POP", "coinsPerVideoCall")
        // Running the host for a second lets the bus event reach its subscriber before the popup
        // is checked.
        host.run(seconds = 1)
        assertTrue(PayTestSupport.popup() != null)

        // her chat opens with her
        elena.toChat.performClick()
        // This intent is started, unlike the earlier ones, so that its views can be read.
        val chat = host.start(nextScreen()!!)
        assertFalse(chat.isFinishing)
        assertEquals("Elena", chat.findViewById<TextView>(R.id.title_top).text.toString())
    }
}
