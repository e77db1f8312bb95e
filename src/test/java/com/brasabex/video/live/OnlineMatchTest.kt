/*
 * Drives the Call tab and the live match screen through AppHost against StandInServer, whose
 * shared state is read only while holding its lock. Each test either opens HomeActivity with
 * MatchTabFragment on top or starts LiveActivity directly with RoomShareData.getRoom(). It then
 * checks the result both on screen and in the server's match and chat areas. The match test plays
 * the girl's side with a second ZegoExpressEngine that joins the call's room. tearDown logs that
 * engine out before stopping the host.
 */
package com.brasabex.video.live

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.brasabex.video.live.live.ChatDetailPresenter
import com.brasabex.video.live.live.LiveActivity
import com.example.config.CommonConfig
import com.example.config.DeviceId
import com.example.config.config.RoomShareData
import com.example.other.author.AuthorTestSupport
import com.umeet.social.live.chat.host.AppHost
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.entity.ZegoUser
import lover.heart.date.sweet.sweetdate.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.ChatState
import standin.server.MatchArea
import standin.server.OnlineMatch
import standin.server.StandInServer

/** The home "Call" tab and the online match call, against the stand-in server and Zego stand-in. */
@RunWith(RobolectricTestRunner::class)
class OnlineMatchTest {
    private val host = AppHost()
    private val app = RuntimeEnvironment.getApplication()
    private var girlEngine: ZegoExpressEngine? = null

    /**
     * girlEngine is only set by the match test, so the safe call skips logout in the other tests,
     * while the host is stopped in all of them.
     */
    @After
    fun tearDown() {
        girlEngine?.logoutRoom()
        host.stop()
    }

    /**
     * Keeps only this device's matches; the other tests take last() or check for none against this
     * filtered list.
     */
    private fun matches(): List<OnlineMatch> = synchronized(StandInServer.state) {
        MatchArea.stateOf(StandInServer.state).matches.filter { it.device == DeviceId.deviceId }
    }

    /**
     * Reads the chat area, creating an empty one if none exists yet, then keeps the content of
     * messages whose fromId is this device; with no conversation for the girl the result is an
     * empty list rather than null.
     */
    private fun sentTexts(authorId: String): List<String> = synchronized(StandInServer.state) {
        val chat = StandInServer.state.areaState("chat") { ChatState(com.google.gson.JsonObject()) }
        chat.conversations[DeviceId.deviceId]?.get(authorId)?.messages
            ?.filter { it.get("fromId").asString == DeviceId.deviceId }?.map { it.get("content").asString } ?: emptyList()
    }

    /**
     * commitNow attaches the fragment at once, so requireView() works as soon as this returns;
     * HomeActivity stays underneath as the fragment's host.
     */
    private fun callTab(): MatchTabFragment {
        val home = host.start(Intent(app, HomeActivity::class.java)) as FragmentActivity
        val tab = MatchTabFragment.newInstance()
        home.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        host.run(seconds = 0)
        return tab
    }

