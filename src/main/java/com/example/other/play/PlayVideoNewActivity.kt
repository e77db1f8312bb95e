package com.example.other.play

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.IconUrlCache
import com.example.config.AnimUtil
import com.example.config.App2
import com.example.config.CommonConfig
import com.example.config.ImageLoader
import com.example.config.base.BasePayActivity
import com.example.config.setSingleClickListener
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.SensorsKeys
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.config.model.gift.GiftModel
import com.example.config.view.BottomPopup
import com.example.config.view.panel.AnimationStateListener
import com.example.config.view.panel.KeyboardHelper
import com.example.other.R
import com.example.other.chat.MsgTipAdapter
import com.example.other.game.GameHelper
import com.example.other.live.GiftInviteView
import com.example.other.live.GiftLoader
import com.example.other.live.StreamInfo
import com.zyyoona7.popup.EasyPopup
import im.zego.zegoexpress.ZegoExpressEngine
import java.util.ArrayList
import java.util.HashSet
import org.json.JSONException
import org.json.JSONObject

/**
 * Video call screen. Holds the call state, timers, popups and event logging for one call.
 */
class PlayVideoNewActivity : BasePayActivity(), PlayView, AnimationStateListener {


    private var isPaused: Boolean = false
    private var zegoEngine: ZegoExpressEngine? = null
    private var isCallStarted: Boolean = false
    private var gameHelper: GameHelper? = null
    private var lastClickTime: Long = 0L
    private var giftLoader: GiftLoader? = null
    private var sendGiftLoader: GiftLoader? = null
    private var isPublishing: Boolean = false
    private var gameBoxAnimator: ObjectAnimator? = null
    private var gameBoxTimer: CountDownTimer? = null
    private var isVideoStarted: Boolean = false
    private var isLocalSmall: Boolean = false
    private var selectedPosition: Int = -1
    private var enterTime: Long = 0L
    private var totalTime: Long = 0L
    @JvmField
    var playPresenter: PlayPresenter? = null

    private val loggedEvents: HashSet<String> = HashSet()
    private var callCount: Int = 0
    private var durationTimer: CountDownTimer? = null
    private var isHangUp: Boolean = false

    private var isChatShown: Boolean = false

    private var isFollowed: Boolean = false


    private var needConnectPage: Boolean = false
    private var isMicOn: Boolean = false
    private var isSpeakerOn: Boolean = false
    private var isCameraOn: Boolean = false

    var videoCallBean: VideoCallBean? = null



    private var connectStartTime: Long = 0
    private var inviteStartTime: Long = 0
    private var callStartTime: Long = 0
    private var connectTimeoutTimer: CountDownTimer? = null
    private var remoteUserId: String = ""
    private var retryCount: Int = 0
    private var giftInviteView: GiftInviteView? = null
    var roomId: String = ""
    var streamId: String = ""
    var otherStreamId: String = ""
    private var isRoomLogin: Boolean = false
    private var isDialogShown: Boolean = false
    private var remainTimer: CountDownTimer? = null
    private var isRecharging: Boolean = false
    private var chargeTimer: CountDownTimer? = null
    private var giftIndex: Int = 0
    private var freeTimer: CountDownTimer? = null
    private var hintTimer: CountDownTimer? = null
    private var callTimer: CountDownTimer? = null
    private var isPlaying: Boolean = false
    private var isRemoteVideoOn: Boolean = false
    private var isEnded: Boolean = false

    private var callMinutes: Int = 0
    private var isCharged: Boolean = false
    private var isAutoAccept: Boolean = false



    private var coinsText: AppCompatTextView? = null

    private var loadingDialog: Dialog? = null
    private var keyboardHelper: KeyboardHelper? = null


    private var keyboardHeight: Int = 0


    private var freeSeconds: Int = 0

    @JvmField
    var msgTipAdapter: MsgTipAdapter? = null
    @JvmField
    var giftPopup: com.qmuiteam.qmui.widget.popup.b? = null

    private var errorPopup: EasyPopup? = null
    private var tipPopup: com.qmuiteam.qmui.widget.popup.b? = null
    private var followPopup: com.qmuiteam.qmui.widget.popup.b? = null

    private var popupWindow: PopupWindow? = null
    private var hideRunnable: Runnable? = null


    private var isGiftShowing: Boolean = false
    private var followModule: FollowModule? = null
    private var rechargePopup: BottomPopup? = null
    private var exitPopup: BottomPopup? = null



