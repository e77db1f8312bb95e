/*
 * Tests the live room against the server and a second ZegoExpressEngine that plays the streamer.
 * That engine joins the same room, publishes its stream, and records each broadcast it receives in
 * heard, so tests can see what the user's room sends and push messages into it. setUp spins the
 * main looper until the remote config is ready, because the gift lists come with it. Rooms are
 * opened through LiveRoomRouter, and each test waits for enterLive. broadcast sends an
 * IMCommonModel serialized by GsonProvider. state() reads the server state for the CallArea and
 * LiveArea checks.
 */
package com.example.other.liveroom

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.example.config.CommonConfig
import com.example.config.DeviceId
import com.example.config.model.Girl
import com.example.config.model.IMCommonModel
import com.example.config.model.liveroom.IMLiveRoomData
import com.example.config.model.liveroom.LiveRecommendItem
import com.example.config.model.liveroom.RoomInfo
import com.example.config.model.liveroom.TextMessage
import com.example.config.model.liveroom.UserInfo
import com.example.config.net.GsonProvider
import com.example.other.R
import com.google.gson.JsonObject
import com.hwangjr.rxbus.RxBus
import com.umeet.social.live.chat.host.AppHost
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.callback.IZegoEventHandler
import im.zego.zegoexpress.entity.ZegoBroadcastMessageInfo
import im.zego.zegoexpress.entity.ZegoUser
import lover.heart.date.sweet.sweetdate.navigation.LiveRoomRouter
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.server.CallArea
import standin.server.LiveArea
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class LiveRoomTest {
    private val host = AppHost()
    /** The streamer: a second engine in the same room, publishing the room's stream. */
    private val heard = ArrayList<String>()
    /**
     * Created with each test instance; its handler appends each received broadcast's message to
     * heard.
     */
    private val streamer = ZegoExpressEngine(object : IZegoEventHandler() {
        override fun onIMRecvBroadcastMessage(roomID: String?, messageList: ArrayList<ZegoBroadcastMessageInfo>?) {
            messageList?.forEach { heard.add(it.message) }
        }
    })

    @Before
    fun setUp() {
        // the gift lists come with the remote config, which the app fetches at its start
        CommonConfig.instance.fetchRemoteConfig()
        // Polls for up to five seconds, sleeping 20 ms and idling the main looper each round so
        // callbacks queued there can run and make the config ready.
        val end = System.currentTimeMillis() + 5000
        while (!CommonConfig.instance.isReady() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
        }
        // A config that never became ready fails here, before any test body runs.
        assertTrue(CommonConfig.instance.isReady())
    }

    @After
    fun tearDown() {
        // The streamer leaves its room before the host stops.
        streamer.logoutRoom()
        host.stop()
    }

    /**
     * The server's state field is private, so it is read by reflection and cast to ServerState.
     */
    private fun state() = StandInServer.javaClass.getDeclaredField("state").let { it.isAccessible = true; it.get(StandInServer) as standin.server.ServerState }

    /** Opens a live girl's room as the recommend list does and waits until the room is entered. */
    private fun openRoom(udid: String, roomId: String, stream: String): LiveRoomActivity {
        // The streamer logs in and publishes before the user opens the room, so the stream is
        // already live on entry.
        streamer.loginRoom(roomId, ZegoUser(udid))
        streamer.startPublishingStream(stream)
        // A Girl with udid set and living true is passed as the recommend list would pass it; the
        // router starts the room activity from the application.
        LiveRoomRouter.openLiveRoom(Girl(udid, "").apply { this.udid = udid; living = true }, RuntimeEnvironment.getApplication(), "recommend")
        // The value host.run returns is cast to the room activity the router just started.
        val room = host.run(seconds = 1) as LiveRoomActivity
        // Waits for enterLive to be set, then gives the room a second to bind what entering
        // returned.
        assertTrue(host.waitUntil { room.enterLive != null })
        host.run(seconds = 1)
        return room
    }

    private fun text(room: LiveRoomActivity, id: Int) = room.findViewById<TextView>(id).text.toString()

    private fun lines(list: RecyclerView): List<String> {
        // Exact 1080 by 1920 specs make the list lay out its rows before they are walked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        val out = ArrayList<String>()
        fun walk(v: View) {
            // Collects visible TextViews in tree order; unlike lines2, it skips hidden ones.
            if (v is TextView && v.visibility == View.VISIBLE) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(list)
        return out
    }

    private fun broadcast(roomId: String, type: String, data: IMLiveRoomData) {
        // The payload is the JSON of IMCommonModel holding the type and data, and the one-second
        // run lets the room handle it.
        streamer.sendBroadcastMessage(roomId, GsonProvider.getGson().toJson(IMCommonModel(type, data)), null)
        host.run(seconds = 1)
    }

    @Test
    fun openingARoomShowsItsNameHeatAndAudienceAndPlaysTheStreamer() {
        // Room 101 is hosted by u-g1002 and publishes the stream live-101.
        val room = openRoom("u-g1002", "101", "live-101")
        assertEquals("Anna's evening live", text(room, R.id.live_title_tv))
        assertEquals("1200", text(room, R.id.live_like))
        assertEquals("3", text(room, R.id.audience_more))
        assertEquals(View.VISIBLE, room.findViewById<View>(R.id.play_layout).visibility)
        assertEquals(View.GONE, room.findViewById<View>(R.id.loading_iv).visibility)
        // Entering must have added this device to room 101's audience on the server.
        assertTrue(LiveArea.stateOf(state()).rooms.first { it.roomId == 101 }.audience.containsKey(DeviceId.deviceId))
    }

    @Test
    fun theUsersTextGoesToTheRoomAndOthersMessagesAndEntersShow() {
        val room = openRoom("u-g1002", "101", "live-101")
        room.findViewById<EditText>(R.id.live_msg_et).setText("hello Anna")
        room.findViewById<View>(R.id.live_send_tv).performClick()
        // The streamer hearing the text shows the user's message went out as a room broadcast.
        assertTrue(host.waitUntil { heard.any { it.contains("hello Anna") } })
        val list = room.findViewById<RecyclerView>(R.id.chat_list)
        assertTrue(lines(list).any { it.endsWith("hello Anna") })
        // The server also keeps the message among room 101's messages.
        assertTrue(LiveArea.stateOf(state()).rooms.first { it.roomId == 101 }.messages.any { it.toString().contains("hello Anna") })

        broadcast("101", "liveMessage", IMLiveRoomData().apply {
            messageType = "text"
            textMessage = TextMessage().apply { text = "welcome all" }
            senderInfo = UserInfo().apply { udid = "u-g1002"; nickname = "Anna"; showType = "Host"; vip = true }
        })
        // A host's text line reads as the sender's nickname, a colon, then the text.
        assertTrue(lines(list).any { it.contains("Anna: welcome all") })
        broadcast("101", "userEnterLive", IMLiveRoomData().apply {
            liveUserInfo = UserInfo().apply { udid = "v-9"; nickname = "Tom"; buyUser = false }
            liveUserNum = 4
        })
        // liveUserNum replaces the audience count, which goes from 3 to 4, and the entrant's name
        // gets its own line.
        assertEquals("4", text(room, R.id.audience_more))
        assertTrue(lines(list).contains("Tom"))
    }

    @Test
    fun aGiftTakesTheCoinsAndRaisesTheHeatAndABuyersEnterPlaysTheEffect() {
        val room = openRoom("u-g1002", "101", "live-101")
        room.findViewById<View>(R.id.live_gift_iv).performClick()
        host.run(seconds = 1)
        val gifts = room.findViewById<RecyclerView>(R.id.gift_list)
        // Called only to lay out the gift list, so getChildAt finds the rows.
        lines(gifts)
        gifts.getChildAt(0).performClick()   // Rose, 10 coins
        // Heat rises by the gift's 10 from 1200 to 1210, and the server balance falls from 100 to
        // 90.
        assertTrue(host.waitUntil { text(room, R.id.live_like) == "1210" })
        assertEquals(90, CallArea.coinsOf(state(), DeviceId.deviceId))
        // The app's own coin count must catch up with the server's 90.
        assertTrue(host.waitUntil { CommonConfig.instance.quotaUsed == 90 })
        assertTrue(text(room, R.id.gift_popup_tv).contains("Rose x1"))
        // The gift also went out as a room broadcast.
        assertTrue(heard.any { it.contains("Rose") })

        broadcast("101", "userEnterLive", IMLiveRoomData().apply {
            liveUserInfo = UserInfo().apply {
                udid = "v-10"; nickname = "Rich"; buyUser = true; showEnterEffect = true
                // The avatar is an android.resource URI for a bundled drawable, so it loads from
                // the app's own resources.
                avatar = "android.resource://${room.packageName}/${R.drawable.default_icon_round}"
            }
            liveUserNum = 4
        })
        // the enter effect was played on the room's effect view
        assertTrue(host.waitUntil { room.findViewById<com.opensource.svgaplayer.SVGAImageView>(R.id.enter_effect).drawable is com.opensource.svgaplayer.SVGADrawable })
        assertTrue(room.findViewById<com.opensource.svgaplayer.SVGAImageView>(R.id.enter_effect).drawable is com.opensource.svgaplayer.SVGADrawable)
    }

    @Test
    fun aGiftWithTooFewCoinsOpensTheBuyPopupAndTakesNothing() {
        val room = openRoom("u-g1002", "101", "live-101")
        room.findViewById<View>(R.id.live_gift_iv).performClick()
        host.run(seconds = 1)
        val gifts = room.findViewById<RecyclerView>(R.id.gift_list)
        lines(gifts)
        gifts.getChildAt(2).performClick()   // Yacht, 999 coins
        // The buy popup is the latest PopupWindow still showing. The balance stays at 100 and the
        // heat at 1200.
        assertTrue(host.waitUntil { popup() != null })
        assertEquals(100, CallArea.coinsOf(state(), DeviceId.deviceId))
        assertEquals("1200", text(room, R.id.live_like))
    }

    @Test
    fun partySeatsAFreeJoinWithItsTimerAFailedJoinAndTheConnection() {
        // Party room 201 is published under u-g1003 before the user enters.
        streamer.loginRoom("201", ZegoUser("u-g1003"))
        streamer.startPublishingStream("live-201")
        // The item carries room id 201 and type multRoom; its other fields are empty strings.
        val item = LiveRecommendItem().apply { roomInfo = RoomInfo("", "", "", 201, "multRoom") }
        LiveRoomRouter.enterRoom(item, RuntimeEnvironment.getApplication(), "party")
        val room = host.run(seconds = 1) as LiveRoomActivity
        assertTrue(host.waitUntil { room.enterLive != null })
        host.run(seconds = 1)
        assertEquals("Friday party", text(room, R.id.live_title_tv))
        val seats = room.findViewById<RecyclerView>(R.id.mult_join_rv)
        // The party room has four seats.
        assertEquals(4, seats.adapter!!.itemCount)
        lines(seats)
        seats.getChildAt(0).performClick()
        // The seat timer starts at 00:20, so the check accepts 00:20 or any 00:1x reading while it
        // counts down.
        assertTrue(host.waitUntil { lines(seats).let { it.contains("Me") && it.any { t -> t.startsWith("00:1") || t == "00:20" } } })
        assertTrue(lines2(popup()!!.contentView).any { it.contains("20s free seconds") })
        // Twenty-two seconds runs past the 20 free seconds, so the end notice must replace the
        // free-time popup.
        host.run(seconds = 22)
        assertTrue(lines2(popup()!!.contentView).any { it.contains("free party enjoy time ends") })

        // Five coins is below the 30 a seat costs, so the second seat asks for coins instead of
        // joining.
        CallArea.setCoins(state(), DeviceId.deviceId, 5)
        seats.getChildAt(1).performClick()
        assertTrue(host.waitUntil { lines2(popup()!!.contentView).any { it.contains("costs 30 coins") } })
        // with the coins the seat is paid, and the app's count follows the server's
        CallArea.setCoins(state(), DeviceId.deviceId, 100)
        seats.getChildAt(2).performClick()
        // A hundred coins minus the 30 paid for the third seat leaves 70, both on the server and
        // in the app's count.
        assertTrue(host.waitUntil { CommonConfig.instance.quotaUsed == 70 && CallArea.coinsOf(state(), DeviceId.deviceId) == 70 })

        // Coins are reset to 100 before the mike button asks to connect.
        CallArea.setCoins(state(), DeviceId.deviceId, 100)
        room.findViewById<View>(R.id.mike_iv).performClick()
        assertTrue(host.waitUntil { room.findViewById<View>(R.id.connect_status_tv).visibility == View.VISIBLE })
        assertEquals(View.VISIBLE, room.findViewById<View>(R.id.live_user_camera_fl).visibility)
        // the granted connection goes on with a stream the streamer publishes
        assertTrue(host.waitUntil { room.findViewById<View>(R.id.loading_iv).visibility == View.GONE })
    }

    /**
     * Returns the latest popup window from the application shadow, or null when it is not showing.
     */
    private fun popup(): android.widget.PopupWindow? =
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }

    /**
     * Unlike lines, this keeps hidden TextViews and lays nothing out, which suits a popup's
     * content view.
     */
    private fun lines2(v: View): List<String> {
        val out = ArrayList<String>()
        fun walk(x: View) {
            if (x is TextView) out.add(x.text.toString())
            if (x is ViewGroup) for (i in 0 until x.childCount) walk(x.getChildAt(i))
        }
        walk(v)
        return out
    }

    @Test
    fun theLiveEndShowsRecommendedGirlsAndTheNextLiveStartOpensHerRoom() {
        val room = openRoom("u-g1002", "101", "live-101")
        // liveEnd carries empty data, and the room must switch to its end layout listing
        // recommended girls.
        broadcast("101", "liveEnd", IMLiveRoomData())
        assertTrue(host.waitUntil { room.findViewById<View>(R.id.live_end_layout).visibility == View.VISIBLE })
        val girls = room.findViewById<RecyclerView>(R.id.live_end_rv)
        assertTrue(host.waitUntil { lines(girls).contains("Maria") })
        // a new live start takes the user to the recommended room
        broadcast("101", "liveStart", IMLiveRoomData())
        // Friday party is room 201's title, so the user has been moved into that room.
        assertTrue(host.waitUntil { text(room, R.id.live_title_tv) == "Friday party" })
        assertEquals(View.GONE, room.findViewById<View>(R.id.live_end_layout).visibility)
    }

    @Test
    fun theAudienceListShowsAllAndPaidUsersAndClosesOnItsBusPost() {
        val room = openRoom("u-g1002", "101", "live-101")
        // Tapping the audience count opens the dialog under the tag audience.
        room.findViewById<View>(R.id.audience_more).performClick()
        host.run(seconds = 1)
        val dialog = room.supportFragmentManager.findFragmentByTag("audience") as DialogFragment
        val pager = dialog.requireView().findViewById<androidx.viewpager.widget.ViewPager>(R.id.audience_pager)
        // the room has paid users, so their tab comes first
        val paid = lines(dialog.requireView().findViewById<RecyclerView>(R.id.common_list))
        // Only paid users are on the first tab, so a non-paying member is absent there.
        assertTrue(paid.contains("Leo") && !paid.contains("Sam"))
        pager.currentItem = 1
        host.run(seconds = 1)
        // The second page's fragment is taken from the adapter and refreshed directly. It must
        // then list paid users, other members and names starting with Guest.
        val all = (pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(1) as com.brasabex.video.live.audience.AudienceListFragment
        all.onRefresh()
        assertTrue(host.waitUntil {
            lines(all.requireView().findViewById(R.id.common_list)).let { it.containsAll(listOf("Leo", "Sam")) && it.any { n -> n.startsWith("Guest") } }
        })
        // After this post and a one-second run, the tag must no longer resolve to a fragment.
        RxBus.get().post("ClOSE_AUDIENCE_DISALOG", "")
        host.run(seconds = 1)
        assertTrue(room.supportFragmentManager.findFragmentByTag("audience") == null)
    }

    @Test
    fun theGiftHistoryListsTheRoomsGiftsFromTheServer() {
        val room = openRoom("u-g1002", "101", "live-101")
        room.findViewById<View>(R.id.live_gift_history_iv).performClick()
        host.run(seconds = 1)
        val dialog = room.supportFragmentManager.findFragmentByTag("gifts") as DialogFragment
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.rv_live_room_gift_history)
        // The history is loaded from the server, and a known sender's name showing means it has
        // arrived.
        assertTrue(host.waitUntil { lines(list).contains("Leo") })

        // a sender's chat icon opens the private chat with him over the room; back closes it
        list.getChildAt(0).findViewById<View>(R.id.iv_chat).performClick()
        host.run(seconds = 1)
        // The private chat is a ChatFragment placed in private_msg_detail_fl over the room, titled
        // with the sender's name.
        val chat = room.supportFragmentManager.findFragmentById(R.id.private_msg_detail_fl)
        assertTrue(chat is com.example.other.chat.detail.ChatFragment)
        assertEquals("Leo", chat!!.requireView().findViewById<TextView>(R.id.title_top).text.toString())
        // Back removes the chat fragment first and leaves the room open.
        room.onBackPressed()
        host.run(seconds = 1)
        assertEquals(null, room.supportFragmentManager.findFragmentById(R.id.private_msg_detail_fl))
        assertFalse(room.isFinishing)
    }

    @Test
    fun buyingFromTheRoomFailsWithTheUnpaidBillingAndKeepsTheCameraOff() {
        val room = openRoom("u-g1002", "101", "live-101")
        // The buy button opens a popup whose texts include VIP, while the user's camera view stays
        // gone.
        room.findViewById<View>(R.id.live_buy_iv).performClick()
        assertTrue(host.waitUntil { popup() != null })
        assertTrue(lines2(popup()!!.contentView).contains("VIP"))
        assertEquals(View.GONE, room.findViewById<View>(R.id.live_user_camera).visibility)
    }
}
