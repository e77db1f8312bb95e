/*
 * Runs one online match call from the request to its end. onCreate reads the room from the "data"
 * extra, builds the presenter and asks it for a match. The presenter answers through the BaseView
 * callbacks, and onMatched then sets up the chat lines, the lottery wheel, the Zego room and the
 * recorded video. A LiveActivityPlayerListener made for each match receives the start and end of
 * her video, and the Zego first frame and stream removal are routed into it too. Every ending goes
 * through onCallEnded, and release runs only once because onCallEnded and onDestroy share the
 * ended flag.
 */
package com.brasabex.video.live.live

import android.os.Bundle
import android.view.TextureView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brasabex.video.live.R
import com.example.cache.NoLoadWithDoubleUrlVideo
import com.example.config.CommonConfig
import com.example.config.DeviceId
import com.example.config.ImageLoader
import com.example.config.Logger
import com.example.config.ThreadUtils
import com.example.config.base.BasePayActivity
import com.example.config.base.PayCallback
import com.example.config.config.RoomShareData
import com.example.config.model.ChatItem
import com.example.config.model.VideoCallBean
import com.example.config.model.WhatsAppResponse
import com.example.config.model.gift.GiftModel
import com.example.config.setSingleClickListener
import com.example.other.game.GameHelper
import com.hwangjr.rxbus.RxBus
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.callback.IZegoEventHandler
import im.zego.zegoexpress.constants.ZegoScenario
import im.zego.zegoexpress.constants.ZegoUpdateType
import im.zego.zegoexpress.entity.ZegoCanvas
import im.zego.zegoexpress.entity.ZegoRoomConfig
import im.zego.zegoexpress.entity.ZegoStream
import im.zego.zegoexpress.entity.ZegoUser
import org.json.JSONObject

/**
 * The online match call. It asks the server for a match with the room data of its "data" extra
 * ([RoomShareData.Room]), joins the call's Zego room and plays her stream (or her recorded video),
 * runs the timers of the call's mode ("freeVideo", "blurVideo", "payVideo"), and offers chat,
 * gifts, the lottery wheel and her WhatsApp until the call ends.
 */
class LiveActivity : BasePayActivity(), BaseView<LivePresenter>, GiftChatAdapter.GiftClickListener {

    /**
     * Set only by attachPresenter. onCreate reads it on the line after constructing
     * ChatDetailPresenter, so that constructor has to attach itself or the lateinit read throws.
     */
    lateinit var presenter: LivePresenter

    /** The mode of the call: "payVideo", "freeVideo" or "blurVideo". */
    var avatarUrl: String? = null
    /**
     * Filled with the device id in onCreate and used as the Zego user id when joining the room and
     * as the log tag in onCallEnded.
     */
    var streamId = ""
    var callStartTime = 0L
    var isChatEnabled = false
    /**
     * Cleared first thing in release. While it is false, hangUp ends the call directly, a removed
     * stream of hers is ignored, and her first frame does not swap the recorded video for the live
     * view.
     */
    var callActive = false
    var pendingTask: Runnable? = null
    /**
     * Reads pendingTask when it runs, not when it is posted, so pendingTask can be changed after
     * posting. release removes it from the queue.
     */
    val runnable = Runnable { pendingTask?.run() }
    var paymentHelper: GameHelper? = null

    private var playerListener: LiveActivityPlayerListener? = null
    private var playTimer: Runnable? = null
    /**
     * Kept so stopTimers can remove the countdown's pending post.
     */
    private var countdown: Runnable? = null
    private var freeSecondsLeft = 0
    private var noTimesLeft = false
    /**
     * Makes the teardown happen once, because onCallEnded and onDestroy both check and set it
     * before calling release.
     */
    private var ended = false
    private var zegoRoomId: String? = null
    /**
     * Both Zego callbacks compare against it, so other streams in the room neither start nor end
     * the call.
     */
    private var hisStreamId: String? = null
    private val chatLines = ArrayList<String>()

