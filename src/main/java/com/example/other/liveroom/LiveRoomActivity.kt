/*
 * Runs one live room screen. onCreate wires the views and calls joinLiveRoom, whose server answer
 * goes to showRoom. showRoom stores the EnterLive, fills the header, audience row, chat and party
 * seats, logs into the Zego room with the same room id and plays the streamer's stream. From then
 * on the Zego SDK reports to LiveRoomEventHandler, which turns room broadcasts into chat lines,
 * gift popups, audience counts, heat values, live start and end, and custom commands. The shared
 * state is enterLive, zegoRoomId, playingStream, giftReceiver and liveType: leaving and
 * broadcasting do nothing until showRoom has set zegoRoomId, and leaveZegoRoom clears it again.
 */
package com.example.other.liveroom

import android.content.Context
import android.os.Bundle
import com.example.config.BusAction
import com.example.config.ThreadUtils
import com.example.config.config.PageSourceKeys
import com.example.config.model.MsgList
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.chat.detail.ChatFragment
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import android.os.CountDownTimer
import android.view.Gravity
import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.brasabex.video.live.audience.AudienceListDialog
import com.example.config.ApiService
import com.example.config.TimeUtils
import com.example.config.ViewUtils
import com.example.config.base.BaseActivity
import com.example.config.config.ConfigApplication
import com.example.config.config.ConfigConstants
import com.example.config.config.LiveActionKeys
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.config.model.gift.GiftModel
import com.example.config.model.liveroom.EnterLive
import com.example.config.model.liveroom.GiftMessage
import com.example.config.model.liveroom.LiveRecommendItem
import com.example.config.model.liveroom.TextMessage
import com.example.config.net.GsonProvider
import com.example.config.setSingleClickListener
import com.example.other.liveroom.message.AudienceAdapter
import com.example.other.liveroom.message.GirlCardAdapter
import com.example.other.play.GiftAdapter
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.constants.ZegoScenario
import im.zego.zegoexpress.entity.ZegoCanvas
import im.zego.zegoexpress.entity.ZegoRoomConfig
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import lover.heart.date.sweet.sweetdate.navigation.LiveRoomRouter
import ui.notify.NotificationPopup
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.example.config.CommonConfig
import com.example.config.DeviceId
import com.example.config.GiftResolver
import com.example.config.Logger
import com.example.config.ToastUtil
import com.example.config.config.LiveEventNames
import com.example.config.config.MessageTypes
import com.example.config.config.RoomModeKeys
import com.example.config.model.IMCommonModel
import com.example.config.model.liveroom.IMLiveRoomData
import com.example.config.model.liveroom.LiveMessage
import com.example.config.model.liveroom.UserInfo
import com.example.config.queue.EffectQueue
import com.example.config.view.LiveClockView
import com.example.other.R
import com.example.other.liveroom.message.JoinUserAdapter
import com.example.other.liveroom.message.LiveMessageAdapter
import com.google.gson.reflect.TypeToken
import com.opensource.svgaplayer.SVGAImageView

import im.zego.zegoexpress.callback.IZegoEventHandler
import im.zego.zegoexpress.constants.ZegoPlayerState
import im.zego.zegoexpress.constants.ZegoPublisherState
import im.zego.zegoexpress.constants.ZegoRoomState
import im.zego.zegoexpress.constants.ZegoUpdateType
import im.zego.zegoexpress.entity.ZegoBroadcastMessageInfo
import im.zego.zegoexpress.entity.ZegoPlayStreamQuality
import im.zego.zegoexpress.entity.ZegoPublishStreamQuality
import im.zego.zegoexpress.entity.ZegoStream
import im.zego.zegoexpress.entity.ZegoUser

import io.reactivex.functions.Consumer

import org.json.JSONObject

/**
 * The activity owns the Zego event handler and the presenter. onDestroy leaves the room and
 * unregisters the handler, so callbacks stop reaching a finished screen.
 */
class LiveRoomActivity : BaseActivity() {

