package com.example.other.play

import android.Manifest
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.DeviceId
import com.example.config.model.Girl
import com.example.other.R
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
import standin.server.CallArea
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class VideoCallTest {
    private val host = AppHost()

    /** The other side's engines, which leave their rooms at the end (the stand-in's rooms outlive a test). */
    private val others = ArrayList<im.zego.zegoexpress.ZegoExpressEngine>()

    @After
    fun tearDown() {
        others.forEach { it.logoutRoom() }
        host.stop()
    }

    private fun anna() = Girl("g1002", "Anna").apply {
        udid = "u-g1002"
        age = 22
        locale = "BR"
        gender = "female"
    }

    /** The intent the incoming-call popup builds when the user accepts (CallNotifier). */
    private fun acceptIntent(girl: Girl) = Intent(RuntimeEnvironment.getApplication(), PlayVideoNewActivity::class.java).apply {
        putExtra(PlayVideoNewActivity.ARG_EXTRA_DATA, girl)
        putExtra(PlayVideoNewActivity.ARG_EXTRA_INFO, -1)
        putExtra(PlayVideoNewActivity.AUTHOR_EXTRA, "videoCallGirl")
        putExtra(PlayVideoNewActivity.AUTHOR_TYPE, "mock")
        putExtra(PlayVideoNewActivity.AUTHOR_GENDER, "female")
        putExtra(PlayVideoNewActivity.AUTHOR_ID_STR, girl.authorId)
        putExtra(PlayVideoNewActivity.PAGE_URL, "pop_up")
        putExtra(PlayVideoNewActivity.AUTHOR_UDID, girl.udid)
        putExtra("tanchuang", true)
    }

    private fun grantCallPermissions() =
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)

    private fun callsOfThisDevice() = CallArea.stateOf(StandInServer.state).calls.values.filter { it.device == DeviceId.deviceId }

    @Test
    fun acceptedCallShowsHerAndGetsAPaidLiveCallFromTheServer() {
        grantCallPermissions()
        val call = host.start(acceptIntent(anna()))
        // the connecting screen with her name while the server is asked
        assertEquals("Anna", call.findViewById<TextView>(R.id.name).text.toString())
        assertTrue(host.waitUntil { callsOfThisDevice().isNotEmpty() })
        val record = callsOfThisDevice().single()
        assertEquals("g1002", record.girlId)
        assertEquals("payZego", record.type)
        assertEquals(60, record.coinsPerMin)
        // while she does not answer, the cancel button shows after six seconds and ends the call
        val cancel = call.findViewById<View>(R.id.cancel_connecting)
        assertEquals(View.GONE, cancel.visibility)
        host.run(seconds = 7)
        assertEquals(View.VISIBLE, cancel.visibility)
        cancel.performClick()
        host.run(seconds = 1)
        assertTrue(call.isFinishing)
    }

    /** Her side of a live call: a second engine that joins the call's room and publishes her stream. */
    private fun girlJoins(record: standin.server.CallRecord): im.zego.zegoexpress.ZegoExpressEngine {
        val n = record.callId.removePrefix("c")
        return im.zego.zegoexpress.ZegoExpressEngine(null).also { others.add(it) }.apply {
            loginRoom("room_$n", im.zego.zegoexpress.entity.ZegoUser(record.girlId, record.girlId))
            startPublishingStream("girl_${record.girlId}_$n")
        }
    }

    /** A paid call with Anna that she has answered, the user holding [coins]; her engine is returned too. */
    private fun answeredCall(coins: Int): Triple<PlayVideoNewActivity, standin.server.CallRecord, im.zego.zegoexpress.ZegoExpressEngine> {
        grantCallPermissions()
        CallArea.setCoins(StandInServer.state, DeviceId.deviceId, coins)
        val call = host.start(acceptIntent(anna())) as PlayVideoNewActivity
        assertTrue(host.waitUntil { callsOfThisDevice().isNotEmpty() })
        val record = callsOfThisDevice().single()
        val her = girlJoins(record)
        host.run(seconds = 3)
        return Triple(call, record, her)
    }

    /** The remote config (gift list, prices) as the app loads it at start. */
    private fun appStarted() {
        host.launch()
        assertTrue(host.waitUntil { com.example.config.CommonConfig.instance.isReady() })
    }

    /** Lays out [list] (e.g. inside a popup the host does not draw) so that its rows exist. */
    private fun rows(list: RecyclerView): List<View> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun texts(root: View) = views(root).filterIsInstance<TextView>().map { it.text.toString() }

    private fun latestPopup() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

    /** The windows on screen, bottom to top: the screens and each popup over them. */
    private fun windows(): List<View> = android.view.WindowManagerGlobal.getInstance().let { g -> g.viewRootNames.map { g.getRootView(it) } }

    private fun chatState() = StandInServer.state.areaState<standin.server.ChatState>("chat") { error("no chat yet") }

    private fun sentByMe() = chatState().conversations[DeviceId.deviceId]?.get("g1002")?.messages.orEmpty()
        .filter { it.get("fromId").asString == DeviceId.deviceId }

    @Test
    fun chatInTheCallShowsHerMessagesTranslatesThemOpensPhotosAndSendsFreeMessages() {
        val (call, record, her) = answeredCall(200)
        // her side tells the room that she wrote
        her.sendCustomCommand("room_" + record.callId.removePrefix("c"), """{"type":"message","data":{"anotherId":"g1002"}}""", null, null)
        val list = call.findViewById<RecyclerView>(R.id.chat_list)
        assertTrue(host.waitUntil { list.adapter!!.itemCount >= 2 })
        val text = rows(list).first { texts(it).contains("hola amigo") }
        text.findViewById<View>(R.id.translate).performClick()
        assertTrue(host.waitUntil { texts(list).contains("hello friend") })
        rows(list).first { it.findViewById<View>(R.id.img).visibility == View.VISIBLE }.findViewById<View>(R.id.img).performClick()
        host.run(seconds = 1)
        assertTrue(latestPopup()!!.isShowing)
        assertTrue(latestPopup()!!.contentView.findViewById<View>(R.id.img) != null)
        latestPopup()!!.dismiss()
        // a free message goes out and reaches her
        call.findViewById<EditText>(R.id.input_msg).setText("hi Anna")
        call.findViewById<View>(R.id.send).performClick()
        assertTrue(host.waitUntil { sentByMe().any { it.get("content").asString.contains("hi Anna") } })
        assertTrue(rows(list).flatMap { texts(it) }.contains("hi Anna"))
    }

    @Test
    fun chatBeyondTheFreeMessagesAsksForCoins() {
        com.example.config.CommonConfig.instance.chatInfo = null // as in a new process: no messages counted yet
        val (call, record, her) = answeredCall(200)
        her.sendCustomCommand("room_" + record.callId.removePrefix("c"), """{"type":"message","data":{"anotherId":"g1002"}}""", null, null)
        assertTrue(host.waitUntil { call.findViewById<RecyclerView>(R.id.chat_list).adapter!!.itemCount >= 2 })
        repeat(4) { i ->
            // the send button takes one tap a second; meanwhile the app runs (her command's fetch comes back)
            val next = System.currentTimeMillis() + 1100
            host.waitUntil { System.currentTimeMillis() >= next }
            call.findViewById<EditText>(R.id.input_msg).setText("message $i")
            call.findViewById<View>(R.id.send).performClick()
            host.waitUntil { sentByMe().size > i }
        }
        // the three free messages reached her; the fourth opened the buy sheet instead
        assertEquals(3, sentByMe().size)
        val sheet = call.getLoadingView()!!
        assertTrue(sheet.isShowing())
        assertTrue(texts(sheet.contentView!!).contains("Buy more coins or vip to chat with her~"))
    }

    @Test
    fun giftInTheCallIsPaidOnTheServerAndTooFewCoinsOpenTheBuyFlow() {
        appStarted()
        val (call, _, _) = answeredCall(200)
        call.findViewById<View>(R.id.gift_box).performClick()
        val panel = latestPopup()!!
        assertTrue(panel.isShowing)
        val gifts = rows(panel.contentView.findViewById(R.id.gift_list))
        gifts.first { texts(it).contains("Rose") }.performClick()
        assertTrue(host.waitUntil { CallArea.coinsOf(StandInServer.state, DeviceId.deviceId) == 190 })
        assertTrue(sentByMe().any { it.get("msgType").asString == "gift" })
        Thread.sleep(1100) // the gift button takes one tap a second
        // the yacht costs more than the 190 coins left: the buy sheet opens and nothing is sent
        call.findViewById<View>(R.id.gift_box).performClick()
        rows(latestPopup()!!.contentView.findViewById(R.id.gift_list)).first { texts(it).contains("Yacht") }.performClick()
        host.run(seconds = 1)
        assertTrue(texts(latestPopup()!!.contentView).contains("Buy more coins to unlock gift"))
        assertEquals(190, CallArea.coinsOf(StandInServer.state, DeviceId.deviceId))
        assertEquals(1, sentByMe().count { it.get("msgType").asString == "gift" })
    }

    @Test
    fun lotteryPrizeAcceptedInTheCallReachesTheServer() {
        appStarted()
        val (call, record, _) = answeredCall(1000)
        call.findViewById<View>(R.id.game_box).performClick()
        val wheel = call.findViewById<View>(R.id.lottery_game_fl)
        views(wheel).filterIsInstance<Button>().first { it.text == "Spin" }.performClick()
        views(wheel).filterIsInstance<Button>().first { it.text == "Accept" }.performClick()
        // a free prize is claimed; a gift prize is sent as her gift and the choice recorded
        val calls = CallArea.stateOf(StandInServer.state)
        assertTrue(host.waitUntil {
            calls.claimedPrizes.any { it.first == record.callId } || calls.lotteryChoices.any { it["callId"] == record.callId }
        })
    }

    @Test
    fun whatsappUnlockInTheCallReachesTheServer() {
        val (call, _, _) = answeredCall(200)
        // the server holds her number, so the unlock icon shows
        val icon = call.findViewById<View>(R.id.whatapp_need_coin)
        assertEquals(View.VISIBLE, icon.visibility)
        val coins = CallArea.coinsOf(StandInServer.state, DeviceId.deviceId)
        icon.performClick()
        host.run(seconds = 1)
        val sheet = call.getLoadingView()!!
        assertTrue(texts(sheet.contentView!!).contains("Buy more coins or vip to get her whatsapp~"))
        sheet.contentView!!.findViewById<View>(R.id.ok).performClick()
        assertTrue(host.waitUntil { chatState().whatsappUnlocks[DeviceId.deviceId]?.contains("g1002") == true })
        // her number shows, and the unlock is paid once although both chat/whatsapp and the call screen charge for it
        assertTrue(host.waitUntil { latestPopup()?.let { p -> p.isShowing && texts(p.contentView).contains("Whatsapp: +55 11 91234 5678") } == true })
        host.run(seconds = 1)
        assertEquals(coins - 50, CallArea.coinsOf(StandInServer.state, DeviceId.deviceId))
    }

    @Test
    fun followAndHideMyCameraInTheCall() {
        val (call, _, _) = answeredCall(200)
        val follow = call.findViewById<TextView>(R.id.blur_like)
        val follows = { (StandInServer.state.areaState("follow") { standin.server.FollowState() }).follows[DeviceId.deviceId].orEmpty() }
        follow.performClick()
        assertTrue(host.waitUntil { "g1002" in follows() && follow.text == "Followed" })
        Thread.sleep(1100) // the button takes one tap a second
        follow.performClick()
        assertTrue(host.waitUntil { "g1002" !in follows() && follow.text == "Follow" })
        // hiding the camera puts the blurred picture in place of the preview
        val hide = call.findViewById<CheckBox>(R.id.hide_camera)
        assertEquals(View.VISIBLE, hide.visibility)
        hide.performClick()
        assertEquals(View.INVISIBLE, call.findViewById<View>(R.id.live_user_camera).visibility)
        assertEquals(View.VISIBLE, call.findViewById<View>(R.id.hide_blur_iv).visibility)
    }

    @Test
    fun busyGirlOffersOthersToTry() {
        grantCallPermissions()
        CallArea.setCoins(StandInServer.state, DeviceId.deviceId, 200)
        val maria = Girl("g1003", "Maria").apply { udid = "u-g1003"; gender = "female" }
        host.start(acceptIntent(maria))
        assertTrue(host.waitUntil { latestPopup()?.contentView?.findViewById<View>(R.id.girls_layout) != null })
        val offer = latestPopup()!!
        assertTrue(offer.isShowing)
        assertTrue(texts(offer.contentView).contains("Maria is busy now, try another girl"))
        val girls = rows(offer.contentView.findViewById(R.id.girls_layout))
        girls.first { texts(it).contains("Anna") }.performClick()
        assertTrue(host.waitUntil { callsOfThisDevice().any { it.girlId == "g1002" } })
    }

    /** The server's [command], sent by its own engine into the user's room. */
    private fun serverSends(command: String) = im.zego.zegoexpress.ZegoExpressEngine().run {
        loginRoom(DeviceId.deviceId, im.zego.zegoexpress.entity.ZegoUser("server"))
        sendCustomCommand(DeviceId.deviceId, command, null, null)
        logoutRoom()
    }

    /** The banner showing [text] once the server's room [command] reaches the app (sent again until it shows). */
    private fun bannerAfter(command: String, text: String): View {
        // as in a new process: no banner shown yet (its 10 s window) and no likes seen, whatever earlier tests did
        com.example.other.CallNotifier::class.java.getDeclaredField("lastNotifyTime").apply { isAccessible = true }.setLong(null, 0L)
        com.example.other.CallNotifier.getGirlList().clear()
        host.launch()
        host.run(seconds = 1)
        // the banner slides over the top screen and away again: each view laid over a screen is kept
        val laid = ArrayList<View>()
        val watched = HashSet<android.app.Activity>()
        val keep = object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) { child?.let { laid.add(it) } }
            override fun onChildViewRemoved(parent: View?, child: View?) {}
        }
        // the notifier shows one banner in ten seconds, so the note comes again until a banner shows
        var sentAt = 0L
        assertTrue(host.waitUntil(seconds = 15) {
            com.example.config.App2.AppContext.getTopActivity()?.let { top ->
                if (watched.add(top)) (top.window.decorView as ViewGroup).setOnHierarchyChangeListener(keep)
            }
            if (System.currentTimeMillis() - sentAt > 2000) {
                sentAt = System.currentTimeMillis()
                serverSends(command)
            }
            laid.any { v -> texts(v).any { it.contains(text) } }
        })
        return laid.first { v -> texts(v).any { it.contains(text) } }
    }

    @Test
    fun newMessageFromTheServerShowsTheBannerThatOpensHerConversation() {
        val banner = bannerAfter("""{"type":"message","data":{"anotherId":"g1003"}}""", "hello my friend")
        assertTrue(texts(banner).containsAll(listOf("Maria", "hello my friend")))
        banner.performClick()
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(com.example.other.chat.detail.ChatDetailActivity::class.java.name, opened.component!!.className)
        assertEquals("g1003", opened.getStringExtra(com.example.other.chat.detail.ChatDetailActivity.getIdKey()))
    }

    @Test
    fun newLikeFromTheServerShowsTheLikeBanner() {
        val banner = bannerAfter("""{"type":"likeMe","data":{}}""", "She liked you")
        // the first of the server's likes (chat.json likesMe) that the app has not seen
        assertTrue(texts(banner).contains("Anna"))
    }

    @Test
    fun connectedPaidCallIsChargedEachMinute() {
        grantCallPermissions()
        CallArea.setCoins(StandInServer.state, DeviceId.deviceId, 200)
        host.start(acceptIntent(anna()))
        assertTrue(host.waitUntil { callsOfThisDevice().isNotEmpty() })
        girlJoins(callsOfThisDevice().single())
        host.run(seconds = 125)
        assertTrue(host.waitUntil { CallArea.stateOf(StandInServer.state).charges.size >= 2 })
        val charges = CallArea.stateOf(StandInServer.state).charges.filter { it.device == DeviceId.deviceId }
        assertEquals(listOf(60, 60), charges.map { it.coins })
        assertEquals("g1002", charges.first().authorId)
        assertEquals(80, CallArea.coinsOf(StandInServer.state, DeviceId.deviceId))
    }

    @Test
    fun coinsRunningOutInTheCallShowTheCoinsRunOutPopupWithTheCoinSkus() {
        answeredCall(100)
        // the first minute takes 60 of the 100 coins; the second finds too few
        host.run(seconds = 125)
        // its window is up (the chat sheet comes over its bottom 300 ms later), with the coin SKUs
        val popup = windows().single { texts(it).contains("Your coins ran out") }
        val skus = rows(popup.findViewById(R.id.list)).flatMap { texts(it) }
        assertTrue(skus.containsAll(listOf("100 Coins", "600 Coins", "1500 Coins")))
        popup.findViewById<View>(R.id.close).performClick()
        host.run(seconds = 1)
        assertTrue(windows().none { texts(it).contains("Your coins ran out") })
    }

    @Test
    fun backWhileConnectingAsksThenEndsTheAttempt() {
        grantCallPermissions()
        CallArea.setCoins(StandInServer.state, DeviceId.deviceId, 200)
        val call = host.start(acceptIntent(anna()))
        assertTrue(host.waitUntil { callsOfThisDevice().isNotEmpty() })
        // someone in the call's room hears who leaves it
        val left = ArrayList<String>()
        im.zego.zegoexpress.ZegoExpressEngine(object : im.zego.zegoexpress.callback.IZegoEventHandler() {
            override fun onRoomUserUpdate(roomID: String?, updateType: im.zego.zegoexpress.constants.ZegoUpdateType?, userList: ArrayList<im.zego.zegoexpress.entity.ZegoUser?>?) {
                if (updateType == im.zego.zegoexpress.constants.ZegoUpdateType.DELETE) userList?.forEach { left.add(it!!.userID) }
            }
        }).also { others.add(it) }.loginRoom("room_" + callsOfThisDevice().single().callId.removePrefix("c"), im.zego.zegoexpress.entity.ZegoUser("watcher"),
            im.zego.zegoexpress.entity.ZegoRoomConfig().apply { isUserStatusNotify = true })
        host.run(seconds = 1)
        call.onBackPressed()
        val confirm = latestPopup()!!
        assertTrue(confirm.isShowing)
        assertTrue(texts(confirm.contentView).contains("Are you sure stop to connecting？"))
        confirm.contentView.findViewById<View>(R.id.exit).performClick()
        host.run(seconds = 1)
        assertTrue(call.isFinishing)
        assertTrue(host.waitUntil { DeviceId.deviceId in left })
    }

    @Test
    fun hangUpAsksThenTheRatingReachesTheServer() {
        grantCallPermissions()
        CallArea.setCoins(StandInServer.state, DeviceId.deviceId, 200)
        val call = host.start(acceptIntent(anna()))
        assertTrue(host.waitUntil { callsOfThisDevice().isNotEmpty() })
        girlJoins(callsOfThisDevice().single())
        host.run(seconds = 3)
        call.findViewById<android.view.View>(R.id.hang_out).performClick()
        host.run(seconds = 1)
        // the paid call asks before it ends
        val confirm = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow!!
        assertTrue(confirm.isShowing)
        confirm.contentView.findViewById<android.view.View>(R.id.exit).performClick()
        host.run(seconds = 2)
        val rate = org.robolectric.shadows.ShadowDialog.getLatestDialog()!!
        assertTrue(rate.isShowing)
        rate.findViewById<com.willy.ratingbar.BaseRatingBar>(R.id.rating).rating = 4f
        rate.findViewById<android.view.View>(R.id.sub_btn).performClick()
        assertTrue(host.waitUntil { CallArea.stateOf(StandInServer.state).ratings.isNotEmpty() })
        val rating = CallArea.stateOf(StandInServer.state).ratings.single()
        assertEquals(4f, rating.rating)
        assertEquals("like", rating.rateVal)
        // the call's length was reported
        assertTrue(host.waitUntil { CallArea.stateOf(StandInServer.state).durations.any { it.first == DeviceId.deviceId } })
    }

    @Test
    fun recordedGirlsCallPlaysHerVideoAndIsPaidAfterThePreview() {
        appStarted()
        grantCallPermissions()
        CallArea.setCoins(StandInServer.state, DeviceId.deviceId, 200)
        val daisy = Girl("m2003", "Daisy").apply { udid = "u-m2003"; gender = "female" }
        val call = host.start(acceptIntent(daisy).apply { removeExtra("tanchuang") }) as PlayVideoNewActivity
        assertTrue(host.waitUntil { call.getCallType() == "payVideo" })
        host.run(seconds = 4)
        val player = call.findViewById<com.example.cache.NoLoadWithDoubleUrlVideo>(R.id.player)
        assertEquals(View.VISIBLE, player.visibility)
        assertEquals("http://127.0.0.1/video/m2003.mp4", player.getUrl())
        assertTrue(player.isInPlayingState())
        assertTrue(callsOfThisDevice().isEmpty())
        // the price of a video call from the app's config, taken once the preview has ended
        assertTrue(host.waitUntil { CallArea.coinsOf(StandInServer.state, DeviceId.deviceId) == 140 })
    }

    @Test
    fun callWithTooFewCoinsIsRefusedWithoutARoom() {
        grantCallPermissions()
        CallArea.setCoins(StandInServer.state, DeviceId.deviceId, 10)
        val call = host.start(acceptIntent(anna()).apply { removeExtra("tanchuang") })
        assertTrue(host.waitUntil { StandInServer.seenRequests().any { it.path.endsWith("call/girl") } })
        host.run(seconds = 2)
        // no room was handed out; the recharge offer shows instead
        assertTrue(callsOfThisDevice().isEmpty())
        val offer = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(offer != null && offer.isShowing)
        assertFalse(call.isFinishing)
    }

    @Test
    fun deniedCameraPermissionClosesTheCallScreen() {
        val call = host.start(acceptIntent(anna()))
        host.answerPermissions(grant = false)
        assertTrue(call.isFinishing)
        assertTrue(callsOfThisDevice().isEmpty())
    }

    /**
     * The incoming-call popup shown once the server's call offer of [girlId] reaches the app. The host runs its ring
     * (about 80 s of animation) at once, so it is looked up among the dialogs shown since the offer.
     */
    private fun incomingCallAfterOffer(girlId: String): android.app.Dialog {
        val before = org.robolectric.shadows.ShadowDialog.getShownDialogs().size
        val popup = { org.robolectric.shadows.ShadowDialog.getShownDialogs().drop(before).lastOrNull { it.findViewById<View>(R.id.video_call) != null } }
        serverSends("""{"type":"videoCall","data":{"anotherId":"$girlId"}}""")
        assertTrue(host.waitUntil { popup() != null })
        return popup()!!
    }

    @Test
    fun serversCallOfferAtHomeShowsTheIncomingCallWhichOpensTheCallAndAgainAfterTheCall() {
        grantCallPermissions()
        val guideShown = com.example.config.config.AppConfigKeys.ConfigInstance.guideShownKey()
        com.example.config.SpUtils.getInstances().putBoolean2(guideShown, true, true) // a later start goes on to Home
        try {
            host.launch()
            assertTrue(host.waitUntil(10) { host.run(seconds = 1) is lover.heart.date.sweet.sweetdate.HomeActivity })
            val home = host.shown.last()
            val popup = incomingCallAfterOffer("g1002")
            assertEquals("Anna", popup.findViewById<TextView>(R.id.name).text.toString())
            popup.findViewById<View>(R.id.video_call).performClick()
            val call = host.run(seconds = 1)
            assertTrue(call is PlayVideoNewActivity)
            assertTrue(call.intent.getBooleanExtra("tanchuang", false))
            assertEquals("g1002", call.intent.getStringExtra(PlayVideoNewActivity.AUTHOR_ID_STR))
            // back while connecting, confirmed: the call screen closes and the system brings Home back
            call.onBackPressed()
            latestPopup()!!.contentView.findViewById<View>(R.id.exit).performClick()
            host.run(seconds = 1)
            assertTrue(call.isFinishing)
            val closing = host.shown.single { it.get() === call }
            closing.pause()
            home.resume()
            closing.stop().destroy()
            // the next offer still reaches the app
            assertEquals("Anna", incomingCallAfterOffer("g1002").findViewById<TextView>(R.id.name).text.toString())
        } finally {
            com.example.config.SpUtils.getInstances().putBoolean2(guideShown, false, true)
        }
    }
}
