package com.example.other.play

import android.Manifest
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.example.cache.NoLoadWithDoubleUrlVideo
import com.example.config.CommonConfig
import com.example.config.ToastUtil
import com.example.config.GiftResource
import com.example.config.IdUtils
import com.example.config.Logger
import com.example.config.ThreadUtils
import com.example.config.TimeUtils
import com.example.config.VideoCallState
import com.example.config.base.BasePayActivity
import com.example.config.base.SoundPoolManager
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.config.model.gift.GiftModel
import com.example.config.report.CallReport
import com.example.config.view.CannotInputEditText
import com.example.config.view.LiveClockView
import com.example.config.view.keyboard.AnimationStateListener
import com.example.config.view.keyboard.KeyboardHelper
import com.example.other.CallNotifier
import com.example.other.R
import com.example.other.game.GameHelper
import com.example.other.gift.GiftEffectPlayer
import com.example.other.gift.GiftItem
import com.example.other.gift.GiftMessage
import com.example.other.gift.GiftSender
import com.example.other.gift.GiftShowManager
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.tbruyelle.rxpermissions2.RxPermissions
import im.zego.zegoexpress.ZegoExpressEngine
import io.reactivex.functions.Consumer
import org.json.JSONObject

/**
 * 视频通话页面。
 */
