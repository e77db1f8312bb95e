package lover.heart.date.sweet.sweetdate.party

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.config.SpUtils
import com.example.config.config.AppConfigKeys
import com.example.config.config.RoomModeKeys
import com.example.other.liveroom.LiveRoomActivity
import com.umeet.social.live.chat.R
import com.umeet.social.live.chat.host.AppHost
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.callback.IZegoEventHandler
import im.zego.zegoexpress.entity.ZegoUser
import lover.heart.date.sweet.sweetdate.navigation.LiveRoomRouter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class PartyListTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own AppHost, and tearDown
     * stops it.
     */
    private val host = AppHost()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = host.stop()

    /**
     * Looked up again on every call, so it always reads the list of whichever screen the host has
     * in front.
     */
    private fun list(): RecyclerView = host.current.findViewById(R.id.recommend_rv)

    @Test
    fun partyRoomsComePagedFromTheServerAndATapEntersTheRoom() {
        host.start(Intent(app, PartyActivity::class.java))
        // The adapter may not be set yet, so a missing adapter counts as zero rows until the first
        // page arrives.
        assertTrue(host.waitUntil { (list().adapter?.itemCount ?: 0) == 10 })
        // Gives layout a second so row 0 has a bound view holder; otherwise
        // findViewHolderForAdapterPosition returns null and the !! fails.
        host.run(seconds = 1)
        val first = list().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Dance night", first.findViewById<TextView>(R.id.title_tv).text.toString())
        assertEquals("3 people", first.findViewById<TextView>(R.id.people_num_tv).text.toString())

        // scrolling down to the end of the first page appends the second page
        list().smoothScrollToPosition(9)
        // The second page adds three rooms: 10 + 3 = 13.
        assertTrue(host.waitUntil { list().adapter?.itemCount == 13 })

        // Row 0 was scrolled off, so it is brought back and laid out for a second before it is
        // clicked.
        list().scrollToPosition(0)
        host.run(seconds = 1)
        list().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Reads the intent the click asked for without starting the live room.
        val started = shadowOf(app).nextStartedActivity
        assertEquals("com.example.other.liveroom.LiveRoomActivity", started.component?.className)
        // The first row is room 3001, whose streamer udid is u-p3001.
        assertEquals(3001, started.getIntExtra(LiveRoomRouter.KEY_ROOM_ID, 0))
        assertEquals(RoomModeKeys.multRoom, started.getStringExtra(LiveRoomRouter.KEY_ROOM_TYPE))
        assertEquals("u-p3001", started.getStringExtra(LiveRoomRouter.KEY_STREAMER_UDID))
    }

    @Test
    fun aStreamerLeftOutOfTheListStaysOutOfItsLaterPages() {
        // Hides streamer u-p3012, one of the second page's three rooms, so that page adds only
        // two: 10 + 2 = 12.
        SpUtils.getInstances().putList(AppConfigKeys.ApiConfig.getDataSourceKey(), listOf("u-p3012"), true)
        try {
            host.start(Intent(app, PartyActivity::class.java))
            assertTrue(host.waitUntil { (list().adapter?.itemCount ?: 0) == 10 })
            host.run(seconds = 1)
            list().smoothScrollToPosition(9)
            assertTrue(host.waitUntil { list().adapter?.itemCount == 12 })
        } finally {
            // Clears the list even when an assertion fails, so later tests see every room.
            SpUtils.getInstances().putList<String>(AppConfigKeys.ApiConfig.getDataSourceKey(), emptyList(), true)
        }
    }

    @Test
    fun comingBackWhileTheNextPageLoadsShowsTheFirstPageAgain() {
        host.start(Intent(app, PartyActivity::class.java))
        assertTrue(host.waitUntil { (list().adapter?.itemCount ?: 0) == 10 })
        host.run(seconds = 1)
        val refresh = host.current.findViewById<SwipeRefreshLayout>(R.id.recommend_refresh)
        // the server holds the next page while the user leaves the screen and comes back
        synchronized(StandInServer.state) {
            list().smoothScrollToPosition(9)
            // The refresh spinner shows that the next-page request has gone out.
            assertTrue(host.waitUntil { refresh.isRefreshing })
            host.shown.last().pause().resume()
        }
        // Once the lock is released, the pending load completes and the spinner stops.
        assertTrue(host.waitUntil { !refresh.isRefreshing })
        host.run(seconds = 1)
        // Only the first page remains after coming back, not 13 rows.
        assertEquals(10, list().adapter?.itemCount)
    }

    @Test
    fun aPartyRoomOfTheListIsEnteredAndPlaysItsStreamersStream() {
        // the streamer: a second engine in the room, publishing the room's stream
        val streamer = ZegoExpressEngine(object : IZegoEventHandler() {})
        streamer.loginRoom("3002", ZegoUser("u-p3002"))
        streamer.startPublishingStream("live-3002")
        try {
            host.start(Intent(app, PartyActivity::class.java))
            assertTrue(host.waitUntil { (list().adapter?.itemCount ?: 0) == 10 })
            host.run(seconds = 1)
            list().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
            // host.run returns the screen in front after the click, which must be the live room.
            val room = host.run(seconds = 1) as LiveRoomActivity
            // enterLive turns non-null once the room's entry data has arrived.
            assertTrue(host.waitUntil { room.enterLive != null })
            host.run(seconds = 1)
            assertEquals("Karaoke", room.findViewById<TextView>(R.id.live_title_tv).text.toString())
            // The loading image is hidden once the streamer's stream plays.
            assertEquals(View.GONE, room.findViewById<View>(R.id.loading_iv).visibility)
        } finally {
            // Logs the streamer out even on failure, so its stream does not leak into other tests.
            streamer.logoutRoom()
        }
    }
}