    /**
     * Only the rows the RecyclerView has laid out as children are read, and each is assumed to be
     * a TextView; the zero-second run first lets pending adapter updates reach the list.
     */
    private fun chatLines(activity: LiveActivity): List<String> {
        val list = activity.findViewById<RecyclerView>(R.id.live_chat_list)
        host.run(seconds = 0)
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    /**
     * Tapping start shows the tab's popup, and tip3 in it leads to the camera permission request.
     * Only after the permission is granted does LiveActivity open, carrying a Room whose
     * genderFilter is "unlimited".
     */
    @Test
    fun callTabAsksForTheCameraThenOpensTheMatchWithTheRoomData() {
        val tab = callTab()
        tab.requireView().findViewById<View>(R.id.container_match_start).performClick()
        host.run(seconds = 0)
        assertTrue(tab.popup!!.isShowing())

        tab.popup!!.findViewById<View>(R.id.tip3).performClick()
        host.run(seconds = 0)
        host.answerPermissions(grant = true)
        assertTrue(host.waitUntil { host.current is LiveActivity })
        val data = host.current.intent.getSerializableExtra("data") as RoomShareData.Room
        assertEquals("unlimited", data.genderFilter)
    }

    @Test
    fun matchPlaysHerStreamChatsAndEndsWhenSheLeaves() {
        AuthorTestSupport.loadConfig() // as the app has it at start: the chat's look-back and prices
        val activity = host.start(Intent(app, LiveActivity::class.java).putExtra("data", RoomShareData.getRoom())) as LiveActivity
        assertTrue(host.waitUntil { activity.getVideoCall() != null })
        val match = matches().last()
        val call = activity.getVideoCall()!!
        assertEquals(match.girlId, call.girlId)

        // Her side: a second engine joins the call's room and publishes her stream.
        girlEngine = ZegoExpressEngine(null).apply {
            loginRoom(match.roomId, ZegoUser(match.girlId))
            startPublishingStream(call.roomInfo.hisStreamId)
        }
        // callActive turns true only once her published stream reaches the app; that is why her
        // engine must log in and publish first.
        assertTrue(host.waitUntil { activity.callActive })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.live_layout).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.live_stream_camera).visibility)
        assertEquals(call.nickname, activity.findViewById<TextView>(R.id.live_name).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.isFree).visibility)

        // A free message: stored on the server and shown; her answer comes with the next poll.
        val presenter = activity.presenter as ChatDetailPresenter
        // Sending waits until the presenter knows of a free message, so the first text is taken as
        // free.
        assertTrue(host.waitUntil { presenter.getRemainingFreeMsgs() > 0 })
        // Her current line count is the baseline, so her answer is detected as one line more than
        // this, whatever the list already held.
        val hers = chatLines(activity).count { it.startsWith(call.nickname + ":") }
        activity.findViewById<EditText>(R.id.edit_fake).setText("hello")
        activity.findViewById<View>(R.id.live_send).performClick()
        assertTrue(host.waitUntil { sentTexts(match.girlId).any { it.contains("hello") } })
        assertTrue(chatLines(activity).contains("Me: hello"))
        // Her answer arrives only with a later poll, hence the longer ten-second wait.
        assertTrue(host.waitUntil(10) { chatLines(activity).count { it.startsWith(call.nickname + ":") } > hers })

        // Past the free messages a text takes coinsPerChat (10) once; WhatsApp takes 50 and the app's count follows the server.
        AuthorTestSupport.giveCoins(100)
        for (text in listOf("free two", "free three", "paid one")) {
            Thread.sleep(1001) // the send button takes one tap a second
            activity.findViewById<EditText>(R.id.edit_fake).setText(text)
            activity.findViewById<View>(R.id.live_send).performClick()
            assertTrue(host.waitUntil { sentTexts(match.girlId).any { it.contains(text) } })
        }
        // Worked through: 100 coins given; "free two" and "free three" are still free; "paid one"
        // costs 10, so 100 - 10 = 90.
        assertTrue(host.waitUntil { CommonConfig.instance.quotaUsed == 90 })
        // Two seconds let the balance reach the server before its count is compared with the
        // app's.
        host.run(seconds = 2)
        assertEquals(90, AuthorTestSupport.serverCoins())
        activity.findViewById<View>(R.id.whatsapp).performClick()
        assertTrue(host.waitUntil { activity.findViewById<TextView>(R.id.whatsapp_info).text.isNotEmpty() })
        // WhatsApp costs 50, so 90 - 50 = 40, the same on the app and on the server.
        assertTrue(host.waitUntil { CommonConfig.instance.quotaUsed == 40 })
        assertEquals(40, AuthorTestSupport.serverCoins())

        // She leaves: the call ends.
        girlEngine!!.stopPublishingStream()
        // When she stops publishing, the activity finishes by itself; no tap is needed.
        assertTrue(host.waitUntil { activity.isFinishing })
    }

    @Test
    fun matchIsRefusedWhenTheFreeMatchesAreGoneWithoutVip() {
        val tab = callTab()
        synchronized(StandInServer.state) {
            MatchArea.stateOf(StandInServer.state).freeUsed[DeviceId.deviceId] = 3
        }
        val activity = host.start(Intent(app, LiveActivity::class.java).putExtra("data", RoomShareData.getRoom()))
        assertTrue(host.waitUntil { activity.isFinishing })
        assertTrue(matches().isEmpty())
        val popup = shadowOf(app).latestPopupWindow as PopupWindow
        assertTrue(popup.isShowing)
        assertTrue(popup.contentView.findViewById<View>(com.example.match.R.id.go_to_chat) != null)
        assertTrue(tab.isAdded)
    }
}