    /** Tag of this room's log lines: the device's user. */
    val userId: String get() = DeviceId.deviceId
    /**
     * Null until the enter request succeeds, so the audience dialog, gift history and text sending
     * do nothing before then. The broadcast handler drops any message whose room id differs from
     * this room's id.
     */
    var enterLive: EnterLive? = null
    /** The room to go to when the next live starts (from the live-end recommendations). */
    var recommendItem: LiveRecommendItem? = null
    /** The popup shown over the room (gift, connection, party), dismissed when the room changes. */
    var popup: QMUIPopup? = null
    /**
     * Starts as a single room, is replaced by the intent's room type and then by the server's
     * roomType. It chooses the party seat grid, the broadcast event name and whether askForGift
     * invites are shown.
     */
    var liveType: String = RoomModeKeys.singleRoom
    /**
     * Created in showRoom, so an askForGift that arrives before the room is shown finds null and
     * shows nothing.
     */
    var liveConnection: LiveConnection? = null
    /**
     * Set to UP by publishOwnStream; stopLiveConnAndLeave stops publishing only while it is UP and
     * then sets it back to DOWN.
     */
    var playState = ConfigApplication.PlayState.DOWN
    /**
     * Holds one seat timer at a time: startCallTimer cancels the old one before starting a new
     * one, and onDestroy and resetRoomState cancel it.
     */
    var countDownTimer: CountDownTimer? = null
    /** Seconds the user has been in a paid seat before the timer (re)starts. */
    var paidSeatSeconds = 0
    /**
     * The page source from the intent; getSourceTag falls back to the configured open-room source
     * when it is null.
     */
    private var source: String? = null
    /**
     * The last runnable posted through ThreadUtils. onDestroy removes it so it cannot run on a
     * destroyed activity; setting a new one replaces the reference to the old one.
     */
    private var pendingAction: Runnable? = null
    /**
     * Set by setConnectTime. It is read by formatPerMinute and passed to the buy dialog; 0 leaves
     * the time text without a price.
     */
    private var connectPrice = 0
    private var cameraOn = false
    /**
     * True while the open buy popup is the VIP kind (see showBuyPopup); clearBuyState resets it.
     */
    private var flagShown = false
    /**
     * Built from the streamer in showRoom; sendGift uses its authorId as the gift's target.
     */
    private var girl: Girl? = null
    private var videoCallBean: VideoCallBean? = null
    /**
     * The user the next gift goes to. showRoom sets it to the streamer, and openGiftPanel (through
     * setStreamer) changes it to a tapped audience member or girl.
     */
    private var giftReceiver: UserInfo? = null
    /**
     * The stream id now playing. It is stopped before another one starts and when the room or live
     * ends.
     */
    var playingStream: String? = null
    /**
     * Set just before loginRoom and cleared by leaveZegoRoom. broadcast and leaveZegoRoom return
     * early while it is null.
     */
    private var zegoRoomId: String? = null
    /**
     * One handler instance is both given to createEngine and registered with CommonConfig, so an
     * engine that already exists still reports to this activity.
     */
    private val handler = LiveRoomEventHandler(this)
    private val presenter = LiveRoomPresenter(this)
    /**
     * Holds the enter and send-message requests; clearing it in onDestroy disposes them so their
     * callbacks never touch views after destroy.
     */
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_room)
        // May be null; getSourceTag supplies the fallback.
        source = intent.getStringExtra(LiveRoomRouter.KEY_SOURCE)
        // The intent's room type wins over the default but is overridden again by the server's
        // roomType in showRoom.
        intent.getStringExtra(LiveRoomRouter.KEY_ROOM_TYPE)?.let { liveType = it }
        findViewById<RecyclerView>(R.id.chat_list).apply {
            layoutManager = LinearLayoutManager(this@LiveRoomActivity)
            // Starts empty; the presenter's history load and incoming broadcasts fill it.
            adapter = LiveMessageAdapter(R.layout.item_live_message, ArrayList())
        }
        findViewById<RecyclerView>(R.id.audience_rv).apply {
            layoutManager = LinearLayoutManager(this@LiveRoomActivity, RecyclerView.HORIZONTAL, false)
            // Tapping an avatar opens the gift panel addressed to that user instead of the
            // streamer.
            adapter = AudienceAdapter(object : AudienceAdapter.OnAudienceClickListener {
                override fun onAudienceClick(userInfo: UserInfo) = openGiftPanel(this@LiveRoomActivity, userInfo)
            })
        }
        // The full audience list needs enterLive, so a tap before the room has loaded does
        // nothing.
        findViewById<View>(R.id.audience_more).setSingleClickListener {
            enterLive?.let { AudienceListDialog.create(it, liveType).show(supportFragmentManager, "audience") }
        }
        // Finishing triggers onDestroy, which leaves the Zego room and the server room.
        findViewById<View>(R.id.live_close_iv).setSingleClickListener { finish() }
        findViewById<View>(R.id.live_send_tv).setSingleClickListener { sendText() }
        // A null user makes openGiftPanel address the gift to the streamer.
        findViewById<View>(R.id.live_gift_iv).setSingleClickListener { openGiftPanel(this, null) }
        findViewById<View>(R.id.live_gift_history_iv).setSingleClickListener {
            // The history dialog gets the room id as a string and opens only once roomInfo is
            // known.
            enterLive?.roomInfo?.let { GiftHistoryDialogFragment.newInstance(it.roomId.toString()).show(supportFragmentManager, "gifts") }
        }
        // Type 0 equals vipUnlockType(), so this popup sets flagShown to true and uses the "VIP"
        // label.
        findViewById<View>(R.id.live_buy_iv).setSingleClickListener { showBuyPopup("liveRoom", 0, isFirstRecharge = false, isConnPrice = false, enterLive?.streamerInfo?.udid) }
        findViewById<ImageView>(R.id.mike_iv).setSingleClickListener {
            // The icon action runs first, then the presenter tries to connect to the streamer.
            MikeIconClickAction(it as ImageView)
            presenter.tryConnect()
        }
        // Builds a LotteryGameSetupAction for this activity and invokes it with the tapped icon.
        findViewById<ImageView>(R.id.live_lottery_iv).setSingleClickListener { LotteryGameSetupAction(this)(it as ImageView) }
        findViewById<View>(R.id.gift_pan_close).setSingleClickListener { findViewById<View>(R.id.gift_pan_layout).visibility = View.GONE }
        // Two columns of girl cards for the live-end recommendations.
        findViewById<RecyclerView>(R.id.live_end_rv).layoutManager = GridLayoutManager(this, 2)
        // A missing room id extra becomes 0; the enter request then relies on the streamer's udid.
        joinLiveRoom(intent.getStringExtra(LiveRoomRouter.KEY_STREAMER_UDID), intent.getIntExtra(LiveRoomRouter.KEY_ROOM_ID, 0))
    }

    /** A gift sender in the room's gift history: the private chat with them opens over the room. */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag(BusAction.OPEN_LIVE_ROOM_DETAIL_CHAT)])
    fun openPrivateChat(user: UserInfo) {
        // The chat gets the user's udid under both the id key and the udid key; a null avatar
        // becomes an empty string.
        showPrivateChat(Bundle().apply {
            putString(ChatDetailActivity.getIdKey(), user.udid)
            putString(ChatDetailActivity.getNicknameKey(), user.nickname)
            putString(ChatDetailActivity.getAvatarKey(), user.avatar ?: "")
            putInt(ChatDetailActivity.getAgeKey(), user.age)
            putString(ChatDetailActivity.getUdidKey(), user.udid)
        })
    }

    /**
     * The fragment is added by a posted runnable instead of right away. It is kept as
     * pendingAction so onDestroy can cancel it if it has not run yet.
     */
    private fun showPrivateChat(args: Bundle) {
        val action = ShowPrivateChatRunnable(ChatFragment.newInstance(args, PageSourceKeys.roomLive), this)
        pendingAction = action
        ThreadUtils.post(action)
    }

    /** The private chat over the room closes first (its gift panel before it). */
    override fun onBackPressed() {
        // The private chat, if one is open, lives in the private_msg_detail_fl container.
        val chat = supportFragmentManager.findFragmentById(R.id.private_msg_detail_fl) as? ChatFragment
        if (chat == null) {
            // No chat over the room, so back behaves normally and finishes the room.
            super.onBackPressed()
        } else if (!chat.handleBackPressed()) {
            // The chat did not consume back itself (for example, to close its gift panel), so it
            // is removed. commitAllowingStateLoss keeps this from throwing after the state has
            // been saved.
            supportFragmentManager.beginTransaction().remove(chat).commitAllowingStateLoss()
        }
    }

    override fun onDestroy() {
        // The room is left while the handler is still registered; then the handler, timer, posted
        // runnable and requests are released before super.onDestroy.
        leaveZegoRoom("destroy")
        CommonConfig.getInstance().releaseZegoEventHandler(handler)
        countDownTimer?.cancel()
        pendingAction?.let { ThreadUtils.removeCallbacks(it) }
        disposables.clear()
        super.onDestroy()
    }

    fun getGirl(): Girl? = girl

    fun getVideoCallBean(): VideoCallBean? = videoCallBean

    fun setVideoCallBean(bean: VideoCallBean?) {
        videoCallBean = bean
    }

    /**
     * Falls back to the configured open-room source when the intent had none.
     */
    fun getSourceTag(): String = source ?: ConfigConstants.openRoomSource()

    fun getPresenter(): LiveRoomPresenter = presenter

    /**
     * Returns the same presenter as getPresenter, typed as nullable.
     */
    fun getRoomPresenter(): LiveRoomPresenter? = presenter

    fun setPendingAction(action: Runnable?) {
        pendingAction = action
    }

    fun isFlagShown(): Boolean = flagShown

    fun setCameraOn(on: Boolean) {
        cameraOn = on
        // The TextureView lookup is null-safe, so this also works when the layout has no user
        // camera view.
        findViewById<TextureView>(R.id.live_user_camera)?.visibility = if (on) View.VISIBLE else View.GONE
    }

    fun clearBuyState() {
        flagShown = false
    }

    fun setConnectTime(price: Int) {
        connectPrice = price
    }

    /** "00:20" alone for a free seat, else with the price of a minute. */
    fun formatPerMinute(time: String): String = if (connectPrice > 0) "$time  $connectPrice coins/min" else time

    /**
     * Sets the receiver of the next gift; with null, sendGift sends an empty receiver udid.
     */
    fun setStreamer(streamer: UserInfo?) {
        giftReceiver = streamer
    }

    /** Enters the room of [udid] (or room [roomId]) on the server, then its Zego room, and plays the streamer. */
    fun joinLiveRoom(udid: String?, roomId: Int = 0) {
        // The request runs on the IO scheduler and its answer comes back on the main thread. The
        // subscription is held in disposables so onDestroy can drop it.
        disposables.add(ApiService.getApi().enterLive(udid, roomId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val live = response.data
                // A non-zero code or missing data shows the server's message (or a fallback text)
                // and closes the screen, so a room that cannot be entered is not left half-shown.
                if (response.code != 0 || live == null) {
                    ToastUtil.showShort(response.getMsg() ?: "This live is not available")
                    finish()
                    return@subscribe
                }
                // Only a successful answer reaches showRoom.
                showRoom(live)
            }, {
                // Network failures also close the room.
                it.printStackTrace()
                ToastUtil.showShort("Network error")
                finish()
            }))
    }

    private fun showRoom(live: EnterLive) {
        // enterLive and giftReceiver are set first: the broadcast filter, gift sending and the
        // dialogs read them.
        enterLive = live
        giftReceiver = live.streamerInfo
        // The server's roomType overrides the intent's value and drives the layout choices below.
        live.roomInfo?.roomType?.let { liveType = it }
        // The Girl is built from the streamer's udid and nickname, and its udid is set again after
        // construction.
        girl = Girl(live.streamerInfo?.udid, live.streamerInfo?.nickname).apply { udid = live.streamerInfo?.udid }
        // A party room's id is also stored in CommonConfig.
        if (liveType == RoomModeKeys.multRoom) CommonConfig.getInstance().multLiveRoomId = live.roomInfo?.roomId?.toString()
        // Shows the live title, or the streamer's nickname when there is no title.
        findViewById<TextView>(R.id.live_title_tv).text = live.liveTitle ?: live.streamerInfo?.nickname
        // Heat starts from the streamer's giftValues; null shows 0.
        findViewById<AppCompatTextView>(R.id.live_like).text = (live.streamerInfo?.giftValues ?: 0).toString()
        findViewById<TextView>(R.id.audience_more).text = live.liveUserNum.toString()
        (findViewById<RecyclerView>(R.id.audience_rv).adapter as AudienceAdapter).setUsers(ArrayList(live.liveUserList ?: emptyList()))
        val chat = findViewById<RecyclerView>(R.id.chat_list).adapter as LiveMessageAdapter
        // The chat adapter is told the room type before history and broadcasts arrive.
        chat.setMode(liveType)
        val seats = findViewById<RecyclerView>(R.id.mult_join_rv)
        if (liveType == RoomModeKeys.multRoom) {
            seats.visibility = View.VISIBLE
            seats.layoutManager = GridLayoutManager(this, 4)
            // A party shows 4 seats in a 4-column grid; PartyJoinCallback receives the seat
            // events.
            seats.adapter = JoinUserAdapter(live.roomInfo?.roomId.toString(), 4, PartyJoinCallback(this))
        } else {
            seats.visibility = View.GONE
        }
        // Created before the Zego login so askForGift broadcasts have a view to show in.
        liveConnection = LiveConnection(this)
        presenter.loadHistory()
        // Without a room id the Zego login is skipped; zegoRoomId stays null, so broadcast and
        // leaveZegoRoom do nothing.
        val roomId = live.roomInfo?.roomId?.toString() ?: return
        // Reuses a running engine if there is one; a new engine gets this handler at creation.
        val engine = ZegoExpressEngine.getEngine() ?: ZegoExpressEngine.createEngine(0L, "", true, ZegoScenario.GENERAL, application, handler)
        // Registered in both cases so that an engine created earlier also reports to this
        // activity's handler.
        CommonConfig.getInstance().setZegoEventHandler(handler)
        // Set before loginRoom so broadcasts and leaving work with this room id.
        zegoRoomId = roomId
        // The Zego user id is the device id; an empty guestName makes the display name the device
        // id too.
        engine.loginRoom(roomId, ZegoUser(userId, CommonConfig.getInstance().guestName.ifEmpty { userId }),
            ZegoRoomConfig().apply { isUserStatusNotify = true })
        // Plays the streamer right away when the room already has a stream id.
        live.roomInfo?.streamId?.let { onStreamerChanged(this, it) }
    }

    /** Leaves the Zego room and the server's room; [reason] goes to the log. */
    fun leaveZegoRoom(reason: String) {
        // Logged even when no room is joined.
        Logger.log(userId, "leaveZegoRoom: $reason")
        val roomId = zegoRoomId ?: return
        // Cleared before the calls below, so a second leave (for example, liveStart followed by
        // onDestroy) only logs.
        zegoRoomId = null
        ZegoExpressEngine.getEngine()?.let { engine ->
            playingStream?.let { engine.stopPlayingStream(it) }
            engine.stopPublishingStream()
            engine.logoutRoom(roomId)
        }
        // Cleared even without an engine, so the next onStreamerChanged does not try to stop a
        // stale stream.
        playingStream = null
        // The leave request is not added to disposables, so clearing them in onDestroy does not
        // cancel it; its result is ignored and errors are only printed.
        ApiService.getApi().leaveLive(roomId).subscribeOn(Schedulers.io()).subscribe({}, { it.printStackTrace() })
    }

    /**
     * Ends a connection with the streamer (the own stream stops); unless [keepPlaying] the streamer's stream stops too
     * (her live ended). The Zego room stays joined, so the room's next liveStart still arrives.
     */
    fun stopLiveConnAndLeave(keepPlaying: Boolean) {
        val engine = ZegoExpressEngine.getEngine()
        // Publishing stops only after publishOwnStream set UP.
        if (playState == ConfigApplication.PlayState.UP) {
            engine?.stopPublishingStream()
            playState = ConfigApplication.PlayState.DOWN
        }
        // Hides the user's camera frame and the connection status text in both cases.
        findViewById<View>(R.id.live_user_camera_fl)?.visibility = View.GONE
        findViewById<View>(R.id.connect_status_tv)?.visibility = View.GONE
        // The stopLiveConn command passes true, so only the connection ends; liveEnd passes false,
        // so the streamer's video stops too.
        if (!keepPlaying) {
            playingStream?.let { engine?.stopPlayingStream(it) }
            playingStream = null
        }
    }

    /** The live-end layout with the girls live elsewhere; the first other room is kept for [LiveEventNames.liveStart]. */
    fun loadLiveEndRecommendations() {
        // The end layout replaces the play layout; onPlayerRenderVideoFirstFrame makes the play
        // layout visible again.
        findViewById<View>(R.id.live_end_layout).visibility = View.VISIBLE
        findViewById<View>(R.id.play_layout).visibility = View.GONE
        // The presenter answers with showRecommendations.
        presenter.loadRecommend()
    }

    fun showRecommendations(list: ArrayList<Girl>, item: LiveRecommendItem?) {
        // Kept for the next liveStart broadcast, which joins this item's streamer.
        recommendItem = item
        val rv = findViewById<RecyclerView>(R.id.live_end_rv)
        val adapter = GirlCardAdapter(R.layout.item_live_room_end_layout, list)
        // Card clicks go to GirlItemClickListener, which gets the list view and this activity.
        adapter.setOnItemClickListener(GirlItemClickListener(rv, this))
        rv.adapter = adapter
    }

    fun refreshGifts() {
        // Hides the gift panel; called when a live ends.
        findViewById<View>(R.id.gift_pan_layout)?.visibility = View.GONE
    }

    fun openRoomFromGirl(girl: Girl, context: Context, source: String) {
        LiveRoomRouter.openLiveRoom(girl, context, source)
    }

    fun showGirlPopup(girl: Girl) {
        showGirlInfo(this, girl)
    }

    /** The gift popup over the room: "name sent gift x n". */
    fun showLiveMessage(message: LiveMessage) {
        val view = findViewById<TextView>(R.id.gift_popup_tv)
        // For example, a sender who gave 3 roses shows as "nickname: Rose x3".
        view.text = "${message.senderInfo?.nickname}: ${message.giftMessage?.giftName} x${message.giftMessage?.giftNum}"
        view.visibility = View.VISIBLE
        // Removing the pending hide restarts the 3 s: a second gift 2 s after the first keeps the
        // text until 5 s.
        view.removeCallbacks(hideGiftPopup)
        view.postDelayed(hideGiftPopup, 3000)
    }

    /**
     * The lookup is null-safe, so a hide that runs late does not throw.
     */
    private val hideGiftPopup = Runnable { findViewById<View>(R.id.gift_popup_tv)?.visibility = View.GONE }

    fun addChatMessage(message: LiveMessage, newMessage: Boolean) {
        val list = findViewById<RecyclerView>(R.id.chat_list)
        val adapter = list.adapter as LiveMessageAdapter
        adapter.addMessage(message, newMessage)
        // Jumps to the last item so the newest line is visible; the adapter decides how newMessage
        // is shown.
        list.scrollToPosition(adapter.itemCount - 1)
    }

    fun refreshChatList() {
        val list = findViewById<RecyclerView>(R.id.chat_list)
        // Scrolls after a footer view was added without going through addChatMessage.
        list.adapter?.let { list.scrollToPosition(it.itemCount - 1) }
    }

    /** A user who came in joins the avatar row. */
    fun refreshUserInfo(user: UserInfo) {
        (findViewById<RecyclerView>(R.id.audience_rv).adapter as? AudienceAdapter)?.addUser(user)
    }

    /** A user who left: the streamer leaving ends her stream, anyone else leaves the avatar row. */
    fun updateStreamer(user: UserInfo) {
        (findViewById<RecyclerView>(R.id.audience_rv).adapter as? AudienceAdapter)?.removeUser(user)
    }

    /**
     * Builds the "entered the room" auto-text line for a user who joined.
     */
    fun buildLiveMessage(nickname: String, user: UserInfo): LiveMessage = LiveMessage().apply {
        messageType = MessageTypes.MessageTypeNames.getAutoTextType()
        textMessage = TextMessage().apply { text = "entered the room" }
        // The nickname is filled in on the passed UserInfo object itself, and only when it has
        // none.
        senderInfo = user.also { if (it.nickname == null) it.nickname = nickname }
    }

    fun showTicketBought(user: UserInfo) {
        // Added with newMessage false, like other lines that come from the room.
        addChatMessage(LiveMessage().apply {
            messageType = MessageTypes.MessageTypeNames.getAutoTextType()
            textMessage = TextMessage().apply { text = "bought a ticket" }
            senderInfo = user
        }, false)
    }

    /** A room error: the room is left when the Zego room is gone. */
    fun handleCallError(errorCode: Int) {
        // Code 0 is ignored; any other code is logged and shows a toast, and the room view stays
        // as it is.
        if (errorCode != 0) {
            Logger.log(userId, "room error $errorCode")
            ToastUtil.showShort("Connection lost")
        }
    }

    /** Commands of the room's server: kicked out of a room, the connection stopped. */
    fun handleCommand(command: String?) {
        // Kicks close the screen, and onDestroy then leaves the rooms. stopLiveConn ends the
        // user's connection but keeps the streamer playing. Any other command is ignored.
        when (command) {
            LiveActionKeys.kickoutLive, LiveActionKeys.kickoutParty -> finish()
            LiveActionKeys.stopLiveConn -> stopLiveConnAndLeave(true)
        }
    }

    private fun sendText() {
        val edit = findViewById<EditText>(R.id.live_msg_et)
        // Trimmed, so a message of only spaces counts as empty.
        val text = edit.text.toString().trim()
        // Nothing is sent before the room is known; the typed text stays in the field.
        val roomId = enterLive?.roomInfo?.roomId?.toString() ?: return
        if (text.isEmpty()) return
        // The field is cleared at once instead of waiting for the answer.
        edit.setText("")
        disposables.add(ApiService.getApi().sendLiveMessage(roomId, text)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                val message = response.data ?: run {
                    // The text is put back only when the field is still empty, so anything typed
                    // meanwhile is kept.
                    if (edit.text.isEmpty()) edit.setText(text)
                    ToastUtil.showShort("Message not sent")
                    return@subscribe
                }
                // The server's version of the message goes to the room as a broadcast, then into
                // the own chat as a new line.
                broadcast(IMLiveRoomData().apply {
                    messageType = message.messageType
                    textMessage = message.textMessage
                    senderInfo = message.senderInfo
                })
                addChatMessage(message, true)
            }, {
                it.printStackTrace()
                if (edit.text.isEmpty()) edit.setText(text)
                ToastUtil.showShort("Network error")
            }))
    }

    /** Sends an IM broadcast to the room: a chat line or gift, as a liveMessage (multiHostsMessage in a party). */
    fun broadcast(data: IMLiveRoomData) {
        // Broadcasts are dropped while no Zego room is joined.
        val roomId = zegoRoomId ?: return
        // A party room uses the multi-host event name; every other room type uses liveMessage.
        val type = if (liveType == RoomModeKeys.multRoom) LiveEventNames.multiHostsMessage else LiveEventNames.liveMessage
        // The payload is the JSON of IMCommonModel(type, data), which onIMRecvBroadcastMessage
        // parses back with the same generic type.
        ZegoExpressEngine.getEngine()?.sendBroadcastMessage(roomId, GsonProvider.getGson().toJson(IMCommonModel(type, data)), null)
    }

    /** Sends [gift] to the chosen receiver; too few coins opens the buy popup. */
    fun sendGift(gift: GiftModel) {
        // Sends one gift to the current receiver, with girl.authorId (or an empty string) as the
        // target and the page source tag. The completion lambda does nothing.
        presenter.sendGift(girl?.authorId ?: "", getSourceTag(), gift, 1, 0L, false, giftReceiver?.udid ?: "") { }
    }

    fun onGiftSent(gift: GiftModel, num: Int, heat: Int) {
        val message = LiveMessage().apply {
            messageType = MessageTypes.MessageTypeNames.gift
            // The value is coins times count: a 10-coin gift sent 3 times gives 30.
            giftMessage = GiftMessage().apply { giftId = gift.id.toString(); giftName = gift.name; giftNum = num; giftValues = gift.coins * num }
            // The sender is this device, with buyUser set and the guest name, or "Me" when that
            // name is empty.
            senderInfo = UserInfo().apply { udid = userId; nickname = CommonConfig.getInstance().guestName.ifEmpty { "Me" }; buyUser = true }
            receiverInfo = giftReceiver
        }
        // The room gets the same gift as a broadcast, built from the message fields.
        broadcast(IMLiveRoomData().apply {
            messageType = message.messageType
            giftMessage = message.giftMessage
            senderInfo = message.senderInfo
            receiverInfo = message.receiverInfo
        })
        // The server's returned heat replaces the stored value; nothing is added to it locally.
        enterLive?.streamerInfo?.giftValues = heat
        findViewById<AppCompatTextView>(R.id.live_like).text = heat.toString()
        showLiveMessage(message)
        addChatMessage(message, true)
    }

    /**
     * The buy popup (coins or VIP) for [reason]; [udid] is the girl it is bought for. The purchase goes through the
     * billing service; its answer comes to [BuyVipCallback], its closing to [BuyVipDismissListener].
     */
    fun showBuyPopup(reason: String, type: Int, isFirstRecharge: Boolean = false, isConnPrice: Boolean = false, udid: String?) {
        // For example, type 0 (vipUnlockType) makes flagShown true; type 1 makes it false.
        flagShown = type == vipUnlockType()
        Logger.log(userId, "showBuyPopup $reason $type $isFirstRecharge $isConnPrice $udid")
        // The dialog gets the connect price, the girl's udid and the streamer's avatar. It is
        // shown over the play container only when the factory returns a dialog.
        ViewUtils.createCoinBuyDialog(
            this, "liveRoom", type, connectPrice, reason,
            object : ViewUtils.ClickCallBack {
                // The enough-coins click does nothing here.
                override fun enoughClick(skuJson: Int) = Unit
            },
            BuyVipDismissListener(this), BuyVipCallback(this),
            "Buy", "Not enough coins", "Recharge", reason, udid ?: "", enterLive?.streamerInfo?.avatar ?: "",
            "", if (type == vipUnlockType()) "VIP" else "Coins", 0
        )?.showPop(findViewById(R.id.container_play_new), Gravity.BOTTOM, 0, 0)
    }

    fun showLoadingDialog() {
        findViewById<View>(R.id.loading_pb)?.visibility = View.VISIBLE
    }

    fun dismissDialog() {
        findViewById<View>(R.id.loading_pb)?.visibility = View.GONE
    }

    /**
     * Counts the seat's time in [timeView]: down from [seconds] for a free seat ([countDown]), else up from
     * [startSec]; at the end of a free seat [onEnd] runs.
     */
    fun startCallTimer(startSec: Int, timeView: TextView, onEnd: () -> Unit, countDown: Boolean, seconds: Int, isFree: Boolean) {
        // Only one timer runs: a new seat time cancels the previous one.
        countDownTimer?.cancel()
        // Runs for seconds × 1000 ms and ticks once a second.
        countDownTimer = object : CountDownTimer(seconds * 1000L, 1000L) {
            override fun onTick(left: Long) {
                // A countdown rounds up: with 20 s, a tick at 19 500 ms left shows (19500 + 999) /
                // 1000 = 20. A count-up with startSec 60 and 300 s shows 60 + 300 − 299 = 61 at
                // 299 000 ms left.
                val shown = if (countDown) ((left + 999) / 1000).toInt() else startSec + seconds - (left / 1000).toInt()
                // Only a count-up records the elapsed seconds; a countdown leaves paidSeatSeconds
                // unchanged.
                paidSeatSeconds = if (countDown) paidSeatSeconds else shown
                timeView.text = formatPerMinute(TimeUtils.formatDuration(shown))
            }

            override fun onFinish() {
                // The last text is 0 for a countdown, or startSec + seconds for a count-up.
                timeView.text = formatPerMinute(TimeUtils.formatDuration(if (countDown) 0 else startSec + seconds))
                // A free seat or a countdown runs onEnd. A paid count-up stores the total instead
                // (60 + 300 = 360) without calling onEnd.
                if (isFree || countDown) onEnd() else paidSeatSeconds = startSec + seconds
            }
        }.start()
    }

    /** The user's own video goes up to the room as [streamId], after the connection was granted. */
    fun publishOwnStream(streamId: String) {
        // UP is set before publishing, so stopLiveConnAndLeave will stop this stream.
        playState = ConfigApplication.PlayState.UP
        ZegoExpressEngine.getEngine()?.startPublishingStream(streamId)
    }

    /** The small view a streamer's gift request shows in: the text and the gift, for [showSeconds]. */
    class LiveConnection(private val activity: LiveRoomActivity) {
        /**
         * Shows the streamer's request in the gift_invite_tv view.
         */
        fun showGiftInvite(desc: String?, giftId: String?, showSeconds: Int?, completion: () -> Unit) {
            val view = activity.findViewById<TextView>(R.id.gift_invite_tv)
            // A missing or non-numeric id gives no gift: the text reads "Send me a gift" and a tap
            // only hides the view.
            val gift = giftId?.toLongOrNull()?.let { GiftResolver.findGiftById(it) }
            view.text = desc ?: "Send me a ${gift?.name ?: "gift"}"
            view.visibility = View.VISIBLE
            // Tapping hides the invite and sends the gift through the activity, to the current
            // gift receiver.
            view.setSingleClickListener {
                view.visibility = View.GONE
                gift?.let { activity.sendGift(it) }
            }
            // Hides after showSeconds (5 s, that is 5000 ms, when null). The delayed hide and
            // completion still run after a tap.
            view.postDelayed({
                view.visibility = View.GONE
                completion()
            }, (showSeconds ?: 5) * 1000L)
        }
    }


    /**
     * Receives every Zego callback for the room and works on the activity. Most callbacks only log
     * or forward to CommonConfig's zegoHandler; the broadcast callback drives the room's UI.
     */
    class LiveRoomEventHandler(val activity: LiveRoomActivity) : IZegoEventHandler() {
        override fun onDebugError(errorCode: Int, funcName: String, info: String) {
            // The readable error text comes from CommonConfig's codeMap.
            Logger.log(
                activity.userId,
                "onDebugError: errorCode = $errorCode, funcName = $funcName, info = $info,errorMsg:" + (CommonConfig.getInstance().codeMap[errorCode])
            )
            // Forwards to CommonConfig's handler first, then lets the activity react to the code.
            CommonConfig.getInstance().zegoHandler?.onDebugError(errorCode,funcName,info)
            activity.handleCallError(errorCode)
        }

        override fun onIMRecvBroadcastMessage(
            roomID: String?,
            messageList: ArrayList<ZegoBroadcastMessageInfo>?
        ) {
            super.onIMRecvBroadcastMessage(roomID, messageList)
            // Messages without a room id or list are ignored.
            roomID ?: return
            if (messageList == null) return
            // Only broadcasts for the room in enterLive count; messages still arriving for a room
            // left after liveStart are dropped.
            if (roomID != activity.enterLive?.roomInfo?.roomId?.toString()) return
            for (i in messageList) {
                Logger.log(
                    activity.userId,
                    "onIMRecvBroadcastMessage roomID = $roomID,item.message" + i.message
                )
                // Each message has its own try, so a message that fails to parse or handle is
                // skipped without stopping the rest.
                try {
                    var ext: IMCommonModel<IMLiveRoomData>? = null
                    // The TypeToken keeps the generic IMLiveRoomData type that broadcast
                    // serialized.
                    val data = GsonProvider.getGson().fromJson<IMCommonModel<IMLiveRoomData>>(
                        i.message,
                        object : TypeToken<IMCommonModel<IMLiveRoomData>>() {}.type
                    )
                    // Kept for the log lines below.
                    ext = data
                    if(data == null) continue
                    when (data.type) {
                        // Chat and gift broadcasts from both single rooms and parties.
                        LiveEventNames.liveMessage, LiveEventNames.multiHostsMessage -> {
                            // 来新消息
                            val message = LiveMessage().apply {
                                messageType = data.data.messageType
                                textMessage = data.data.textMessage
                                giftMessage = data.data.giftMessage
                                senderInfo = data.data.senderInfo
                                if (messageType == MessageTypes.MessageTypeNames.gift) {
                                    // A gift without a receiver is credited to the streamer, by
                                    // udid and nickname.
                                    receiverInfo =if( data.data.receiverInfo == null) {
                                        UserInfo().apply {
                                            this.udid = activity.enterLive?.streamerInfo?.udid
                                            this.nickname = activity.enterLive?.streamerInfo?.nickname
                                        }
                                    }else{
                                        data.data.receiverInfo
                                    }
                                  // The gift popup is shown while the message is still being
                                  // built, since the apply block runs as its receiver.
                                  activity.showLiveMessage(this)
                                    //送礼物之后添加热度
                                    activity.enterLive?.apply {
                                         streamerInfo?.apply {
                                             var oldGiftValues = giftValues
                                             var addGiftValues = giftMessage?.giftValues?:0
                                             giftValues = oldGiftValues + addGiftValues
                                         }
                                    }
                                    activity.findViewById<AppCompatTextView>(R.id.live_like)
                                        ?.setText( (activity.enterLive?.streamerInfo?.giftValues ?: 0).toString())
                                }
                            }
                            // Every chat or gift line from the room is added as not new.
                            activity.addChatMessage(message,false)
                        }
                        LiveEventNames.userEnterLive, LiveEventNames.userEnterMulti -> {
                            // User join events from both single rooms and parties.
                            Logger.log(activity.userId, ext?.data.toString())
                            // 有用户观看直播
                            data.data.liveUserInfo?.let {
                                activity.refreshUserInfo(it)
                                // A user without a nickname joins the avatar row but gets no chat
                                // line.
                                it.nickname?.let { nickname ->
                                    val message = activity.buildLiveMessage(nickname,it)
                                    val listView = activity.findViewById<RecyclerView>(R.id.chat_list)
                                    (listView.adapter as? LiveMessageAdapter)?.apply {
                                        // A buyUser gets a chat line and a queued enter effect.
                                        // Anyone else gets a small inflated view with their
                                        // nickname, added as a footer of the chat list.
                                        if(true == (it.buyUser)){
                                            activity.addChatMessage(message,false)
                                            EffectQueue.enqueue( EffectQueue.EffectType.ENTER_ROOM,
                                                it?.nickname,
                                                it?.avatar,
                                                activity.findViewById<SVGAImageView>(R.id.enter_effect),
                                                it?.showEnterEffect
                                            )
                                        }else{
                                            val view = LayoutInflater.from(activity).inflate(R.layout.normal_user_enter_live_room_layout,null,false)
                                            view.layoutParams = ViewGroup.LayoutParams(
                                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                                ViewGroup.LayoutParams.WRAP_CONTENT
                                            )
                                            view.apply {
                                                findViewById<TextView>(R.id.tv_nick_name).text = message.senderInfo?.nickname
                                            }
                                            addFooterView(view)
                                        }
                                    }
                                    // Scrolls to the end so the new line or footer can be seen.
                                    activity.refreshChatList()
                                }
                            }
                            // The count in the broadcast replaces the shown count and the stored
                            // count.
                            val audienceLater = data.data.liveUserNum
                            activity.findViewById<TextView>(R.id.audience_more)
                                ?.setText(audienceLater.toString())
                            activity.enterLive?.liveUserNum = audienceLater
                        }
                        // A special entry shows a "bought a ticket" line.
                        LiveEventNames.specialEnterLive ->{
                            data.data.liveUserInfo?.apply {
                                activity.showTicketBought(this)
                            }
                        }
                        LiveEventNames.userLeaveLive, LiveEventNames.userLeaveMulti -> {
                            // 有用户离开直播间
                            data.data.liveUserInfo?.let {
                                // The leaving user is removed from the avatar row.
                                activity.updateStreamer(it)
                            }
                            val audienceLater = data.data.liveUserNum
                            activity.findViewById<TextView>(R.id.audience_more)
                                ?.text =  audienceLater.toString()
                            activity.enterLive?.liveUserNum = audienceLater
                        }
                        // The live-end layout hides and the current room is left. If a
                        // recommendation exists, that streamer's room is joined by udid and any
                        // popup is dismissed; without one the screen stays out of any room.
                        LiveEventNames.liveStart -> {
                            // 开启新的直播
                            activity.findViewById<ViewGroup>(R.id.live_end_layout)?.visibility =
                                View.GONE
                            // 离开当前直播
                            activity.leaveZegoRoom("liveStart")
                            // 加入推荐直播间
                            activity.recommendItem?.streamerInfo?.udid?.let {
                                activity.joinLiveRoom(it)
                                try {
                                    // A dismiss failure is printed so it does not stop the room
                                    // switch.
                                    activity.popup?.dismiss()
                                } catch (e: Throwable) {
                                    e.printStackTrace()
                                }
                            }
                        }
                        LiveEventNames.liveEnd -> {
                            // 主播退出直播
                            activity.refreshGifts()
                            activity.stopLiveConnAndLeave(false)
                            activity.loadLiveEndRecommendations()
                            activity.findViewById<LiveClockView>(R.id.paid_clock_view)
                                ?.apply {
                                    cancelCountDown()
                                }
                            activity.findViewById<LiveClockView>(R.id.paid_clock_view)?.visibility = View.GONE
                        }

                        // The UI is touched only when the broadcast's heat differs from the stored
                        // value.
                        LiveEventNames.livingRoomDetail -> {
                            // 热度更新
                            activity.enterLive?.streamerInfo?.apply {
                                data.data?.let { giftValue ->
                                    if (this.giftValues != giftValue.giftValues) {
                                        this.giftValues = giftValue.giftValues
                                        activity.findViewById<AppCompatTextView>(R.id.live_like)
                                            ?.setText( (activity.enterLive?.streamerInfo?.giftValues ?: 0).toString())
                                    }
                                }
                            }
                        }
                        LiveEventNames.beCoHost,LiveEventNames.stopCoHost -> {
                            // The seat grid updates for any stopCoHost. For beCoHost it updates
                            // only when the new host is not this device.
                            if ((data.data?.hostInfo?.udid != DeviceId.deviceId) || data.type == LiveEventNames.stopCoHost) {
                                activity.findViewById<RecyclerView>(R.id.mult_join_rv)?.let {
                                    (it.adapter as? JoinUserAdapter)?.updateHostInfo(
                                        data.data?.hostInfo,
                                    )
                                }
                            }
                            Logger.log(activity.userId, data.type.toString())
                        }
                        LiveEventNames.askForGift -> {
                            // Gift requests show only in single rooms. toLong throws on a
                            // non-numeric id, and the surrounding catch then drops the message.
                            if (activity.liveType == RoomModeKeys.singleRoom) {
                                    data.data?.giftId?.apply {
                                    // The looked-up gift is used only in the completion's log
                                    // line.
                                    var gift = GiftResolver.findGiftById(this.toLong())
                                    activity.liveConnection?.showGiftInvite(
                                        desc = data.data?.desc,
                                        giftId =data.data?.giftId ,
                                        showSeconds = data.data?.showSeconds,
                                        completion = {
                                            Logger.log(
                                                activity.userId,
                                                "askForGift roomID = $roomID, messages = ${messageList.size}, type = ${data.type}, data = ${ext?.data}, gift = $gift"
                                            )
                                        }
                                    )
                                }
                            }
                            Logger.log(activity.userId, data.type.toString())
                        }
                        LiveEventNames.blurPartyScreen ->{
                            // 多人互动模式，本机不接收信息
                            if ((data.data?.userId != DeviceId.deviceId)) {
                             activity.findViewById<RecyclerView>(R.id.mult_join_rv)?.let {
                                 (it.adapter as? JoinUserAdapter)?.let {
                                     data.data?.apply {
                                         it.addJoinUser(this)
                                     }
                                 }
                             }
                            }
                            Logger.log(activity.userId, data.type.toString())
                        }
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }

        override fun onRoomStateUpdate(
            roomID: String,
            state: ZegoRoomState,
            errorCode: Int,
            extendedData: JSONObject
        ) {
            // Logs the state with the readable error text from codeMap.
            Logger.log(
                activity.userId,
                "onRoomStateUpdate: roomID = $roomID, state = $state, errorCode = $errorCode,errorMsg:" + (CommonConfig.getInstance().codeMap[errorCode])
            )
            CommonConfig.getInstance().zegoHandler?.onRoomStateUpdate(roomID, state, errorCode, extendedData)
            // Only DISCONNECTED reaches the activity's error handling, with its code.
            if(state == ZegoRoomState.DISCONNECTED){
                activity.handleCallError(errorCode)
            }
            // Shows the state as a toast through showIfDebug.
            ToastUtil.showIfDebug("status:" + state)
        }

        override fun onRoomStreamUpdate(
            roomID: String,
            updateType: ZegoUpdateType,
            streamList: ArrayList<ZegoStream>
        ) {
            // Stream changes are only logged; this handler starts no playback, which goes through
            // onStreamerChanged.
            Logger.log(
                activity.userId,
                "onRoomStreamUpdate: roomID = $roomID, updateType = $updateType"
            )
            for (i in 0 until streamList.size) {
                Logger.log(activity.userId, "streamID = ${streamList[i].streamID}")
            }
        }

        override fun onRoomUserUpdate(
            roomID: String,
            updateType: ZegoUpdateType,
            userList: ArrayList<ZegoUser>
        ) {
            // Called because login enables user status notification; joins and leaves are only
            // logged.
            Logger.log(activity.userId, "onRoomUserUpdate:roomID = $roomID, updateType = $updateType")
            for (i in 0 until userList.size) {
                Logger.log(activity.userId,
                    "userID = " + userList[i].userID + ", userName = " + userList[i].userName
                )
            }
        }

        /**
         * Passes through to the default handler.
         */
        override fun onPlayerQualityUpdate(streamID: String?, quality: ZegoPlayStreamQuality?) {
            super.onPlayerQualityUpdate(streamID, quality)
        }

        override fun onPlayerRenderVideoFirstFrame(streamID: String?) {
            super.onPlayerRenderVideoFirstFrame(streamID)
            Logger.log(activity.userId, "onPlayerRenderVideoFirstFrame:" )
            // The first frame shows the play layout and the streamer's video and hides the loading
            // image that resetRoomState shows.
            activity.findViewById<ConstraintLayout>(R.id.play_layout)?.visibility = View.VISIBLE
            activity.findViewById<TextureView>(R.id.live_stream_camera)?.visibility = View.VISIBLE
            activity.findViewById<ImageView>(R.id.loading_iv)?.visibility = View.GONE
        }

        override fun onPlayerStateUpdate(
            streamID: String,
            state: ZegoPlayerState,
            errorCode: Int,
            extendedData: JSONObject
        ) {
            // Player state changes are only logged.
            Logger.log(
                activity.userId,
                "onPlayerStateUpdate: streamID = $streamID, state = $state, errCode = $errorCode,errorMsg:" + (CommonConfig.getInstance().codeMap[errorCode])
            )
        }

        override fun onPublisherQualityUpdate(streamId: String?, quality: ZegoPublishStreamQuality?) {
            super.onPublisherQualityUpdate(streamId, quality)
        }

        override fun onPublisherStateUpdate(
            streamID: String,
            state: ZegoPublisherState,
            errorCode: Int,
            extendedData: JSONObject
        ) {
            // Publisher state changes are only logged.
            Logger.log(
                activity.userId,
                "onPublisherStateUpdate: streamID = $streamID, state = $state, errCode = $errorCode,errorMsg:" + (CommonConfig.getInstance().codeMap[errorCode])
            )
        }

        override fun onIMRecvCustomCommand(roomID: String?, fromUser: ZegoUser?, command: String?) {
            super.onIMRecvCustomCommand(roomID, fromUser, command)
            Logger.log(
                activity.userId,
                "onIMRecvCustomCommand: roomID = $roomID,fromUser:$fromUser,command:$command"
            )
            ToastUtil.showIfDebug(command ?: "")
            // Forwarded to CommonConfig's handler, then handled by the activity (kick or stop
            // connection).
            CommonConfig.getInstance().zegoHandler?.onIMRecvCustomCommand(roomID, fromUser, command)
            activity.handleCommand(command)
        }
    }

    companion object {

        /**
         * The do-nothing callback passed as the popup's first action in showGirlInfo.
         */
        object NoOpAction : () -> Unit {
            override fun invoke() {}
        }

        object ConsumingTouchListener : View.OnTouchListener {
            /**
             * Returning true consumes every touch event on the view it is set on.
             */
            override fun onTouch(v: View?, event: MotionEvent?) = true
        }

        object ErrorPrinter : Consumer<Throwable> {
            /**
             * Prints the stack trace of an Rx error.
             */
            override fun accept(t: Throwable?) = t!!.printStackTrace()
        }

        object ErrorIgnorer : Consumer<Throwable> {
            /**
             * Drops an Rx error silently.
             */
            override fun accept(t: Throwable?) = Unit
        }

        /** Unlock type of a VIP purchase (posts CHARGE_VIP). */
        fun vipUnlockType(): Int = 0

        /** Unlock type of a coin purchase. */
        fun coinUnlockType(): Int = 1

        /** Sends [gift] from the room's gift invite or panel. */
        fun forwardV1(activity: LiveRoomActivity, gift: GiftModel) {
            activity.sendGift(gift)
        }

        /** A girl's card over the room, with a gift for her. */
        fun showGirlInfo(activity: LiveRoomActivity, girl: Girl) {
            // The old popup is dismissed first, so only one shows over the room.
            activity.popup?.dismiss()
            // The text is nickname, age, a line break and the description; a null nickname or
            // description becomes empty. The OK button opens the gift panel addressed to this
            // girl.
            activity.popup = NotificationPopup.create(
                activity, "${girl.nickname ?: ""} ${girl.age}\n${girl.description ?: ""}", NoOpAction,
                { openGiftPanel(activity, UserInfo().apply { udid = girl.udid; nickname = girl.nickname }) },
                okText = "Send a gift", exitText = "Close"
            ).also { it.show(activity.findViewById<View>(R.id.container_play_new)) }
        }

        /** The gift panel, for [user] (the streamer when null). */
        fun openGiftPanel(activity: LiveRoomActivity, user: UserInfo?) {
            // The receiver is set before the panel shows, so a gift picked next goes to this user,
            // or to the streamer when the user is null.
            activity.setStreamer(user ?: activity.enterLive?.streamerInfo)
            val list = activity.findViewById<RecyclerView>(R.id.gift_list)
            // The adapter is built on the first open only; it copies CommonConfig's gift list at
            // that moment.
            if (list.adapter == null) {
                list.layoutManager = GridLayoutManager(activity, 4)
                list.adapter = GiftAdapter(ArrayList(CommonConfig.getInstance().giftList ?: emptyList()), object : GiftAdapter.GiftClickListener {
                    // A gift tap sends to whoever is the receiver when the tap happens.
                    override fun onGiftClick(gift: GiftModel) = activity.sendGift(gift)
                })
            }
            // For example, "To " followed by the tapped user's nickname, or the streamer's
            // nickname when the user is null.
            activity.findViewById<TextView>(R.id.gift_to_tv).text = "To " + (user?.nickname ?: activity.enterLive?.streamerInfo?.nickname ?: "")
            activity.findViewById<View>(R.id.gift_pan_layout).visibility = View.VISIBLE
        }

        /** Back to watching: the seat or connection clock stops and the loading image shows until the next frame. */
        fun resetRoomState(activity: LiveRoomActivity) {
            activity.countDownTimer?.cancel()
            // The loading image stays until onPlayerRenderVideoFirstFrame hides it.
            activity.findViewById<View>(R.id.loading_iv)?.visibility = View.VISIBLE
        }

        /** The room now shows [streamId]: the old stream stops, the new one plays on the streamer's view. */
        fun onStreamerChanged(activity: LiveRoomActivity, streamId: String?) {
            // Without an engine or a stream id nothing changes, and the current stream keeps
            // playing.
            val engine = ZegoExpressEngine.getEngine() ?: return
            streamId ?: return
            // Only one stream plays: the old one stops before the new id is stored.
            activity.playingStream?.let { engine.stopPlayingStream(it) }
            activity.playingStream = streamId
            // The new stream renders on the streamer's TextureView.
            engine.startPlayingStream(streamId, ZegoCanvas(activity.findViewById<TextureView>(R.id.live_stream_camera)))
        }
    }
}