    private val cameraTag: String = "PlayVideo_camera"

    private var channelName: String = ""

    private var isFrontCamera: Boolean = false
    private var extraInfo: String = ""

    private var streamInfo = StreamInfo()

    // Periodically shakes the game box icon while the activity is alive
    private var gameBoxRunnable = Runnable {
        // The runnable may run after the activity has begun finishing. This check keeps a timer
        // from being started against a dead window.
        if (!isFinishing && !isDestroyed) {
            // Runs 20 ticks of gameBoxInterval. With the default 180000 ms that is 20 × 3 min, one
            // hour in all, and the first shake comes right at start().
            gameBoxTimer = object : CountDownTimer(
                20L * gameBoxInterval,
                gameBoxInterval
            ) {

                override fun onTick(millisUntilFinished: Long) {
                    // lastGameBoxTime lives in the companion, so every instance of this activity
                    // reads and writes the same value.
                    lastGameBoxTime = System.currentTimeMillis()
                    // The animator is created once on the first tick and reused afterwards. Each
                    // later tick only resets repeatCount and starts it again.
                    if (this@PlayVideoNewActivity.gameBoxAnimator == null) {
                        this@PlayVideoNewActivity.gameBoxAnimator =
                            AnimUtil.shake(findViewById<ImageView>(R.id.game_box), 5f)
                    }
                    this@PlayVideoNewActivity.gameBoxAnimator?.repeatCount = 1
                    this@PlayVideoNewActivity.gameBoxAnimator?.start()
                }

                override fun onFinish() {

                }
            }
            this@PlayVideoNewActivity.gameBoxTimer?.start()
        }
    }


    private var remainTime = 0L


    var library: String = ""
    var authorId: String? = ""
    var sourceChannel: String = ""

    var girl: Girl? = null

    private var pageUrl: String = ""

    /**
     * Defaults to "mock". This value picks the connect timeout length and where logged author ids
     * come from.
     */
    private var callType: String = "mock"

    private var gender: String = "female"

    private var avatarRes = R.drawable.boy1

    private val giftList = ArrayList<GiftModel>()

    companion object {
        val REQUEST_CODE_CAMERA: Int = 2
        val REQUEST_CODE_AUDIO: Int = 3
        val ARG_EXTRA_DATA: String = "argsdgwgd"
        val PAGE_URL: String = "page_url"
        val ARG_EXTRA_INFO: String = "argdfsgd"
        val CHAT_ID: String = "chat_id"
        val AUTHOR_TYPE: String = "author_type"
        val AUTHOR_GENDER: String = "author_gender"
        val AUTHOR_ID_STR: String = "author_id_str"
        val AUTHOR_UDID: String = "author_udid"
        val AUTHOR_EXTRA: String = "author_SGSDGS"
        val ARG_MUST_THIS_GIRL: String = "ARG_MUST_THIS_GIRL"
        val ARG_EMPTY: String = ""
        val IS_FROM_VERTICAL: String = "IS_FROM_VERTICAL"
        var lastGameBoxTime = 0L
        // Shared by all instances. It is measured in milliseconds and defaults to 3 minutes, and
        // it sets both the tick spacing and the total length of the game box timer.
        var gameBoxInterval = 180000L
    }


    init {

        setPageName("live_chat")

        // The call count is read once when the activity object is constructed, not when the screen
        // is shown.
        callCount = CommonConfig.getInstance().getCallCount()
    }