    private val zegoHandler = object : IZegoEventHandler() {
        override fun onPlayerRenderVideoFirstFrame(streamID: String) {
            if (streamID == hisStreamId) onHerStreamStarted()
        }

        override fun onRoomStreamUpdate(roomID: String, updateType: ZegoUpdateType, streamList: ArrayList<ZegoStream>) {
            // Her stream left the room: the call ends as at the end of a recorded video.
            if (updateType == ZegoUpdateType.DELETE && callActive && streamList.any { it.streamID == hisStreamId }) {
                playerListener?.onAutoComplete(hisStreamId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live)
        setPageName("video_match")
        streamId = DeviceId.deviceId
        // The "data" extra must be a RoomShareData.Room. A missing extra or one of another type
        // makes this cast throw.
        val room = intent.getSerializableExtra("data") as RoomShareData.Room
        ChatDetailPresenter(this)
        // The filters are set before matchUser, the last step of onCreate, so the match request
        // uses them.
        presenter.setGenderFilter(room.genderFilter)
        presenter.setArea(room.area)

        findViewById<RecyclerView>(R.id.live_chat_list).apply {
            layoutManager = LinearLayoutManager(this@LiveActivity)
            adapter = LiveChatAdapter()
        }
        findViewById<RecyclerView>(R.id.gift_list).apply {
            layoutManager = LinearLayoutManager(this@LiveActivity, LinearLayoutManager.HORIZONTAL, false)
            // The gift row lists a copy of the configured gifts and is empty when the config has
            // none.
            adapter = GiftChatAdapter(ArrayList(CommonConfig.instance.giftList.orEmpty()), this@LiveActivity)
        }
        findViewById<View>(R.id.live_send).setSingleClickListener { sendText() }
        findViewById<View>(R.id.live_gift).setSingleClickListener {
            val list = findViewById<View>(R.id.gift_list)
            list.visibility = if (list.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
        findViewById<View>(R.id.whatsapp).setSingleClickListener {
            presenter.getVideoCall()?.let { presenter.getWhatsapp(it.girlId) }
        }
        // The end button and the loading screen's hang-out both go through hangUp, while the close
        // icon ends the call at once as by the user.
        findViewById<View>(R.id.live_end_call).setSingleClickListener { hangUp() }
        findViewById<View>(R.id.loading_hung_out).setSingleClickListener { hangUp() }
        findViewById<View>(R.id.close_iv).setSingleClickListener { onCallEnded(true) }
        presenter.matchUser()
    }

    override fun attachPresenter(presenter: LivePresenter) {
        this.presenter = presenter
    }

    fun getVideoCall(): VideoCallBean? = presenter.getVideoCall()

    // ---- matching ----

    override fun hideLoading() {
        findViewById<View>(R.id.live_loading).visibility = View.GONE
        findViewById<View>(R.id.liveloading2).visibility = View.VISIBLE
    }

    override fun showRemainTimes(times: Int) {
        findViewById<TextView>(R.id.live_remain_times).text = getString(R.string.live_remain_times, times)
    }

    override fun showNoTimes() {
        // Only the text and the flag change here. The flag makes onCallEnded post
        // SHOW_FREE_TIMES_FINISH for a user without VIP.
        noTimesLeft = true
        findViewById<TextView>(R.id.live_remain_times).setText(R.string.live_no_times)
    }

    /** No match is left for this user: back to the match tab, which offers chat or VIP. */
    override fun showLimit() {
        noTimesLeft = true
        // The flag is set before ending, so the match tab gets SHOW_FREE_TIMES_FINISH unless VIP
        // is active.
        onCallEnded(false)
    }

    override fun showMatch(call: VideoCallBean) {
        findViewById<TextView>(R.id.live_name).text = call.nickname
        // The first picture of avatarList wins over avatar. When both are empty nothing is loaded
        // and the view keeps its current image.
        val avatar = call.avatarList?.firstOrNull()?.url ?: call.avatar
        if (!avatar.isNullOrEmpty()) ImageLoader.with(this).load(avatar).into(findViewById<ImageView>(R.id.live_avatar))
    }

    override fun showMatchDetail(call: VideoCallBean) {
        findViewById<TextView>(R.id.live_location).text = getString(R.string.live_detail, call.age, call.locale.orEmpty())
    }

    override fun onMatched(call: VideoCallBean) {
        // Holds the call's mode, and onPlayerPrepared shows the blur only for "blurVideo".
        avatarUrl = call.videoCallType
        chatLines.clear()
        // Her opening messages become lines, so nickname "Anna" with ["hi"] gives "Anna: hi".
        call.activeChatMsgList?.forEach { chatLines.add("${call.nickname}: $it") }
        showLines()
        LiveActivityChatRefreshTask(this, true, chatLines).run()
        findViewById<View>(R.id.whatsapp).visibility = if (call.showWhatsapp) View.VISIBLE else View.GONE
        if (!call.spinOptionList.isNullOrEmpty()) {
            // The wheel appears only when the server sent spin options. Otherwise paymentHelper
            // stays null and release skips it.
            paymentHelper = GameHelper(this).also {
                it.show(findViewById<CardView>(R.id.lottery_game_fl), call.spinOptionList, call.girlId, call.roomInfo?.callId,
                    LiveActivityGamePrizeHandler(this))
            }
            findViewById<View>(R.id.lottery_game_fl).visibility = View.VISIBLE
        }
        // Made before joining the room, so the Zego callbacks that forward to playerListener reach
        // this match's listener.
        playerListener = LiveActivityPlayerListener(this, call.video)
        call.roomInfo?.let { joinRoom(it) }
        val urls = call.video?.playUrlList
        // The recorded video plays only when at least one play URL came with the call.
        if (!urls.isNullOrEmpty()) {
            findViewById<NoLoadWithDoubleUrlVideo>(R.id.mock_stream_camera).apply {
                setPlayUrlList(urls)
                call.video?.coverList?.let { setCoverUrlList(it) }
                setVideoAllCallBack(playerListener)
                startPlay()
            }
        }
    }

    private fun joinRoom(room: VideoCallBean.RoomInfo) {
        // Without a room id nothing is joined, and zegoRoomId stays null so release logs out of no
        // room.
        val roomId = room.roomId ?: return
        val engine = ZegoExpressEngine.getEngine()
            ?: ZegoExpressEngine.createEngine(0L, "", true, ZegoScenario.GENERAL, application, zegoHandler)
        // Needed for a reused engine as well, so its events reach this call. release hands them
        // back to CommonConfig's handler.
        engine.setEventHandler(zegoHandler)
        zegoRoomId = roomId
        engine.loginRoom(roomId, ZegoUser(streamId), ZegoRoomConfig().apply { isUserStatusNotify = true })
        // Stored before playing starts, so onPlayerRenderVideoFirstFrame can recognise her first
        // frame.
        hisStreamId = room.hisStreamId
        room.hisStreamId?.let { engine.startPlayingStream(it, ZegoCanvas(findViewById<TextureView>(R.id.live_stream_camera)), null) }
    }

    /** Her live stream shows its first frame: the call starts as when her video is prepared. */
    private fun onHerStreamStarted() {
        playerListener?.onPrepared(hisStreamId)
        // The live view replaces the recorded video only when the listener's start made the call
        // active.
        if (callActive) {
            findViewById<View>(R.id.live_stream_camera).visibility = View.VISIBLE
            findViewById<View>(R.id.mock_stream_camera).visibility = View.INVISIBLE
        }
    }

    // ---- the call ----

    fun onPlayerPrepared() {
        findViewById<View>(R.id.live_blur).visibility = if (avatarUrl == "blurVideo") View.VISIBLE else View.GONE
    }

    /** Counts down the call's free seconds on screen. */
    fun startFreeCountdown() {
        // A remainSec that is null, zero or negative shows no countdown.
        freeSecondsLeft = getVideoCall()?.remainSec ?: 0
        if (freeSecondsLeft <= 0) return
        val text = findViewById<TextView>(R.id.live_free_time)
        text.visibility = View.VISIBLE
        countdown = object : Runnable {
            override fun run() {
                text.text = getString(R.string.live_free_time, freeSecondsLeft)
                // The value is tested before it is decremented, so with 3 seconds the text reads
                // 3, 2 and 1 a second apart, and the fourth run writes 0 and hides the view at
                // once.
                if (freeSecondsLeft-- > 0) ThreadUtils.postDelayed(this, 1000) else text.visibility = View.GONE
            }
        }.also { it.run() }
    }

    fun startPlayTimer(ms: Long, action: () -> Unit) {
        // Only one play timer is ever pending, because a new one cancels the previous action
        // before it is posted.
        playTimer?.let { ThreadUtils.removeCallbacks(it) }
        playTimer = Runnable { action() }.also { ThreadUtils.postDelayed(it, ms) }
    }

    /** The mode's play time is over: the timers stop and her picture is blurred. */
    fun onPlayTimeUp() {
        // Stopping the timers first keeps a pending countdown tick from showing the free time
        // again.
        stopTimers()
        findViewById<View>(R.id.live_free_time).visibility = View.GONE
        findViewById<View>(R.id.live_blur).visibility = View.VISIBLE
    }

    fun showTip(type: String) {
        val tip = findViewById<TextView>(R.id.live_notice)
        tip.visibility = View.VISIBLE
        when (type) {
            "freeTip" -> tip.text = getString(R.string.live_free_tip, getVideoCall()?.playSec ?: 0)
            "giftTip" -> tip.setText(R.string.live_gift_tip)
            else -> tip.text = type
        }
    }

    fun startLocalPreview() {
        // Without a Zego engine there is neither a preview nor publishing.
        val engine = ZegoExpressEngine.getEngine() ?: return
        engine.startPreview(ZegoCanvas(findViewById<TextureView>(R.id.live_user_camera)))
        // Publishing starts only when the call's room info carries a stream id.
        getVideoCall()?.roomInfo?.streamId?.let { engine.startPublishingStream(it) }
    }

    fun relayPauseStream() {
        ZegoExpressEngine.getEngine()?.apply {
            stopPublishingStream()
            stopPreview()
        }
    }

    fun stopPlayback() {
        hisStreamId?.let { ZegoExpressEngine.getEngine()?.stopPlayingStream(it) }
        findViewById<NoLoadWithDoubleUrlVideo>(R.id.mock_stream_camera)?.release()
    }

    fun onFreeVideoEnded() {
        onCallEnded(false)
    }

    /** Hanging up: a running call ends through the player listener, which reports the call's end. */
    private fun hangUp() {
        // A running call ends through the listener with her stream id, the same path as the
        // removal of her stream. Before the call runs, the activity ends at once.
        if (callActive) playerListener?.onAutoComplete(hisStreamId) else onCallEnded(true)
    }

    /**
     * Ends the call once: the stream, the room and the presenter's polls stop. Without free
     * matches left (and no VIP) the match tab then offers chat or VIP.
     */
    fun onCallEnded(byUser: Boolean) {
        // Later calls return here, so release, the bus post and finish happen once per activity.
        if (ended) return
        ended = true
        Logger.log(streamId, "onCallEnded byUser=$byUser")
        release()
        if (noTimesLeft && !CommonConfig.instance.isVipActive()) {
            // MatchTabFragment subscribes to this tag, and the empty string is the payload it
            // receives.
            RxBus.get().post("SHOW_FREE_TIMES_FINISH", "")
        }
        finish()
    }

    private fun stopTimers() {
        // Both posts are removed and the fields cleared, so a second stopTimers does nothing.
        playTimer?.let { ThreadUtils.removeCallbacks(it) }
        countdown?.let { ThreadUtils.removeCallbacks(it) }
        playTimer = null
        countdown = null
    }

    private fun release() {
        // Cleared before the Zego logout, so a stream removal reported during logout is not turned
        // into another onAutoComplete.
        callActive = false
        CommonConfig.instance.setInCall(false)
        stopTimers()
        ThreadUtils.removeCallbacks(runnable)
        presenter.release()
        presenter.suspendHistory()
        stopPlayback()
        relayPauseStream()
        paymentHelper?.release()
        ZegoExpressEngine.getEngine()?.let { engine ->
            zegoRoomId?.let { engine.logoutRoom(it) }
            // Hands the engine's events back to the app-wide handler, so this finished activity
            // gets no more callbacks.
            engine.setEventHandler(CommonConfig.instance.zegoHandler)
        }
        zegoRoomId = null
    }

    override fun onDestroy() {
        // When the activity is destroyed without an ended call, only the teardown runs, with no
        // bus post and no finish.
        if (!ended) {
            ended = true
            release()
        }
        super.onDestroy()
    }

    // ---- pay ----

    fun showCoinsDialog(type: String, count: Int, fromPlay: Boolean) {
        // No pay dialog is shown over an activity that is finishing.
        if (isFinishing) return
        showPayDialog(type, findViewById(R.id.live_layout), count, object : PayCallback {}, 0)
    }

    fun showBuyCoinsDialog(type: String, count: Int, fromPlay: Boolean, finish: Boolean) {
        showCoinsDialog(type, count, fromPlay)
    }

    fun showLoadingDialog() {
        findViewById<ProgressBar>(R.id.live_progress).visibility = View.VISIBLE
    }

    fun dismissDialog() {
        findViewById<ProgressBar>(R.id.live_progress).visibility = View.GONE
    }

    // ---- chat, gifts, WhatsApp ----

    /** A free message while the chat has some, else a paid one when the coins (or VIP) allow it. */
    private fun sendText() {
        val input = findViewById<EditText>(R.id.edit_fake)
        val text = input.text.toString().trim()
        // Without a call, nothing is sent and the input is kept. This is checked before the
        // empty-text test.
        val call = getVideoCall() ?: return
        if (text.isEmpty()) return
        // Set for any non-empty message attempt, even when the coins dialog ends up shown instead.
        isChatEnabled = true
        val item = ChatItem()
        item.fromId = DeviceId.deviceId
        item.toId = call.girlId
        item.msgType = "text"
        item.content = JSONObject().put("text", text).toString()
        item.sendTime = System.currentTimeMillis()
        when {
            // A free message is used first. Otherwise a paid one is sent if "coinsPerChat" is
            // affordable, and else the coins dialog opens and the text stays in the input.
            presenter.consumeFreeMessage() -> presenter.sendMessage(item)
            CommonConfig.instance.canAfford("coinsPerChat") -> presenter.sendPaidMessage(item)
            else -> {
                showCoinsDialog("coinsPerChat", 1, false)
                return
            }
        }
        // Cleared only after the message went out by either path.
        input.setText("")
    }

    override fun onGiftClick(gift: GiftModel) {
        // The gift row is hidden before sending, and the Boolean result of sendGift is not read.
        findViewById<View>(R.id.gift_list).visibility = View.GONE
        presenter.sendGift(gift)
    }

    override fun showGift(gift: GiftModel) {
        val tip = findViewById<TextView>(R.id.live_notice)
        tip.visibility = View.VISIBLE
        tip.text = getString(R.string.live_gift_sent, gift.name)
    }

    override fun showNoCoins() {
        showBuyCoinsDialog("coinsBuyGift", 1, true, false)
    }

    override fun showWhatsapp(response: WhatsAppResponse) {
        // Success needs both code 0 and a non-empty number. Any other answer offers coins for
        // "coinsPerWhatsapp".
        if (response.code == 0 && !response.data.isNullOrEmpty()) {
            findViewById<TextView>(R.id.whatsapp_info).apply {
                visibility = View.VISIBLE
                text = response.data
            }
            // the server took the number's coins: the app's count follows
            CommonConfig.instance.refreshUserState()
        } else {
            showCoinsDialog("coinsPerWhatsapp", 1, false)
        }
    }

    /**
     * Posted to the main thread because the history calls may arrive off it, and this keeps
     * chatLines touched only on the main thread.
     */
    override fun showChatList(list: ArrayList<ChatItem>) = runOnUiThread {
        chatLines.clear()
        // Replaces all lines, and timeline entries give none.
        list.forEach { lineOf(it)?.let { line -> chatLines.add(line) } }
        showLines()
    }

    override fun showEmpty() {}

    override fun showHistory(list: ArrayList<ChatItem>, hasMore: Boolean) = showMessages(list, hasMore)

    override fun showMessages(list: ArrayList<ChatItem>, hasMore: Boolean) = runOnUiThread {
        // Appends to the lines already shown, whereas showChatList replaces them.
        list.forEach { lineOf(it)?.let { line -> chatLines.add(line) } }
        showLines()
    }

    override fun addChatItem(item: ChatItem, scroll: Boolean) = runOnUiThread {
        lineOf(item)?.let { chatLines.add(it) }
        showLines()
    }

    private fun showLines() {
        // A copy is passed, so later changes to chatLines do not alter the list handed over.
        LiveActivityChatRefreshTask(this, false, ArrayList(chatLines)).run()
    }

    /** "Me: hi", "Anna: hello", "Me: Rose x1"; timeline entries give no line. */
    private fun lineOf(item: ChatItem): String? {
        if (item.msgType == "timeline") return null
        // A sender of "-1" counts as the user too.
        val mine = item.fromId == DeviceId.deviceId || item.fromId == "-1"
        val who = if (mine) getString(R.string.live_me) else getVideoCall()?.nickname.orEmpty()
        // Content that is not valid JSON becomes an empty object, so the line reads "Anna: " with
        // no body.
        val content = try {
            JSONObject(item.content.orEmpty())
        } catch (e: Exception) {
            JSONObject()
        }
        // For a gift, {"name":"Rose","giftNum":2} from the user gives "Me: Rose x2", and a missing
        // giftNum counts as 1.
        val body = if (item.msgType == "gift") "${content.optString("name")} x${content.optInt("giftNum", 1)}" else content.optString("text")
        return "$who: $body"
    }
}