class PlayVideoNewActivity : BasePayActivity(), PlayView,
    AnimationStateListener {

    private var lastCallTime = 0L

    // ZegoExpressEngine 相关
    private var zegoEngine: ZegoExpressEngine? = null
    private var videoCallBean: VideoCallBean? = null
    private var callStartTime = 0L
    private var connectElapsedMillis: Long = 0

    private var currentAuthorId = ""

    /** 计时开始时间戳（毫秒），用于上报 Zego 通话时长 */
    private var zegoStartTime = 0L
    private var zegoStatus = ""

    private var countDownTimer: CountDownTimer? = null
    private var freeTimeTimer: CountDownTimer? = null
    private var autoHangUpTimer: CountDownTimer? = null
    private var loopTimer: CountDownTimer? = null
    private var callTimer: CountDownTimer? = null
    private var cancelButtonTimer: CountDownTimer? = null
    private var animator: ObjectAnimator? = null

    /** 已计时的通话秒数 */
    private var callSeconds = 0
    private var isForward: Boolean = false
    private var isConnected: Boolean = false
    private var isPlayerStopped: Boolean = false
    private var useSharedPlayer: Boolean = false
    private var isCallConnected: Boolean = false
    private var isBlurEnabled: Boolean = false
    private var isBlocked: Boolean = false
    private var isEnded: Boolean = false
    private var isCoinsPopupShowing: Boolean = false
    private var isInputLocked: Boolean = false
    private var isCameraEnabled = false

    override lateinit var presenter: PlayPresenter
    private lateinit var giftManager: GiftShowManager
    private var giftPlayer: GiftEffectPlayer? = null
    private var followModule: FollowModule? = null
    private var gameHelper: GameHelper? = null
    private var listener: KeyboardHelper? = null
    private var popup: com.zyyoona7.popup.b? = null

    private val pageName: String = javaClass.simpleName
    private var callType: String = ""
    private var callMode: String? = null
    private var authorId: String = ""
    private var streamId: String = ""
    private var channelName: String = ""
    private var pendingRunnable: Runnable? = null
    private lateinit var delayedRunnable: Runnable

    private var girl: Girl? = null

    companion object {
        private var lastTimestamp = 0L
    }

    override fun finish() {
        findViewById<ConstraintLayout>(R.id.lottery_game_root_cl)?.visibility = View.GONE
        gameHelper?.release()
        super.finish()
        Logger.log("live_log", "isForward->$isForward")
        // Forwarding happens after super.finish() and only when isForward is set and girl is
        // non-null.
        if (isForward) {
            girl?.let { forwardTo(it) }
        }
        // The global calling state is reset and the keep-screen-on flag set in onCreate is cleared
        // every time the page finishes.
        CommonConfig.getInstance().setCallingState(-1)
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun getStreamId(): String = streamId

    /** 延迟显示取消按钮 */
    fun showCancelButtonDelayed() {
        findViewById<ImageView>(R.id.cancel_connecting)?.visibility = View.GONE
        // The cancel button is hidden for about six seconds and then shown. Only onFinish does
        // work, and onTick is empty.
        cancelButtonTimer = object : CountDownTimer(6001L, 1000L) {
            override fun onFinish() {
                findViewById<ImageView>(R.id.cancel_connecting)?.visibility = View.VISIBLE
            }

            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
            }
        }
        cancelButtonTimer!!.start()
    }

    fun getPendingRunnable(): Runnable? {
        return pendingRunnable
    }

    fun setBlurEnabled(isBlurEnabled: Boolean) {
        this.isBlurEnabled = isBlurEnabled
    }

    /** 开始通话计时，免费类型的通话同时显示剩余免费秒数 */
    fun startCallTimer() {
        when (callType) {
            "blurVideo", "subZego", "freeZego", "freeVideo" -> {
                findViewById<TextView>(R.id.free_remain_time_tip)?.text =
                    "Remaining free seconds:" + videoCallBean?.playSec
                findViewById<TextView>(R.id.free_remain_time_tip)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.free_remain_time_tip)?.postInvalidate()
            }
        }
        // Any running timer is cancelled and the count is reset before a new one starts, so
        // calling this again restarts the display from 00:00 instead of running two counters.
        freeTimeTimer?.cancel()
        callSeconds = 0
        findViewById<AppCompatTextView>(R.id.live_free_time)?.visibility = View.VISIBLE
        // The timer length is Int.MAX_VALUE ms (2,147,483,647 ms, about 24.8 days), so in practice
        // it only counts up. Elapsed time comes from counting ticks in callSeconds, not from
        // millisUntilFinished.
        freeTimeTimer = object : CountDownTimer(Int.MAX_VALUE.toLong(), 1000L) {
            override fun onFinish() {
                findViewById<AppCompatTextView>(R.id.live_free_time)?.text = "00:00"
            }

            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                setCallSeconds(getCallSeconds() + 1)
                val timeText = TimeUtils.formatSeconds(getCallSeconds())
                findViewById<AppCompatTextView>(R.id.live_free_time)?.text = timeText
                // Only the free call types go on to update the remaining-seconds tip. Other types
                // stop after the elapsed time is shown.
                when (getCallType()) {
                    "blurVideo", "subZego", "freeZego", "freeVideo" -> {
                    }
                    else -> return
                }
                // Once the call is paid, the free-seconds tip stops updating.
                if (!isCallPaid()) {
                    // Remaining free time is playSec minus the elapsed seconds, floored at 0. For
                    // example, playSec 30 after 35 ticks shows 0. With no videoCallBean, playSec
                    // counts as 0.
                    var remainSeconds = (getVideoCallBean()?.playSec ?: 0) - getCallSeconds()
                    if (remainSeconds < 0) {
                        remainSeconds = 0
                    }
                    findViewById<TextView>(R.id.free_remain_time_tip)?.post {
                        findViewById<TextView>(R.id.free_remain_time_tip)?.text =
                            " Remaining free seconds: $remainSeconds"
                    }
                }
            }
        }
        freeTimeTimer?.start()
        videoCallBean?.let {
            val remainSec = it.remainSec
            // The clock appears only when remainSec is positive. Zero or negative leaves it
            // hidden.
            if (remainSec > 0) {
                findViewById<LiveClockView>(R.id.clock_view)?.visibility = View.VISIBLE
                findViewById<LiveClockView>(R.id.clock_view)?.start(remainSec)
            }
        }
        startCallTasks()
    }

    @Subscribe(tags = [Tag("HEART_BEAT_STOP")], thread = EventThread.MAIN_THREAD)
    fun hearBeatStop(callId: String) {
        // Only a stop event for the current call's callId ends this call. With no videoCallBean
        // the comparison is false, so the event is ignored.
        if (videoCallBean?.roomInfo?.callId == callId) {
            onCallEnded()
        }
    }

    override fun showChatList(itemList: List<ChatItem>, needArrange: Boolean) {
        if (needArrange) {
            ToastUtil.showIfDebug("need arrange again")
            // The fake input is shown and history loaded only when callMode is in autoPlayGirlIds.
            // A null list hides it, and a null callMode is matched as "".
            if (CommonConfig.getInstance().autoPlayGirlIds == null || !CommonConfig
                    .getInstance()
                    .autoPlayGirlIds!!
                    .contains(callMode ?: "")
            ) {
                (findViewById<CannotInputEditText>(R.id.edit_fake)).visibility = View.GONE
            } else {
                (findViewById<CannotInputEditText>(R.id.edit_fake)).visibility = View.VISIBLE
                presenter?.loadHistory(callMode)
            }
        } else {
            findViewById<RecyclerView>(R.id.chat_list)?.adapter?.let { adapter ->
                val chatAdapter = adapter as PlayChatAdapter
                // The adapter refresh runs on the UI thread. Scrolling is skipped for an empty
                // list, where size - 1 would be -1.
                runOnUiThread {
                    chatAdapter.notifyDataSetChanged()
                    if (itemList.isNotEmpty()) {
                        findViewById<RecyclerView>(R.id.chat_list)?.scrollToPosition(itemList.size - 1)
                    }
                }
            }
        }
    }

    fun getChannelName(): String = channelName

    fun setBlocked(isBlocked: Boolean) {
        this.isBlocked = isBlocked
    }

    /** 对方长时间未接通时自动挂断 */
    fun startAutoHangUpTimer() {
        // No hang-up timer starts once the call is connected.
        if (isConnected) {
            return
        }
        Logger.log("---", CommonConfig.getInstance().autoHangUpSeconds.toString())
        // toLong() comes before multiplying by 1000, so the product is a Long and does not
        // overflow Int. For example, 30 seconds gives 30000 ms.
        autoHangUpTimer = object : CountDownTimer(
            CommonConfig.getInstance().autoHangUpSeconds.toLong() * 1000,
            1000L
        ) {
            override fun onFinish() {
                hangUpForTimeout()
            }

            override fun onTick(millisUntilFinished: Long) {
            }
        }
        autoHangUpTimer?.start()
    }

    override fun showNewMessages(historyList: ArrayList<ChatItem>) {
        findViewById<RecyclerView>(R.id.chat_list)?.adapter?.let { adapter ->
            val chatAdapter = adapter as PlayChatAdapter
            runOnUiThread {
                chatAdapter.notifyDataSetChanged()
                if (historyList.isNotEmpty()) {
                    findViewById<RecyclerView>(R.id.chat_list)?.scrollToPosition(historyList.size - 1)
                }
            }
        }
    }

    fun getConnectElapsedMillis(): Long = connectElapsedMillis

    override fun appendChatList(data: List<ChatItem>, needArrange: Boolean) {
        if (needArrange) {
            ToastUtil.showIfDebug("need arrange again")
            // Same rule as showChatList: the fake input is shown and history loaded only when
            // callMode is listed in autoPlayGirlIds.
            if (CommonConfig.getInstance().autoPlayGirlIds == null || !CommonConfig
                    .getInstance()
                    .autoPlayGirlIds!!
                    .contains(callMode ?: "")
            ) {
                (findViewById<CannotInputEditText>(R.id.edit_fake)).visibility = View.GONE
            } else {
                (findViewById<CannotInputEditText>(R.id.edit_fake)).visibility = View.VISIBLE
                presenter?.loadHistory(callMode)
            }
        } else {
            findViewById<RecyclerView>(R.id.chat_list)?.adapter?.let { adapter ->
                val chatAdapter = adapter as PlayChatAdapter
                runOnUiThread {
                    chatAdapter.notifyDataSetChanged()
                    if (data.isNotEmpty()) {
                        findViewById<RecyclerView>(R.id.chat_list)?.scrollToPosition(data.size - 1)
                    }
                }
            }
        }
    }

    fun getPageName(): String = pageName

    fun setCameraEnabled(isCameraEnabled: Boolean) {
        this.isCameraEnabled = isCameraEnabled
    }

    fun getCallSeconds(): Int = callSeconds

    fun setEnded(isEnded: Boolean) {
        this.isEnded = isEnded
    }

    /** 关闭摄像头并停止推流 */
    fun stopCameraPublish() {
        // The camera checkbox is unchecked together with stopping the stream so the switch matches
        // the publish state.
        findViewById<CheckBox>(R.id.hide_camera)?.isChecked = false
        zegoEngine?.stopPublishingStream()
    }

    fun getAuthorId(): String = authorId

    fun setCoinsPopupShowing(isCoinsPopupShowing: Boolean) {
        this.isCoinsPopupShowing = isCoinsPopupShowing
    }

    /** 上报 Zego 通话时长 */
    fun reportZegoDuration() {
        when (callType) {
            "freeZego", "payZego" -> {
                // Duration runs from zegoStartTime to now, in ms. The start time and status are
                // then reset, so the next report starts from a clean state. Only freeZego and
                // payZego calls are reported.
                val duration = System.currentTimeMillis() - zegoStartTime
                CallReport.logCallDuration(
                    authorId,
                    videoCallBean?.roomInfo?.callId ?: "",
                    callType,
                    zegoStatus,
                    duration.toInt()
                )
                zegoStartTime = 0L
                zegoStatus = ""
            }
        }
    }

    fun getCallType(): String {
        return callType
    }

    fun setCallConnected(isCallConnected: Boolean) {
        this.isCallConnected = isCallConnected
    }

    override fun showGift(gift: GiftModel) {
        // The gift id is turned into a string, and the icon is looked up by that same string id.
        val giftItem = GiftItem(gift.id.toString(), gift.name, "", gift.giftNum)
        giftItem.giftIcon = GiftResource.getIcon(giftItem.giftId)
        val sender = GiftSender(
            IdUtils.newId(),
            videoCallBean?.girlId,
            CommonConfig.getInstance().userId,
            videoCallBean?.nickname,
            CommonConfig.getInstance().countryCode,
            "",
            0
        )
        val message = GiftMessage()
        message.setGift(giftItem)
        message.setSender(sender)
        giftManager.addGift(message)
    }

    fun setInputLocked(isInputLocked: Boolean) {
        this.isInputLocked = isInputLocked
    }

    override fun onBackPressed() {
        // While the connecting layout is visible, back cancels the connection attempt. Otherwise
        // it asks to confirm the hang-up.
        if (findViewById<ConstraintLayout>(R.id.connect_layout).visibility == View.VISIBLE) {
            cancelConnecting()
        } else {
            confirmHangUp()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CallNotifier.finishLiveRoom()
        setContentView(R.layout.activity_play_new)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        GSYVideoType.setShowType(GSYVideoType.SCREEN_TYPE_FULL)
        followModule = FollowModule("videoCall")
        presenter = ChatPresenter(ChatRepository.getInstance(), this)

        listener = KeyboardHelper(this)

        CommonConfig.getInstance().setScene("default")

        setupCallState()
        initView()
        setupListeners()

        showConnectingState()

        // Audio and camera are requested together. A denial turns the camera off and finishes the
        // page. A grant only records the result in this callback. requestVideoCall and the
        // cancel-button timer run only in the branch where permissions were already held.
        if (!hasPermissions()) {
            RxPermissions(this)
                .request(
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
                .subscribe(
                object : Consumer<Boolean> {
                    override fun accept(aBoolean: Boolean) {
                        val jsonObject = JSONObject()
                        // JSONObject.put can throw JSONException. Catching it keeps a logging
                        // failure from skipping the denial handling below.
                        try {
                            jsonObject.put("task_result", aBoolean)
                            EventLogger.instance.trackTask(
                                SensorsLogConst.Tasks.REQUEST_PERMISSION,
                                jsonObject
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        if (!aBoolean) {
                            setCameraEnabled(false)
                            finish()
                        }
                    }
                })
        } else {
            isCameraEnabled = true
            requestVideoCall(girl?.authorId ?: authorId)
            lastCallTime = System.currentTimeMillis()
            showCancelButtonDelayed()
        }
        // This runs in both branches. The permission result arrives asynchronously, so it runs
        // before that result is known.
        startCallFlow()
    }

    override fun onDestroy() {
        releaseCall()
        VideoCallState.setActive(false)
        // The engine event handler and player callbacks are cleared before teardown so later
        // callbacks no longer reach this activity.
        zegoEngine?.setEventHandler(null)
        findViewById<NoLoadWithDoubleUrlVideo>(R.id.player).setVideoAllCallBack(null)
        clearHandlers()
        loopTimer?.cancel()
        freeTimeTimer?.cancel()
        countDownTimer?.cancel()
        autoHangUpTimer?.cancel()
        callTimer?.cancel()
        animator?.cancel()
        findViewById<LiveClockView>(R.id.clock_view)?.stop()
        ThreadUtils.removeCallbacks(delayedRunnable)
        dismissDialogs()
        presenter?.setChatId("")
        super.onDestroy()
        followModule?.release()
        presenter.destroy()
        findViewById<NoLoadWithDoubleUrlVideo>(R.id.player).release()
        // The shared player is left alone here. onPause pauses it only when it is shared and
        // playing.
        if (!useSharedPlayer) {
            GSYVideoManager.instance().pause()
        }
        // The global call state goes back to defaults: girl id "0", empty room and call ids.
        CommonConfig.getInstance().setOnCall(false)
        CommonConfig.getInstance().setCurrentGirlId("0")
        CommonConfig.getInstance().setCurrentRoomId("")
        CommonConfig.getInstance().setCurrentCallId("")
        RxBus.get().post("DESTROY_ENGINE", "s")
        listener?.release()
        CommonConfig.getInstance().resetCallState()
        pendingRunnable?.let {
            ThreadUtils.removeCallbacks(it)
            pendingRunnable = null
        }
        currentAuthorId = ""
        giftPlayer?.release()
    }

    override fun onPause() {
        SoundPoolManager.getInstance().stop()
        findViewById<NoLoadWithDoubleUrlVideo>(R.id.player)?.onVideoPause()
        // Any Throwable from the player manager is swallowed so super.onPause() is always reached.
        try {
            if (GSYVideoManager.instance().isPlaying && useSharedPlayer) {
                GSYVideoManager.instance().pause()
            }
        } catch (e: Throwable) {
        }
        // The keyboard listener is detached while paused and attached again in onResume.
        listener?.setListener(null)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        val video = findViewById<NoLoadWithDoubleUrlVideo>(R.id.player)
        // Playback resumes only for a visible player with a positive videoId that was not stopped.
        if (video != null && video.visibility == View.VISIBLE && video.videoId > 0L && !isPlayerStopped) {
            video.resumePlay()
        }
        // RESULT_OK is set on every resume.
        setResult(RESULT_OK)
        listener?.setListener(this)
    }
}