    private fun showCallCancelledPopup() {
        //通话中断
        if (!isFinishing && !isDestroyed) {
            // Builds the popup on the main thread, so this method can be called from any thread.
            runOnUiThread {
                var popup = EasyPopup.create()
                    .setContentView(this, R.layout.popu_play_error)
                    .setFocusAndOutsideEnable(false)
                    .setOnDismissListener {
                        // Every way of dismissing this popup ends the activity, including the ok
                        // button below.
                        finish()
                    }
                    .apply()
                // Dismissing the popup also finishes the activity through the dismiss listener. A
                // failure while dismissing is only printed.
                popup?.findViewById<View>(R.id.ok)?.setSingleClickListener {
                    try {
                        popup.dismiss()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                popup?.findViewById<AppCompatTextView>(R.id.buy_number_et)?.text =
                    "The video call has been cancelled!"
                // Posting to connect_layout defers showing the popup until that view is processed.
                // If showAtLocation throws, the error is swallowed and no popup appears.
                findViewById<ConstraintLayout>(R.id.connect_layout)?.post {
                    try {
                        popup?.showAtLocation(findViewById<ConstraintLayout>(R.id.connect_layout), Gravity.CENTER, 0, 0)
                    } catch (e: Throwable) {
                    }
                }
            }
        }
    }

    // Gives up the call when it is not connected before the timeout
    private fun startConnectTimeout() {
        // Cancels any earlier countdown first, so calling this twice never leaves two timeouts
        // that could both hang up.
        connectTimeoutTimer?.cancel()
        // "chatGirl" calls get 30 s to connect, and every other call type, including the default
        // "mock", gets 15 s.
        var millis = when (callType) {
            "chatGirl" -> {
                30 * 1000L
            }

            else -> {
                15 * 1000L
            }
        }
        connectTimeoutTimer = object : CountDownTimer(millis, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                // If the call connected before the deadline, the timeout does nothing.
                if (!isConnected()) {
                    val eventProperties = JSONObject()
                    try {
                        eventProperties.put("task_action", "CONNECT_STATUS")
                        eventProperties.put("task_result", "fail")
                        eventProperties.put("library", this@PlayVideoNewActivity.library)
                        eventProperties.put(
                            "if_charge",
                            if (this@PlayVideoNewActivity.isFreeCall()) 0 else 1
                        )
                        eventProperties.put("roomid", this@PlayVideoNewActivity.roomId)
                        eventProperties.put("streamid", this@PlayVideoNewActivity.streamId)
                        eventProperties.put("streamid_other", this@PlayVideoNewActivity.otherStreamId)
                        eventProperties.put(
                            "source_channel",
                            this@PlayVideoNewActivity.sourceChannel
                        )
                        eventProperties.put(
                            "author_id_str",
                            this@PlayVideoNewActivity.authorId
                        )
                        // freeMatch is logged as false when videoCallBean is null.
                        eventProperties.put(SensorsKeys.freeMatchKey(), videoCallBean?.freeMatch ?: false)
                        EventLogger.instance.trackTask(SensorsLogConst.Tasks.ZEGO, eventProperties)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // hangUp, leaveRoom and the exit report run even when building the log event
                    // failed, because that failure is caught above. finish() comes last so the
                    // room is left before the screen closes.
                    this@PlayVideoNewActivity.hangUp()
                    leaveRoom()
                    reportCallEvent("exit")
                    finish()
                }
            }
        }
        connectTimeoutTimer?.start()
    }

    private fun showGirlBusyPopup() {
        if (!isFinishing && !isDestroyed) {
            runOnUiThread {
                var popup = EasyPopup.create().setContentView(this, R.layout.popu_play_error)
                    .setFocusAndOutsideEnable(false)
                    .setOnDismissListener {
                        finish()
                    }.apply()
                popup?.findViewById<View>(R.id.ok)?.setSingleClickListener {
                    popup.dismiss()
                }
                popup?.findViewById<AppCompatTextView>(R.id.buy_number_et)?.text =
                    "${girl?.nickname} is busy or offline now and you can try another girl now"
                findViewById<ConstraintLayout>(R.id.connect_layout)?.post {
                    try {
                        popup?.showAtLocation(
                            findViewById<ConstraintLayout>(R.id.connect_layout),
                            Gravity.CENTER,
                            0,
                            0
                        )
                    } catch (e: Throwable) {
                    }
                }
            }
        }
    }

    private fun showAvatar(imageView: ImageView?) {
        var sex = "boy"
        if ("boy" == "female") {
            sex = "girl"
        }
        val headImageUrl = girl?.avatarList
        // An avatar list that is null or empty falls back to a local drawable. Either branch
        // throws if imageView is null, because of the `!!`.
        if (headImageUrl.isNullOrEmpty()) {
            ImageLoader.with(App2.AppContext.getContext()).load(resources.getIdentifier(sex + (avatarRes + 1), "drawable", App2.AppContext.getContext().packageName))
                .error(resources.getIdentifier(sex + (avatarRes + 1), "drawable", App2.AppContext.getContext().packageName))
                .transform(CircleCrop())
                .into(imageView!!)
        } else {
            // Only the first avatar's url is passed as the image to load, and the full list is
            // passed along with it.
            IconUrlCache.getInstance().loadAvatar(girl?.avatarList?.get(0)?.url, girl?.authorId, girl?.avatarList,
                imageView!!,
                RequestOptions().transform(CircleCrop()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(
                    R.drawable.girl_blur_round),
                DrawableTransitionOptions.withCrossFade())
        }
    }

    private fun logCallEnd() {
        val eventProperties = JSONObject()
        // Nothing is logged unless callStartTime was set above 0, which means no call-end event
        // without a call start.
        if (callStartTime <= 0L) return
        val current = System.currentTimeMillis()
        try {
            eventProperties.put("msg", authorId)
            eventProperties.put("author_id_str", authorId)
            eventProperties.put("library", library)
            eventProperties.put("roomid",roomId)
            eventProperties.put("streamid",streamId)
            eventProperties.put("streamid_other",otherStreamId)
            eventProperties.put("source_channel", sourceChannel)
            // Whole seconds with truncation, so 95400 ms elapsed is logged as 95.
            eventProperties.put("duration_time", (current - callStartTime) / 1000L)
            eventProperties.put(SensorsKeys.freeMatchKey(), videoCallBean?.freeMatch ?: false)
            EventLogger.instance.trackTask(SensorsLogConst.Tasks.VIDEO_CHAT_CALL_END, eventProperties)
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }

    private fun logCallStart() {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("msg", authorId)
            // For "mock" calls the author id comes from the presenter, and for other calls it
            // comes from authorId. "0" is used when either is null.
            if ("mock" == callType) {
                eventProperties.put("author_id_str", getPresenter()?.getAuthorId() ?: "0")
            } else {
                eventProperties.put("author_id_str", authorId ?: "0")
            }
            eventProperties.put("library", library)
            eventProperties.put("roomid",roomId)
            eventProperties.put("streamid",streamId)
            eventProperties.put("source_channel", sourceChannel)
            eventProperties.put("streamid_other",otherStreamId)
            eventProperties.put(SensorsKeys.freeMatchKey(), videoCallBean?.freeMatch ?: false)
            EventLogger.instance.trackTask(SensorsLogConst.Tasks.VIDEO_CHAT_CALL_START, eventProperties)
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }

    private fun logInviteEnd() {
        // An inviteStartTime of 0 means no invite was timed, and nothing is logged. This uses the
        // same VIDEO_CHAT_CALL_END event as logCallEnd, but without room or stream fields.
        if (inviteStartTime == 0L) return
        val eventProperties = JSONObject()
        val current = System.currentTimeMillis()
        try {
            if ("mock" == callType) {
                eventProperties.put("author_id_str", getPresenter()?.getAuthorId() ?: "0")
            } else {
                eventProperties.put("author_id_str", authorId ?: "0")
            }
            eventProperties.put("library", library)
            eventProperties.put("source_channel", sourceChannel)
            eventProperties.put("duration_time", (current - inviteStartTime) / 1000L)
            EventLogger.instance.trackTask(SensorsLogConst.Tasks.VIDEO_CHAT_CALL_END, eventProperties)
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }

    private fun logInviteStart() {
        // The invite start is not logged once the activity is finishing or destroyed.
        if (!isFinishing && !isDestroyed) {
            val eventProperties = JSONObject()
            try {
                if ("mock" == callType) {
                    eventProperties.put("author_id_str", getPresenter()?.getAuthorId() ?: "0")
                } else {
                    eventProperties.put("author_id_str", authorId ?: "0")
                }

                eventProperties.put("library", library)
                eventProperties.put("source_channel", sourceChannel)
                // Shares the VIDEO_CHAT_CALL_START event with logCallStart, carrying only author,
                // library and source channel.
                EventLogger.instance.trackTask(SensorsLogConst.Tasks.VIDEO_CHAT_CALL_START, eventProperties)
            } catch (ex: JSONException) {
                ex.printStackTrace()
            }
        }
    }

    private fun getCoinsPerMin(): Int {
        // A null bean, a null rate, 0 or a negative rate all fall back to the configured default.
        // For example, a coinsPerMin of 0 gives getDefaultCoinsPerMin().
        val coin = videoCallBean?.coinsPerMin
        return if (coin == null || coin <= 0) {
            CommonConfig.getInstance().getDefaultCoinsPerMin()
        } else {
            coin
        }
    }
}
