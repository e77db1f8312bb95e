/*
 * Runs a one-to-one video call screen. It reads the girl and the call parameters from the launch
 * intent, asks the server for a call through getVideoCallGirl, and then either plays a recorded
 * video in the GSY player or joins a Zego room, publishes the user's camera and plays the remote
 * stream, depending on the call type in the answer. The engine's callbacks drive what happens
 * next: the first rendered remote frame swaps the connecting layout for the live one and starts
 * the call, billing, free-time and hang-up timers. CountDownTimers cap the connect wait, the free
 * seconds, the blur time and the per-minute charge, and the teardown paths (leaveRoom, endCall,
 * hangUp) end in a rating, blur or buy popup, or in finish. State is shared through many fields
 * (callType, callMode, videoCallBean, roomId2, streamId, streamIdOther) and through the
 * CommonConfig singleton. onCreate must parse the intent and create the engine before the views
 * are wired and before the call is requested.
 */
package com.example.other.play

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.example.cache.IconUrlCache
import com.example.cache.NoLoadWithDoubleUrlVideo
import com.example.cache.UserCache
import com.example.cache.VideoCacheManager
import com.example.config.AnimUtil
import com.example.config.ApiService
import com.example.config.App2
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.DeviceId
import com.example.config.GiftResolver
import com.example.config.ImageLoadTracker
import com.example.config.ImageLoader
import com.example.config.LocaleUtil
import com.example.config.Logger
import com.example.config.StatusBarUtils
import com.example.config.SystemUtil
import com.example.config.ThreadUtils
import com.example.config.TimeUtils
import com.example.config.ToastUtil
import com.example.config.VideoCallState
import com.example.config.ViewUtils
import com.example.config.ZegoEngineHolder
import com.example.config.ZegoEventHandler
import com.example.config.base.BasePayActivity
import com.example.config.base.CallSession
import com.example.config.base.LoadingManager
import com.example.config.base.PayCallback
import com.example.config.base.SoundPoolManager
import com.example.config.config.BlurActions
import com.example.config.config.CallStateKeys
import com.example.config.config.ConfigKeys
import com.example.config.config.LiveActionKeys
import com.example.config.config.RoutePaths
import com.example.config.dialog.WhatsappInputDialog
import com.example.config.follow.FollowModel
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.LogKeys
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.SensorsLogConst.Tasks
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.ChatItemDao
import com.example.config.model.CommandModel
import com.example.config.model.Girl
import com.example.config.model.HistoryListModel
import com.example.config.model.VideoCallBean
import com.example.config.model.translate.TranslateModel
import com.example.config.model.WhatsAppResponse
import com.example.config.model.gift.GiftModel
import com.example.config.model.util.GreenDaoManager
import com.example.config.net.api.Api
import com.example.config.report.CallReport
import com.example.config.setSingleClickListener
import com.example.config.view.BottomPopup
import com.example.config.view.CannotInputEditText
import com.example.config.view.GiftSpacingDecoration
import com.example.config.view.LiveClockView
import com.example.config.view.RoundOutlineProvider
import com.example.config.view.RoundTextureView
import com.example.config.view.keyboard.AnimationStateListener
import com.example.config.view.keyboard.KeyboardHelper
import com.example.other.CallNotifier
import com.example.other.R
import com.example.other.chat.MsgTipAdapter
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.game.GameHelper
import com.example.other.gift.GiftInviteView
import com.example.other.gift.GiftItem
import com.example.other.gift.GiftLoader
import com.example.other.gift.GiftMessage
import com.example.other.gift.GiftSender
import com.example.other.gift.StreamInfo
import com.example.other.popup.CoinsPopupHelper
import com.example.other.profile.GirlProfile
import com.example.other.profile.ProfileListener
import com.example.other.profile.VideoCallPopup
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUINormalPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.tbruyelle.rxpermissions2.RxPermissions
import com.willy.ratingbar.RotationRatingBar
import com.zyyoona7.popup.EasyPopup
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.callback.IZegoEventHandler
import im.zego.zegoexpress.constants.ZegoPlayerState
import im.zego.zegoexpress.constants.ZegoPublisherState
import im.zego.zegoexpress.constants.ZegoRoomState
import im.zego.zegoexpress.constants.ZegoScenario
import im.zego.zegoexpress.constants.ZegoStreamQualityLevel
import im.zego.zegoexpress.constants.ZegoUpdateType
import im.zego.zegoexpress.constants.ZegoViewMode
import im.zego.zegoexpress.entity.ZegoCanvas
import im.zego.zegoexpress.entity.ZegoPlayStreamQuality
import im.zego.zegoexpress.entity.ZegoPublishStreamQuality
import im.zego.zegoexpress.entity.ZegoRoomConfig
import im.zego.zegoexpress.entity.ZegoStream
import im.zego.zegoexpress.entity.ZegoUser
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.HashSet
import jp.wasabeef.glide.transformations.BlurTransformation
import me.jessyan.autosize.utils.AutoSizeUtils
import org.jetbrains.anko.backgroundResource
import org.json.JSONException
import org.json.JSONObject
import ui.notify.NotificationPopup

/**
 * Implements ChatView, whose overrides (showChatList, appendChatList, showNewMessages,
 * updateChatItem, showGift, showWhatsappInfo) the presenter created in onCreate calls back into.
 * It also implements AnimationStateListener, which receives onSoftKeyboardChange from the
 * KeyboardHelper. That listener is attached in onResume and detached in onPause, and the helper
 * starts when the window gains focus.
 */
class PlayVideoNewActivity : BasePayActivity(), ChatView, AnimationStateListener {

    // Views of the layout, looked up by id
    private val edit_fake: CannotInputEditText? get() = findViewById(R.id.edit_fake)
    /**
     * Each of these getters calls findViewById again on every read, so none of them caches
     * anything; findCachedView further down is the caching variant. The first-frame handler reads
     * them to swap the connecting layout for the live one.
     */
    private val isFree: View? get() = findViewById(R.id.isFree)
    private val connect_layout: ConstraintLayout? get() = findViewById(R.id.connect_layout)
    private val play_layout: ConstraintLayout? get() = findViewById(R.id.play_layout)
    private val player: NoLoadWithDoubleUrlVideo? get() = findViewById(R.id.player)
    private val live_stream_camera: TextureView? get() = findViewById(R.id.live_stream_camera)
    private val game_gp: View get() = findViewById(R.id.game_gp)


    private var isPaused: Boolean = false
    /**
     * Filled by initZegoEngine during onCreate, which reuses an engine that already exists. Every
     * engine call in this class goes through ?., so a call made while this is null does nothing
     * instead of failing.
     */
    private var zegoEngine: ZegoExpressEngine? = null
    private var isCallStarted: Boolean = false
    /**
     * Created lazily in setupGameViews during onCreate; showLotteryGame, loadNewUrl and finish
     * reach it through ?., and finish releases it.
     */
    private var gameHelper: GameHelper? = null
    private var lastClickTime: Long = 0L
    private var giftLoader: GiftLoader? = null
    private var sendGiftLoader: GiftLoader? = null
    private var isPublishing: Boolean = false
    /**
     * Built on the first game-box tick and then replayed on every later tick, so one
     * ObjectAnimator serves all the shakes.
     */
    private var gameBoxAnimator: ObjectAnimator? = null
    /**
     * The hour-long shaking timer built by gameBoxRunnable; releaseCall cancels it during
     * onDestroy.
     */
    private var gameBoxTimer: CountDownTimer? = null
    private var isVideoStarted: Boolean = false
    private var isLocalSmall: Boolean = false
    private var selectedPosition: Int = -1
    private var enterTime: Long = 0L
    private var totalTime: Long = 0L

    private val loggedEvents: HashSet<String> = HashSet()
    /**
     * Read from CommonConfig in the init block, that is at construction time, before onCreate
     * runs.
     */
    private var callCount: Int = 0
    private var durationTimer: CountDownTimer? = null
    private var isHangUp: Boolean = false

    private var isChatShown: Boolean = false

    private var isFollowed: Boolean = false


    private var needConnectPage: Boolean = false
    private var isMicOn: Boolean = false
    private var isSpeakerOn: Boolean = false
    private var isCameraOn: Boolean = false

    /**
     * The server's answer for the current call, stored by applyVideoCallBean. Prices, free and
     * blur seconds, spin options and flags are read from it. The room and stream ids are copied
     * into separate fields when the answer arrives. setVideoCallBean(null) clears it when the mock
     * flow switches to another girl.
     */
    private var videoCallBean: VideoCallBean? = null


    private var connectStartTime: Long = 0
    /**
     * Set by logInviteStart when the connecting screen starts. logInviteEnd measures the invite
     * from it and sends nothing while it is still 0.
     */
    private var inviteStartTime: Long = 0
    /**
     * Set through setCallStartTime by the first rendered remote frame. logCallEnd and
     * reportCallDuration both treat 0 as "never connected" and skip their reports.
     */
    private var callStartTime: Long = 0
    /**
     * The connect deadline built by startConnectTimeout; it is cancelled by cancelConnecting and
     * releaseCall, and startConnectTimeout replaces it.
     */
    private var connectTimeoutTimer: CountDownTimer? = null
    private var remoteUserId: String = ""
    private var retryCount: Int = 0
    private var giftInviteView: GiftInviteView? = null
    /**
     * Holds the PAGE_URL extra read in parseIntent, not a Zego room. Several events log it as
     * source_channel and getRoomId returns it. The Zego room id lives in roomId2.
     */
    private var roomId: String = ""
    /**
     * Here it is only read, for the streamid_other field of the timeout, call start and call end
     * events; the remote stream that actually plays is streamIdOther.
     */
    var otherStreamId: String = ""
    private var isRoomLogin: Boolean = false
    private var isDialogShown: Boolean = false
    private var remainTimer: CountDownTimer? = null
    private var isRecharging: Boolean = false
    private var chargeTimer: CountDownTimer? = null
    private var giftIndex: Int = 0
    /**
     * Counts remainTime down in startFreeCountdown. onFreeTimeUp, the billing timer's low-balance
     * path and releaseCall cancel it.
     */
    private var freeTimer: CountDownTimer? = null
    private var hintTimer: CountDownTimer? = null
    /**
     * The per-minute billing timer from startBillingTimer. resetCallState, endCall,
     * handleInsufficientCoins, hangUp's chat charge and onDestroy cancel it.
     */
    private var callTimer: CountDownTimer? = null
    /**
     * Switched by the companion's onPlayStart and onPlayEnd. The dismiss handler of
     * showBuyCoinsDialog uses it to choose between the VIP unlock type and the coins unlock type.
     */
    private var isPlaying: Boolean = false
    private var isRemoteVideoOn: Boolean = false
    /**
     * Changed only through setEnded. isCallFinished reports it to the dismiss logic of
     * showCallPopup.
     */
    private var isEnded: Boolean = false

    private var callMinutes: Int = 0
    private var isCharged: Boolean = false
    private var isAutoAccept: Boolean = false


    private var coinsText: AppCompatTextView? = null

    /**
     * Created by the first showLoadingDialog and reused after that; dismissLoadingDialog and
     * dismissDialogs close it.
     */
    private var loadingDialog: Dialog? = null


    private var keyboardHeight: Int = 0


    private var freeSeconds: Int = 0

    /**
     * JvmField exposes these two as plain public fields to Java callers, with no getter or setter
     * pair.
     */
    @JvmField
    var msgTipAdapter: MsgTipAdapter? = null
    @JvmField
    var giftPopup: com.qmuiteam.qmui.widget.popup.QMUIPopup? = null

    private var errorPopup: EasyPopup? = null
    private var followPopup: com.qmuiteam.qmui.widget.popup.QMUIPopup? = null

    /**
     * The profile popup from showQmuiPopup. dismissPopup closes it, and its onHide listener clears
     * it through setPopupWindow(null).
     */
    private var popupWindow: PopupWindow? = null
    private var hideRunnable: Runnable? = null


    private var isGiftShowing: Boolean = false
    /**
     * Created in onCreate for the video call follow actions and disposed in onDestroy after
     * super.onDestroy.
     */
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
        // clearHandlers removes this runnable from ThreadUtils in onDestroy. A run that comes
        // anyway finds the activity finishing or destroyed and starts no timer.
        if (!isFinishing && !isDestroyed) {
            // The timer spans 20 intervals of gameBoxInterval. With the default of 180000 ms that
            // is a shake about every three minutes for an hour. CountDownTimer delivers its first
            // tick right after start, so the first shake comes at once rather than after a full
            // interval.
            gameBoxTimer = object : CountDownTimer(
                20L * gameBoxInterval,
                gameBoxInterval
            ) {

                override fun onTick(millisUntilFinished: Long) {
                    // lastGameBoxTime lives in the companion, so the stored time is shared by
                    // every instance of the activity and outlives this screen.
                    lastGameBoxTime = System.currentTimeMillis()
                    if (this@PlayVideoNewActivity.gameBoxAnimator == null) {
                        this@PlayVideoNewActivity.gameBoxAnimator =
                            AnimUtil.shake(findViewById<ImageView>(R.id.game_box), 5f)
                    }
                    // repeatCount 1 makes each start play the shake twice: the first run plus one
                    // repeat.
                    this@PlayVideoNewActivity.gameBoxAnimator?.repeatCount = 1
                    this@PlayVideoNewActivity.gameBoxAnimator?.start()
                }

                override fun onFinish() {

                }
            }
            this@PlayVideoNewActivity.gameBoxTimer?.start()
        }
    }


    /**
     * Free time left, in milliseconds. startFreeTimer fills it from the bean and
     * startFreeCountdown counts it down, writing each tick back. A countdown started again
     * therefore resumes from what is left instead of starting over.
     */
    private var remainTime = 0L


    /**
     * Logged as library in the timeout, call start, call end and invite events; this class only
     * reads it, so it keeps whatever value a caller assigned.
     */
    var library: String = ""
    /**
     * Filled in parseIntent from the AUTHOR_EXTRA key, falling back to author, and logged as
     * source_channel in most events.
     */
    var sourceChannel: String = ""

    /**
     * The girl on the call. parseIntent sets it from the intent, setGirl sets it when the user
     * picks another girl from the busy list, and the server's nickname and avatars overwrite its
     * fields for payZego answers.
     */
    private var girl: Girl? = null

    private var pageUrl: String = ""

    /**
     * The server's call type, set by setVideoCallType when an answer arrives (10s when missing).
     * It chooses what starts: the Zego types payZego, freeZego, subZego and realZego; the recorded
     * types payVideo, freeVideo, blurVideo and 10s; and busy. It is separate from callMode, the
     * session mode.
     */
    private var callType: String = "mock"

    private var gender: String = "female"

    private var avatarRes = R.drawable.boy1

    /**
     * The gift models shown in the gift panel, copied from the config when the panel is first
     * built.
     */
    private val giftList = ArrayList<GiftModel>()

    /**
     * Intent keys and state shared across instances. Properties in the companion are the same for
     * every instance of the activity, which matters for lastGameBoxTime, gameBoxInterval and
     * lastHangUpTime. The JvmStatic functions let code outside the class reach private members of
     * a given instance.
     */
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
        // Both are mutable and shared, so a change to gameBoxInterval affects the next shaking
        // timer that any instance builds.
        var lastGameBoxTime = 0L
        var gameBoxInterval = 180000L

        val activityTag = "PlayClosedActivity"
        val maxRetryCount = 3
        val retryIntervalMs = 300

        // Inside the activity's own methods the instance property lastTimestamp declared further
        // down takes precedence over this one, so scheduleDelayedTask reads the instance property;
        // callTimeoutMillis exists only here.
        private var lastTimestamp:Long = 0
        private var callTimeoutMillis = 0L

        private val autoPlayExtraKey: String = ""
        private var lastPlayTime = 0L

        // Resets the instance's isCallConnected flag and callSeconds and cancels its billing timer
        // through resetCallState.
        @JvmStatic
        fun refreshChatState(activity: PlayVideoNewActivity) {
            activity.resetCallState()
        }

        // Goes through requestVideoCall, so an id equal to the instance's currentGirlId is ignored
        // and no request is sent.
        @JvmStatic
        fun updateAuthorId(activity: PlayVideoNewActivity, id: String?) {
            activity.requestVideoCall(id)
        }

        // Called by the player callbacks (PlayVideoListener)
        @JvmStatic
        fun callStartCountdown(activity: PlayVideoNewActivity, ms: Long, onFinish: () -> Unit) {
            // startCountdown keeps a single timer per instance, so this replaces any countdown the
            // instance had running, and only the new onFinish will run.
            activity.startCountdown(ms, onFinish)
        }

        // These two set and clear the instance's isPlaying flag, which decides the unlock type
        // stored after the coins popup closes.
        @JvmStatic
        fun onPlayStart(activity: PlayVideoNewActivity) {
            activity.isPlaying = true
        }

        @JvmStatic
        fun onPlayEnd(activity: PlayVideoNewActivity) {
            activity.isPlaying = false
        }

        // The free-finish popup is built on the first call for an instance and then reused, so a
        // repeated call only shows it again.
        @JvmStatic
        fun onFreeVideoEnd(activity: PlayVideoNewActivity) {
            activity.showFreeFinishPopup()
        }

        // showRatingDialog shows at most one dialog per instance; with forced true the close
        // button is hidden and the dialog cannot be cancelled.
        @JvmStatic
        fun callShowRatingDialog(activity: PlayVideoNewActivity, authorId: String, forced: Boolean) {
            activity.showRatingDialog(authorId, forced)
        }

        // Intent extra keys
        private val authorGenderKey: String = AUTHOR_GENDER
        // Private aliases of the public keys; parseIntent reads the extras through these names.
        private val authorIdStrKey: String = AUTHOR_ID_STR
        private val authorUdidKey: String = AUTHOR_UDID
        private val authorSgKey: String = AUTHOR_EXTRA

        private val argKey: String = ARG_EXTRA_INFO

        private val chatIdKey: String = CHAT_ID
        private val authorTypeKey: String = AUTHOR_TYPE
        private val argsKey: String = ARG_EXTRA_DATA
        private val logTag2: String = IS_FROM_VERTICAL

        private val authorIdExtraKey: String = "authorId"

        lateinit var extraAuthorId: String
            private set
        lateinit var extraGirl: String
            private set
        lateinit var extraLibrary: String
            private set
        lateinit var extraType: String
            private set
        lateinit var extraVideoCallBean: String
            private set
        lateinit var extraCallId: String
            private set
        lateinit var extraChannel: String
            private set
        lateinit var extraStreamId: String
            private set
        lateinit var extraRoomId: String
            private set
        lateinit var extraLiveType: String
            private set
        lateinit var extraExitTip: String
            private set
        var lastHangUpTime = 0L
        lateinit var extraSource: String
            private set
        var rechargeRequestCode = 0
            private set
        var ratingRequestCode = 0
            private set
    }


    /**
     * Runs during construction, before onCreate, so it can only use state that needs neither the
     * window nor the intent: the page name and the stored call count.
     */
    init {

        setPageName("live_chat")

        callCount = CommonConfig.getInstance().getCallCount()
    }

    /**
     * Every way this popup closes, through the OK button or otherwise, reaches its dismiss
     * listener and finishes the activity, so this popup ends the screen. runOnUiThread lets
     * callers on any thread use it. Other code reaches it through onVideoCallError, callR4,
     * onVideoUnavailable and checkConnectLayout.
     */
    private fun showCallCancelledPopup() {
        //通话中断
        if (!isFinishing && !isDestroyed) {
            runOnUiThread {
                var popup = EasyPopup.create()
                    .setContentView(this, R.layout.popu_play_error)
                    .setFocusAndOutsideEnable(false)
                    .setOnDismissListener {
                        finish()
                    }
                    .apply()
                // dismiss is wrapped because showing may have failed or the popup may already be
                // gone. A successful dismiss runs the listener above, which finishes the screen.
                popup?.findViewById<View>(R.id.ok)?.setSingleClickListener {
                    try {
                        popup.dismiss()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
                popup?.findViewById<AppCompatTextView>(R.id.buy_number_et)?.text =
                    "The video call has been cancelled!"
                // Showing is posted to connect_layout, so it runs after that view is attached and
                // laid out. If showing throws, the error is dropped and the screen stays open with
                // no popup.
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
        // A timer left from an earlier call of this method is cancelled first, so only one connect
        // deadline runs at a time.
        connectTimeoutTimer?.cancel()
        // A callType of chatGirl waits 30 seconds; every other value waits 15 seconds.
        var millis = when (callType) {
            "chatGirl" -> {
                30 * 1000L
            }

            else -> {
                15 * 1000L
            }
        }
        // Only the deadline matters; the one-second ticks are empty.
        connectTimeoutTimer = object : CountDownTimer(millis, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                // isConnected becomes true only in the first-frame handler, so a call whose remote
                // video never rendered gets here. A call that connected only lets the timer
                // expire.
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
                        eventProperties.put(LogKeys.caller, videoCallBean?.freeMatch ?: false)
                        EventLogger.instance.trackTask(SensorsLogConst.Tasks.ZEGO, eventProperties)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // hangUp logs the hang-up and then branches by call type. leaveRoom,
                    // logCallEnd and finish follow in any case, so the screen always closes after
                    // a connect timeout.
                    this@PlayVideoNewActivity.hangUp()
                    leaveRoom()
                    // logCallEnd sends nothing here unless a call start time was recorded.
                    logCallEnd()
                    finish()
                }
            }
        }
        connectTimeoutTimer?.start()
    }

    /**
     * Follows the same pattern as showCallCancelledPopup: any dismissal finishes the activity.
     * enterZegoRoom uses it when the answer holds no room id.
     */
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
                // With girl null the string template prints the text null in place of the
                // nickname.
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

    /**
     * Fills the icon of the coins run-out popup. The view must not be null, since both branches
     * unwrap it with !!.
     */
    private fun showAvatar(imageView: ImageView?) {
        var sex = "boy"
        if ("boy" == "female") {
            sex = "girl"
        }
        // With an empty or missing avatar list, a bundled drawable is looked up by name through
        // getIdentifier. Otherwise IconUrlCache loads the first avatar URL with a circle crop and
        // full disk caching, and is given the whole list and the author id as well.
        val headImageUrl = girl?.avatarList
        if (headImageUrl.isNullOrEmpty()) {
            ImageLoader.with(App2.AppContext.getContext()).load(resources.getIdentifier(sex + (avatarRes + 1), "drawable", App2.AppContext.getContext().packageName))
                .error(resources.getIdentifier(sex + (avatarRes + 1), "drawable", App2.AppContext.getContext().packageName))
                .transform(CircleCrop())
                .into(imageView!!)
        } else {
            IconUrlCache.getInstance().loadIcon(girl?.avatarList?.firstOrNull()?.url, girl?.authorId, girl?.avatarList,
                imageView!!,
                RequestOptions().transform(CircleCrop()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(
                    R.drawable.girl_blur_round),
                DrawableTransitionOptions.withCrossFade())
        }
    }

    /**
     * Reports the length of a connected call in whole seconds. For example, a callStartTime of
     * 1_000_000 and a current time of 1_095_500 give 95.
     */
    private fun logCallEnd() {
        val eventProperties = JSONObject()
        // callStartTime stays 0 until the first remote frame, so calls that never connected report
        // nothing. timeout handling and hangUp can call this freely.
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
            eventProperties.put("duration_time", (current - callStartTime) / 1000L)
            eventProperties.put(LogKeys.caller, videoCallBean?.freeMatch ?: false)
            EventLogger.instance.trackTask(SensorsLogConst.Tasks.VIDEO_CHAT_CALL_END, eventProperties)
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }

    /**
     * In mock calls the author id comes from the presenter, otherwise from this screen's authorId;
     * a null presenter id is logged as the string 0.
     */
    private fun logCallStart() {
        val eventProperties = JSONObject()
        try {
            eventProperties.put("msg", authorId)
            if ("mock" == callType) {
                eventProperties.put("author_id_str", presenter?.authorId ?: "0")
            } else {
                eventProperties.put("author_id_str", authorId ?: "0")
            }
            eventProperties.put("library", library)
            eventProperties.put("roomid",roomId)
            eventProperties.put("streamid",streamId)
            eventProperties.put("source_channel", sourceChannel)
            eventProperties.put("streamid_other",otherStreamId)
            eventProperties.put(LogKeys.caller, videoCallBean?.freeMatch ?: false)
            EventLogger.instance.trackTask(SensorsLogConst.Tasks.VIDEO_CHAT_CALL_START, eventProperties)
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }

    /**
     * Called through runStepG3 when the first remote frame renders. It measures the time since
     * logInviteStart and reports it under the same task name as a call end. While inviteStartTime
     * is still 0 nothing is sent.
     */
    private fun logInviteEnd() {
        if (inviteStartTime == 0L) return
        val eventProperties = JSONObject()
        val current = System.currentTimeMillis()
        try {
            if ("mock" == callType) {
                eventProperties.put("author_id_str", presenter?.authorId ?: "0")
            } else {
                eventProperties.put("author_id_str", authorId ?: "0")
            }
            eventProperties.put("library", library)
            eventProperties.put("source_channel", sourceChannel)
            // Whole seconds since the invite began: 7_800 ms gives 7.
            eventProperties.put("duration_time", (current - inviteStartTime) / 1000L)
            EventLogger.instance.trackTask(SensorsLogConst.Tasks.VIDEO_CHAT_CALL_END, eventProperties)
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }

    /**
     * Records the start time only while the activity is alive, so a screen that is already
     * finishing in onCreate keeps inviteStartTime at 0 and logInviteEnd stays silent.
     */
    private fun logInviteStart() {
        if (!isFinishing && !isDestroyed) {
            inviteStartTime = System.currentTimeMillis()
            val eventProperties = JSONObject()
            try {
                if ("mock" == callType) {
                    eventProperties.put("author_id_str", presenter?.authorId ?: "0")
                } else {
                    eventProperties.put("author_id_str", authorId ?: "0")
                }

                eventProperties.put("library", library)
                eventProperties.put("source_channel", sourceChannel)
                EventLogger.instance.trackTask(SensorsLogConst.Tasks.VIDEO_CHAT_CALL_START, eventProperties)
            } catch (ex: JSONException) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * Returns the price per minute: the bean's value when it is above 0, otherwise the configured
     * default. For example, a missing bean or a coinsPerMin of 0 gives the default, and 60 gives
     * 60. The buy popups, the blur price label, the consume animation, the billing threshold and
     * the charge all use this value.
     */
    private fun getCoinsPerMin(): Int {
        val coin = videoCallBean?.coinsPerMin
        return if (coin == null || coin <= 0) {
            CommonConfig.getInstance().getDefaultCoinsPerMin()
        } else {
            coin
        }
    }

    /**
     * The Zego room id from the server, stored by setCallerId. leaveRoom logs out of this room,
     * reportCallDuration keys its once-only guard on it, and events log it as roomid.
     */
    private var roomId2: String? = null
    /**
     * The remote user's stream id, stored by setExitTip from the bean's hisStreamId; enterZegoRoom
     * plays it.
     */
    private var streamIdOther: String? = null
    /**
     * The remote stream that is currently playing. enterZegoRoom copies streamIdOther here before
     * playing, so releaseLiveView knows which stream to stop.
     */
    private var callId: String? = null

    /**
     * Set to true once camera and audio permissions are held. setupLocalCamera and the publish
     * step of enterZegoRoom do nothing while it is false.
     */
    private var isCameraEnabled = false
    private var partyConnectManager: GiftInviteView? = null
    private var isCallConnected2 = false

    private var isCaller = false


    private var popupWindow2: EasyPopup? = null
    /**
     * Room ids whose call duration has already been sent. The set accepts null, so a call without
     * a room id is also reported only once.
     */
    private val reportedCallIds = java.util.HashSet<String?>()

    /**
     * Posted by scheduleDelayedTask and removed from ThreadUtils in onDestroy.
     */
    private var delayedRunnable: Runnable? = null


    private var callPopup: BottomPopup? = null
    /**
     * Holds the exit confirmation from showExitDialog; dismissDialogs closes it during onDestroy.
     */
    private var busyPopup: com.qmuiteam.qmui.widget.popup.QMUIPopup? = null

    /**
     * Cancelled by onAppBackground and onDestroy.
     */
    private var countDownTimer: CountDownTimer?=null


    /**
     * Joins the call's Zego room and starts the streams the call type needs. requestVideoCall must
     * have stored the bean first, and through its setters streamId, streamIdOther and roomId2.
     * Without a room id the busy popup shows, and closing it finishes the screen.
     */
    private fun enterZegoRoom() {
        // This local roomId shadows the field of the same name, which holds the page source. The
        // LOGIN event below logs roomId2 instead of this value.
        var roomId = videoCallBean?.roomInfo?.roomId
        if (roomId.isNullOrEmpty()) {
            ToastUtil.showIfDebug("no room id")
            showGirlBusyPopup()
            return
        }

        roomId = videoCallBean?.roomInfo?.roomId
        if (roomId != null) {
            // Only these three types log in here. subZego skips loginRoom in this method and goes
            // straight to playing the remote stream, while realZego logs in but neither publishes
            // nor plays in this method.
            if (callType == "payZego" || callType == "freeZego" || callType == "realZego") {
                // The device id serves as both the user id and the user name in the room.
                val user = ZegoUser(DeviceId.deviceId, DeviceId.deviceId)
                val text = "room id$roomId"
                ToastUtil.showIfDebug(text)

                val config = ZegoRoomConfig()
                // User status notifications make the engine report joins and leaves to
                // onRoomUserUpdate, where a leave ends the call.
                config.isUserStatusNotify = true
                Logger.log(
                    logTag3,
                    "loginRoom roomId:" + roomId
                )

                zegoEngine?.loginRoom(roomId, user, config)

                val obj = JSONObject()
                try {
                    obj.put("task_action", "LOGIN")
                    obj.put("roomid", roomId2)
                    obj.put("library", callType)
                    obj.put("if_charge", if (isFreeCall()) 0 else 1)
                    obj.put("streamid", streamId)
                    obj.put("streamid_other", streamIdOther)
                    obj.put("source_channel", sourceChannel)
                    obj.put("author_id_str", authorId)
                    obj.put(LogKeys.caller, videoCallBean?.freeMatch ?: false)
                    EventLogger.instance.trackTask(SensorsLogConst.Tasks.ZEGO, obj)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // The connect deadline starts for every type that has a room id, subZego and realZego
            // included.
            startConnectTimeout()
        }

        when (callType) {
            "freeZego", "payZego"-> {
                // Publishing needs both a stream id and the camera permission. When both are
                // there, the connecting layout is forced visible and stays up until the first
                // remote frame swaps it.
                if (!streamId.isNullOrEmpty()) {
                    if (isCameraEnabled) {
                        findViewById<ConstraintLayout?>(R.id.connect_layout)
                            ?.setVisibility(View.VISIBLE)
                        findViewById<ConstraintLayout?>(R.id.play_layout)
                            ?.setVisibility(View.GONE)
                        setupLocalCamera()
                        streamId?.let { publishStream(it) }
                    }
                } else {
                    ToastUtil.showIfDebug("no push Steam id")
                }


                // The remote id is copied into callId before playing, so releaseLiveView, and
                // setupPlayers through it, can stop that stream later.
                if (!streamIdOther.isNullOrEmpty()) {
                    this.callId = streamIdOther
                    streamIdOther?.let { playRemoteStream(it) }
                } else {
                    ToastUtil.showIfDebug("no pull Steam id")
                }
            }


            "subZego" -> {
                // subZego only watches: nothing is published, only the remote stream plays.
                if (!streamIdOther.isNullOrEmpty()) {
                    this.callId = streamIdOther
                    streamIdOther?.let { playRemoteStream(it) }
                } else {
                    ToastUtil.showIfDebug("no pull Steam id")
                }
            }
        }
    }

    /**
     * Opens the lottery wheel overlay. The spin options, the girl id and the call id come from the
     * bean, and a PrizeResultHandler for this activity receives the result. The close icon wired
     * in setupGameViews hides the overlay again.
     */
    private fun showLotteryGame() {
        findViewById<ConstraintLayout?>(R.id.lottery_game_root_cl)?.setVisibility(View.VISIBLE)
        gameHelper?.show(
            findViewById<CardView>(R.id.lottery_game_fl),
            videoCallBean?.spinOptionList,
            videoCallBean?.girlId,
            videoCallBean?.roomInfo?.callId,
            PrizeResultHandler(this)
        )
    }

    /**
     * Stops the media rather than setting it up: the remote stream stops and publishing stops.
     * Unchecking hide_camera inside stopCameraPublish can also send the unblur request.
     */
    private fun setupPlayers() {
        releaseLiveView()
        stopCameraPublish()
    }

    /**
     * Plays the recorded video for the video call types through the GSY player. When the bean has
     * no video, the cancelled popup shows (closing it finishes the screen), the blur appears and
     * the buy prompt opens on top.
     */
    private fun setupVideoPlayer() {
        if (videoCallBean?.video != null) {
            findViewById<FrameLayout?>(R.id.player)?.setVisibility(View.VISIBLE)
            findViewById<TextureView?>(R.id.live_stream_camera)?.setVisibility(View.GONE)
            hideLiveBlur()
            //0. 判断视频也和用户视频切换
            findViewById<RoundTextureView?>(R.id.live_user_camera)?.let {
                if (isCallConnected2) {
                    it.setVisibility(View.GONE)
                } else {
                    it.setVisibility(View.VISIBLE)
                }
            }
            // The small self preview starts only when camera permission is held; see
            // setupLocalCamera.
            setupLocalCamera()


            // Only the first play URL is set in the builder; the full URL and cover lists are
            // handed to the view below. Looping is off, the video tag is the video's link, and the
            // player is released when audio focus is lost.
            val builder: GSYVideoOptionBuilder =
                GSYVideoOptionBuilder()
                    .setIsTouchWiget(false)
                    .setUrl(videoCallBean?.video?.playUrlList?.firstOrNull())
                    .setCacheWithPlay(true)
                    .setRotateViewAuto(false)
                    .setLockLand(false)
                    .setPlayTag(videoCallBean?.video?.link)
                    .setIsTouchWiget(false)
                    .setShowFullAnimation(false)
                    .setNeedShowWifiTip(false) //设置是否需要锁屏
                    .setNeedLockFull(false)
                    .setLooping(false)
                    .setThumbPlay(false) //是否跟随系统焦点释放
                    .setReleaseWhenLossAudio(true)
                    .setGSYVideoProgressListener(NoOpVideoProgressListener)
                    .setVideoAllCallBack(PlayVideoListener(this))
            builder.build(findViewById<NoLoadWithDoubleUrlVideo>(R.id.player))
            videoCallBean?.video?.coverList?.let {
                findViewById<NoLoadWithDoubleUrlVideo>(R.id.player)
                    .setCoverUrlList(ArrayList(it))
            }
            videoCallBean?.video?.playUrlList?.let {
                findViewById<NoLoadWithDoubleUrlVideo>(R.id.player)
                    .setPlayUrlList(ArrayList(it))
            }
            // onResume resumes playback only when videoId is above 0, so a video without an id,
            // stored as 0, is not resumed after returning to the screen.
            findViewById<NoLoadWithDoubleUrlVideo>(R.id.player).videoId =
                videoCallBean?.video?.id ?: 0L
            findViewById<NoLoadWithDoubleUrlVideo>(R.id.player).startPlay()
        } else {
            // No video: the popup, the blur and the buy prompt appear in this order, and the buy
            // popup's purchase finishes the screen.
            onVideoUnavailable()
            showBlurView()
            buyAndFinish("coinsPerVideoCall", 1, true, true)
        }
    }

    /**
     * Sends the call length in seconds to the server, at most once per room id. Both
     * reportedCallIds and callStartTime guard it, so the many teardown paths that call it (hang
     * up, background, leave room, blur end) report a connected call only once.
     */
    private fun reportCallDuration() {
        // 仅在 callStartTime 有效时上报
        if (callStartTime > 0 && !reportedCallIds.contains(this.roomId2)) {
            // Integer seconds since the first remote frame; for example 125_400 ms gives 125.
            val durationInSeconds: Int =
                ((System.currentTimeMillis() - callStartTime) / 1000).toInt()
            // 直接发起请求
            ApiService.getApi().callDuration(callType, authorId, durationInSeconds)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                    EmptyResponseConsumer,
                    EmptyErrorConsumer
                )
            // The id is marked right after the request is started and before any answer, so a
            // failed request is not sent again; success and errors are both ignored.
            reportedCallIds.add(this.roomId2)
        }
    }

    /**
     * 展示免费挂断相关弹窗
     */
    private fun showFreeFinishPopup() {
        // Built on the first call and kept in popupWindow2; later calls only show it again.
        if (popupWindow2 == null) {
            val bVar = EasyPopup.create()
            // The width is the screen width minus 30 dp, and -2 is WRAP_CONTENT for the height.
            bVar.setContentView(
                this, R.layout.free_finish_play_pop,
                CommonConfig.instance.screenWidth - AutoSizeUtils.dp2px(App2.AppContext.getContext(), 30f), -2
            )
            bVar.setFocusAndOutsideEnable(false)
            bVar.setOnDismissListener(EmptyDismissListenerB)
            bVar.apply()
            popupWindow2 = bVar


            val tip = popupWindow2?.findViewById<AppCompatTextView>(R.id.tip)
            val ok = popupWindow2?.findViewById<Button>(R.id.ok)
            val cancel = popupWindow2?.findViewById<Button>(R.id.cancel)
            val close = popupWindow2?.findViewById<ImageView>(R.id.close)
            val title = popupWindow2?.findViewById<AppCompatTextView>(R.id.title)
            title?.visibility = View.VISIBLE

            title?.text = "Free VideoCall Ends"
            tip?.text = "Your free video times has used out. Please recharge for more video call."


            cancel?.visibility = View.VISIBLE
            // Cancel closes this popup and opens the coin buy dialog with the reason
            // free_videoCall_window.
            cancel?.let { cancelBtn ->
                cancelBtn?.setSingleClickListener {
                    getPopupWindow()?.dismiss()
                    showBuyCoinsDialog(1, 0, "free_videoCall_window")
                }
            }

            // OK and the close icon only dismiss the popup; neither of them finishes the screen
            // here.
            ok?.text = "OK"
            ok?.setBackgroundResource(R.drawable.gradient_grey)
            ok?.let { okBtn ->
                okBtn?.setSingleClickListener {
                    getPopupWindow()?.dismiss()
                }
            }

            close?.visibility = View.GONE
            close?.let { closeBtn ->
                closeBtn?.setSingleClickListener {
                    getPopupWindow()?.dismiss()
                }
            }
        }

        // Only the showing step is skipped for a closing screen; the popup is still built. The
        // post runs the show after the current UI work, centered on the icon view.
        if (!isFinishing && !isDestroyed) {
            ThreadUtils.post {
                getPopupWindow()?.showAtLocation(
                    findViewById<ImageView?>(R.id.icon),
                    Gravity.CENTER,
                    0,
                    0
                )
            }
        }
    }

    /**
     * timeDiff is the time since lastTimestamp. With both that field and callTimeoutMillis left at
     * 0, timeDiff is the current epoch time and the 5000 ms branch is taken.
     */
    private fun scheduleDelayedTask() {
        val now = System.currentTimeMillis()
        val timeDiff = now - lastTimestamp
        if (timeDiff>callTimeoutMillis){
            ThreadUtils.postDelayed(this.delayedRunnable, 5000L)
        }else{
            ThreadUtils.postDelayed(this.delayedRunnable, timeDiff)
        }

    }

    /**
     * Used by showImageDetail for one group of image URLs; the returned ImageLoadFallbackListener
     * gets the URL, the target view and the message.
     */
    private fun createGlideListener(
        message: String,
        imageView: ImageView,
        chatItem: ChatItem
    ): RequestListener<Drawable?> {
        return ImageLoadFallbackListener(message, imageView, chatItem)
    }

    private var calledType: String? = null
    /**
     * Passed as the last argument of the coin buy dialog in showCallPopup.
     */
    private var normalCount = 0

    private var coinsPopup: BottomPopup? = null
    private var callbackPopup: BottomPopup? = null

    /**
     * True while the soft keyboard is open (see onSoftKeyboardChange); showCallPopup then delays
     * its popup by 300 ms.
     */
    private var isFreeMatch = false

    /**
     * Offers a paid video call through the shared coin buy dialog and reacts to its buttons and
     * its dismissal by call mode. The result is stored in coinsPopup, the same field the other buy
     * popups use, so opening one replaces the reference to the previous one.
     */
    private fun showCallPopup() {
        if (isFinishing) return
        // The title carries the price, for example "Video Call (60 coins/min)". The author key
        // falls back from authorId to udid to the string 0.
        coinsPopup = ViewUtils.createCoinBuyDialog(this, roomId, 1, 1, "coinsPerVideoCall", object :ViewUtils.ClickCallBack {
                override fun enoughClick(clickType: Int) {
                    // Button codes 0 and 2 take the same path except for the hide-camera flag,
                    // which 2 sets. In mock mode with a bean, the page's video-call coins are
                    // deducted and the recorded video starts; without a bean the call state is
                    // reset. In chatGirl mode the bean decides between the blurred play layout and
                    // the connecting layout.
                    when (clickType) {
                        0 -> {
                            setCameraHidden(false)
                            if (getCallMode() == "mock") {
                                if (getVideoCallBean() == null) {
                                    resetCallState()
                                } else {
                                    CommonConfig.getInstance().deductForPageWithAuthor("coinsPerVideoCall", "${girl?.authorId}")
                                    onVideoStateChanged(true)
                                    setupVideoPlayer()
                                }
                            } else if (getCallMode() == "chatGirl") {
                                if (getVideoCallBean() == null) {
                                    findViewById<ConstraintLayout>(R.id.connect_layout)?.visibility = View.GONE
                                    findViewById<ConstraintLayout>(R.id.play_layout)?.visibility = View.VISIBLE
                                    showBlurView()
                                } else {
                                    onVideoStateChanged(true)
                                    hideLiveBlur()
                                    findViewById<ConstraintLayout>(R.id.connect_layout)?.visibility = View.VISIBLE
                                    findViewById<ConstraintLayout>(R.id.play_layout)?.visibility = View.GONE
                                }
                            }
                        }
                        // Code 1 acts only in mock mode, and only when there is no bean and the
                        // user cannot afford a video call: the blurred play layout shows.
                        1 -> {
                            if (getCallMode() == "mock") {
                                if (getVideoCallBean() != null || CommonConfig.getInstance().canAfford("coinsPerVideoCall")) {
                                } else {
                                    findViewById<ConstraintLayout>(R.id.connect_layout)?.visibility = View.GONE
                                    findViewById<ConstraintLayout>(R.id.play_layout)?.visibility = View.VISIBLE
                                    showBlurView()
                                }
                            } else if (getCallMode() == "chatGirl") {
                            }
                        }
                        2 -> {
                            setCameraHidden(true)
                            if (getCallMode() == "mock") {
                                if (getVideoCallBean() == null) {
                                    resetCallState()
                                } else {
                                    CommonConfig.getInstance().deductForPageWithAuthor("coinsPerVideoCall", "${girl?.authorId}")
                                    onVideoStateChanged(true)
                                    setupVideoPlayer()
                                }
                            } else if (getCallMode() == "chatGirl") {
                                if (getVideoCallBean() == null) {
                                    findViewById<ConstraintLayout>(R.id.connect_layout)?.visibility = View.GONE
                                    findViewById<ConstraintLayout>(R.id.play_layout)?.visibility = View.VISIBLE
                                    showBlurView()
                                } else {
                                    findViewById<ConstraintLayout>(R.id.connect_layout)?.visibility = View.VISIBLE
                                    findViewById<ConstraintLayout>(R.id.play_layout)?.visibility = View.GONE
                                    onVideoStateChanged(true)
                                    hideLiveBlur()
                                }
                            }
                        }
                    }
                }
            }, object :ViewUtils.PopDismissListener {
                // onPopDismiss clears isDialogShown. Closing in chatGirl mode with no bean, or
                // after the call has ended, leaves the blurred play layout; mock mode does the
                // same when no bean arrived and the coins do not cover a call.
                override fun onDismiss() {
                    onPopDismiss()
                    if (getCallMode() == "chatGirl") {
                        if (getVideoCallBean() == null || isCallFinished()) {
                            findViewById<ConstraintLayout>(R.id.connect_layout)?.visibility = View.GONE
                            findViewById<ConstraintLayout>(R.id.play_layout)?.visibility = View.VISIBLE
                            showBlurView()
                        }
                    }
                    if (getCallMode() == "mock") {
                        if (getVideoCallBean() == null && !CommonConfig.getInstance().canAfford("coinsPerVideoCall")) {
                            findViewById<ConstraintLayout>(R.id.connect_layout)?.visibility = View.GONE
                            findViewById<ConstraintLayout>(R.id.play_layout)?.visibility = View.VISIBLE
                            showBlurView()
                        }
                    }
                }
            }, object : BillingRepository.BuyCallBack {
                override fun buySuccess(amount: Int) {
                }

                override fun buyFailed(reason: String) {
                }
            }, "Video Call (" + getCoinsPerMin() + " coins/min)", "", "", "video_call", "${girl?.authorId ?: girl?.udid ?: "0"}", IconUrlCache.getInstance().resolveIconUrl("${girl?.authorId ?: girl?.udid ?: "0"}", "${girl?.avatarList?.getOrNull(0)?.url ?: ""}"), "Hide my camera", "Buy more coins to video call with her~", normalCount)
        // isDialogShown is set before the show, and the dismiss listener clears it.
        onPopShow()
        try {
            if (supportFragmentManager != null) {
                if (isFinishing || isDestroyed) {
                    return
                }
                if (isFreeMatch) {
                    // Delay showing the popup so the free-match view can settle first
                    ThreadUtils.postDelayed(Runnable {
                        coinsPopup?.showAtLocation(findViewById<CannotInputEditText>(R.id.edit_fake), Gravity.BOTTOM, 0, 0)
                    }, 300L)
                } else {
                    // Both branches anchor at the bottom of the read-only input, edit_fake.
                    coinsPopup?.showAtLocation(findViewById<CannotInputEditText>(R.id.edit_fake), Gravity.BOTTOM, 0, 0)
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }
    }

    private var chatBeforeVideo = false

    /**
     * With isCoinEnough false the call offer shows at once. With it true, the pay guide comes
     * first only when the user is not VIP, cannot afford a video call, roomIndex is 0, and the
     * whitelist exists and contains videoCall; if any of these fails the offer shows directly.
     * Whether the guide ends in payment or in close, onPayGuideFinished shows the offer.
     */
    private fun checkCallPrompt(isCoinEnough: Boolean) {
        if (isCoinEnough) {
            if (CommonConfig.getInstance().isVipActive() || CommonConfig.getInstance().canAfford("coinsPerVideoCall") || CommonConfig.getInstance().roomIndex != 0 || CommonConfig.getInstance().whitelist == null || !CommonConfig.getInstance().whitelist?.contains("videoCall")!!) {
                showCallPopup()
            } else {
                showPayGuide(getPageCode(), findViewById<ImageView>(R.id.icon), 0, object :PayCallback {
                    override fun onPaySuccess() {
                        onPayGuideFinished()
                    }

                    override fun onPayClose() {
                        onPayGuideFinished()
                    }
                }, 2, true, null)
            }
        } else {
            showCallPopup()
        }
    }


    private var countDownTimer3: CountDownTimer? = null

    private var isAnimationRunning = false

    private var animator: ObjectAnimator? = null

    private var loopTimer: CountDownTimer? = null

    private var isRatingShown = false

    /**
     * Shows the rating dialog once per activity. isRatingShown is set before the UI work and never
     * cleared, so later calls from endCall, onCallEnded or hangUp do nothing. Closing the dialog
     * in any way finishes the screen.
     */
    private fun showRatingDialog(reportId: String, forced: Boolean) {
        if (isFinishing || isDestroyed) return
        if (isRatingShown) return
        isRatingShown = true

        runOnUiThread {
            val dialog = Dialog(this)
            val contentView = LayoutInflater.from(this).inflate(R.layout.rate_pop, null)
            dialog.setContentView(contentView)

            // A forced dialog cannot be cancelled, and its close icon is hidden below, so
            // submitting is the only way out.
            if (forced) dialog.setCancelable(false)

            dialog.window?.setBackgroundDrawable(null)

            // Subtracting 0 dp leaves the full screen width; the height matches the parent.
            dialog.window?.attributes?.width =
                CommonConfig.getInstance().screenWidth -
                        AutoSizeUtils.dp2px(App2.AppContext.getContext(), 0f)
            dialog.window?.attributes?.height = ViewGroup.LayoutParams.MATCH_PARENT


// 监听关闭
            dialog.setOnDismissListener {
                // freeZego stops the streams and leaves the room with reason 6 before finishing;
                // the other types only finish.
                when(callType) {
                    "freeZego"->{
                        setupPlayers()
                        leaveRoom("6")
                        finish()
                    }
                    else->{
                        finish()
                    }
                }
            }

            // 关闭按钮
            if (forced) {
                // With forced false the close icon dismisses the dialog, which runs the listener
                // above and finishes.
                contentView.findViewById<View>(R.id.close)?.visibility = View.GONE
            } else {
                contentView.findViewById<View>(R.id.close)?.setSingleClickListener {


                    dialog.dismiss()

                }
            }


            // 控件初始化
            val girl = getGirl()
            val tvName = contentView.findViewById<TextView>(R.id.girl_name)
            val tvTip = contentView.findViewById<TextView>(R.id.tip)
            val ratingBar = contentView.findViewById<RotationRatingBar>(R.id.rating)
            val errorTips = contentView.findViewById<TextView>(R.id.error_tips_tv)
            val rate1Layout = contentView.findViewById<LinearLayout>(R.id.rate1)
            val rate2Layout = contentView.findViewById<LinearLayout>(R.id.rate2)
            val rate1Img = contentView.findViewById<ImageView>(R.id.rate1_img)
            val rate2Img = contentView.findViewById<ImageView>(R.id.rate2_img)
            val editMsg = contentView.findViewById<EditText>(R.id.edit_msg)
            val submitBtn = contentView.findViewById<AppCompatButton>(R.id.sub_btn)
            val avater = contentView.findViewById<ImageView>(R.id.girl_icon)

            // 默认状态
            var rateVal = "like"

            // 星级变化
            ratingBar?.setOnRatingChangeListener { _, _ ->
                errorTips?.visibility = View.GONE
            }

            // 数据绑定
            tvName?.text = girl?.nickname
            // The name comes from getGirl, the same girl the avatar below uses; a null girl leaves
            // the name empty.
            tvTip?.text ="Please rate this girl and your rate is quite important."

            // 点赞
            rate1Layout?.setSingleClickListener {
                rate1Img?.setImageDrawable(getDrawable(R.drawable.rate_12))
                rate2Img?.setImageDrawable(getDrawable(R.drawable.rate_21))
                rateVal = "like"
            }

            // 点踩
            rate2Layout?.setSingleClickListener {
                rate1Img?.setImageDrawable(getDrawable(R.drawable.rate_11))
                rate2Img?.setImageDrawable(getDrawable(R.drawable.rate_22))
                rateVal = "diss"
            }
            // The girl's avatar loads with a circle crop and full disk caching; avater is
            // unwrapped with !!, so the layout must contain girl_icon.
            IconUrlCache.getInstance().loadIcon(girl?.avatarList?.getOrNull(0)?.url, girl?.authorId, girl?.avatarList, avater!!, RequestOptions().transform(
                CircleCrop()
            ).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.girl_blur_round), DrawableTransitionOptions.withCrossFade())

            // 提交
            submitBtn?.setSingleClickListener {
                // rateVal only ever holds like or diss, so the star rating decides alone: with 0
                // stars the error shows and the dialog stays open.
                if (ratingBar!!.rating > 0 && rateVal.isNotBlank()) {
                    val data = JSONObject()

                    try {
                        data.put(
                            LogKeys.clickName,
                            "submit"
                        )
                        data.put(
                            LogKeys.clickElement,
                            "BUTTON"
                        )
                        data.put(
                            LogKeys.clickAction,
                            "CLOSE"
                        )
                        data.put(
                            "page_url", "video_chat"
                        )
                        data.put("rating", ratingBar?.rating)
                        data.put(
                            "source_channel",
                            "video_call"
                        )
                        data.put("author_id_str", authorId)

                        data.put(
                            "task_name",
                            "chatGril_rating"
                        )
                        data.put(
                            LogKeys.library,
                            callType
                        )

                        EventLogger.instance.trackClick(data)

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // The rating goes to the server, and dialog.dismiss then runs the dismiss
                    // listener above, which finishes the screen.
                    ApiService.submitRating(
                        reportId = reportId,
                        rating = ratingBar?.rating,
                        rateVal = rateVal,
                        description = editMsg?.text?.toString(),
                        callType=callType
                    )

                    dialog.dismiss()
                } else {
                    errorTips?.visibility = View.VISIBLE
                    ToastUtil.showShort("Please select star before commit~")
                }
            }

            // 显示弹窗
            findViewById<ConstraintLayout>(R.id.connect_layout)?.post {
                // Showing is posted to connect_layout; the CHATGIRL_RATING task logs the page
                // source held in roomId as source_channel. A failure to show is only printed, and
                // the screen then stays open.
                try {
                    dialog.show()
                    val data = JSONObject()
                    try {

                        data.put(
                            "source_channel",
                            roomId
                        )

                        data.put("author_id_str", authorId)

                        data.put(
                            "page_url",
                            "video_call"
                        )
                        data.put(
                            LogKeys.library,
                            callType
                        )

                        EventLogger.instance.trackTask(
                            SensorsLogConst.Tasks.CHATGIRL_RATING,
                            data
                        )

                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }

        }
    }

    /**
     * Runs onFinish once, after coinTime ms, on a single shared timer. The previous countdown is
     * cancelled first, so only the latest callback runs. A coinTime of 0 or less makes
     * CountDownTimer.start call onFinish at once, inside this call.
     */
    private fun startCountdown(coinTime: Long, onFinish: () -> Unit) {
        cancelCountDown()

        // Ticks are ignored; only the finish matters.
        countDownTimer3 = object : CountDownTimer(coinTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                onFinish.invoke()
            }
        }
        countDownTimer3?.start()
    }

    /**
     * Stops playing the remote stream stored in callId when there is one; the room itself is left
     * by leaveRoom.
     */
    private fun releaseLiveView() {
        if (!callId.isNullOrEmpty()) {
            zegoEngine?.stopPlayingStream(callId ?: "")
        }

        // 恢复背景模糊
        if (callType == "freeZego" || callType == "subZego") {
            findViewById<ImageView>(R.id.live_blur).alpha = 1f
        }
    }

    /**
     * Called from onStop when the whole app goes to the background during a Zego call. The in-call
     * flag clears, the streams stop, the duration is reported, the room is left with reason
     * appbackground, the billing timer stops, and onCallEnded then either finishes or shows the
     * rating.
     */
    private fun onAppBackground() {
        CommonConfig.getInstance().setInCall(false)
        setupPlayers()
        reportCallDuration()

        leaveRoom("appbackground")
        callTimer?.cancel()

        countDownTimer?.cancel()
        onCallEnded()
    }


    /**
     * The gift invite view built at the end of initView; askForGift commands that arrive before
     * then do nothing.
     */
    private var callManager: GiftInviteView?=null
    /**
     * Set by showGiftBoxTip and setCallConnected and cleared by resetCallState; isCallActive
     * returns it.
     */
    private var isCallConnected=false

    /**
     * Parses a pushed command JSON and dispatches it by its type
     */
    private fun handleCommand(command: String?) {
        // Any failure, from bad JSON to a missing data object hit by !!, is caught and dropped
        // without a trace, so a malformed command is ignored.
        try {
            val commandModel= CommonConfig.instance.gson?.fromJson(command, CommandModel::class.java)
            commandModel?.let {
                when (it.type) {
                    "message" -> {
                        // message: the presenter updates the user state for the other side and the
                        // chat.
                        presenter.updateUserState(it.data?.anotherId,it.data?.chatId)
                    }
                    "likeMe" -> {
                        CommonConfig.getInstance().loadLikeMeList()
                    }
                    "videoCall" ->{
                        CommonConfig.getInstance().loadVideoCall(commandModel)
                    }
                    "leaveRoom"->{
                        // leaveRoom from the server: the event is logged with the charge flag, and
                        // only a command naming this call's girl ends the call through
                        // checkConnectLayout.
                        EventLogger.instance.trackTask(Tasks.LEAVE_ROOM, JSONObject(mapOf<String, Any>("task_name" to "leave_room",
                            "author_id_str" to authorId ,
                            "if_charge" to if(isFreeCall()) 0 else 1 )))
                        Logger.log("live_log2",videoCallBean?.girlId.toString())
                        Logger.log("live_log2",girl?.authorId.toString())
                        // A command without data throws here, and the catch below drops it.
                        if(videoCallBean?.girlId==commandModel.data!!.anotherId){
                            checkConnectLayout()
                        }
                    }
                    "addSpecial"->{
                        CommonConfig.getInstance().onAddSpecial()
                    }
                    "notification"->{
                        // notification: during a payZego call only a notification whose URI path
                        // is the buy popup path shows; outside payZego every notification shows. A
                        // missing URI gives a null path.
                        val path=if(commandModel!!.data!!.uri.isNullOrEmpty()) null else Uri.parse(commandModel!!.data!!.uri).path
                        if(callType!="payZego" || path==RoutePaths.buyPopWindowPath){
                            CallNotifier.showPopupNotification(commandModel!!.data!!.message, commandModel!!.data!!.uri)
                        }
                    }
                    "enterPhoneNo"->{
                        // enterPhoneNo opens the phone input dialog with the message and phone
                        // from the command.
                        WhatsappInputDialog.newInstance(commandModel.data?.message,commandModel.data?.phone).show(supportFragmentManager, "PhoneNumberDialog")
                    }
                    // tryStartSpin is posted again on RxBus, where tryStartGame opens the wheel if
                    // the call id matches.
                    LiveActionKeys.tryStartSpin->{
                        RxBus.get().post("TRY_START_SPIN",it)
                    }
                    // askForGift: the gift is looked up by id and the invite shows for
                    // showSeconds. GiftSendAction receives holders for the gift and the command,
                    // and this activity.
                    LiveActionKeys.askForGift->{
                        it.data?.let {open->
                            val gift= GiftResolver.findGiftById(open.giftId.toLong())
                            callManager?.show(open.desc,open.giftId.toLong(),open.showSeconds,GiftSendAction(kotlin.jvm.internal.Ref.ObjectRef<GiftModel?>().apply { element = gift }, kotlin.jvm.internal.Ref.ObjectRef<CommandModel?>().apply { element = commandModel }, this))
                        }
                    }
                    else -> {
                    }
                }
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * 跳转到聊天会话页
     */
    private fun openChatDetail(girl: Girl) {
        // Opens the chat page for the girl. For the chatGirl type the udid key carries the
        // authorId, for others the udid; gender defaults to female and the avatar to an empty
        // string.
        val intent = Intent(this@PlayVideoNewActivity, ChatDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putString(ChatDetailActivity.getIdKey(), girl.authorId)
        bundle.putString(ChatDetailActivity.getNicknameKey(), girl.nickname)
        bundle.putString(ChatDetailActivity.getTypeKey(), girl.type)
        bundle.putString(ChatDetailActivity.getGenderKey(), girl.gender ?: "female")
        if("chatGirl" == girl.type)
            bundle.putString(ChatDetailActivity.getUdidKey(), girl.authorId)
        else
            bundle.putString(ChatDetailActivity.getUdidKey(), girl.udid)
        bundle.putString(ChatDetailActivity.getAvatarKey(), girl.avatarList?.getOrNull(0)?.url ?: "")
        bundle.putSerializable(ChatDetailActivity.getGirlKey(), girl)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * (2..3).random() picks 2 or 3, so the check runs 2000 or 3000 ms later. It shows the
     * read-only input and loads the history only when the call mode is in the configured list, and
     * marks the check done either way.
     */
    private fun scheduleFakeEditCheck() {
        ThreadUtils.postDelayed(Runnable {
            if (CommonConfig.getInstance().getFakeInputModes() != null && CommonConfig.getInstance().getFakeInputModes()!!.contains(getCallMode().orEmpty())) {
                findViewById<CannotInputEditText?>(R.id.edit_fake)?.visibility = View.VISIBLE
                findViewById<CannotInputEditText?>(R.id.edit_fake)?.setSingleClickListener { onFakeEditClick() }
                presenter?.loadHistory(getCallMode())
            }
            setFakeCheckDone(true)
        }, (2..3).random() * 1000L)
    }


    private var callDuration = 0L
    private var isInterrupted = false
    private val pageTag: String = javaClass.simpleName
    private var pendingRunnable: Runnable? = null
    private val idSet = HashSet<String>()


    /**
     * The busy screen: it lists other girls the user can switch to. The close icon finishes the
     * screen, while picking a girl rewires the whole call for her and requests a new call.
     */
    private fun showGirlsPopup(girls: List<Girl>) {
        // The checks here only cover building; a screen that starts finishing before the post
        // below still gets its show attempt.
        if (isFinishing || isDestroyed) {
            return
        }
        runOnUiThread {
            // The width is the full screen width minus 0 dp, and -1 is MATCH_PARENT for the
            // height.
            val popup: EasyPopup? = EasyPopup
                .create()
                .setContentView(
                    this,
                    R.layout.try_another_pop,
                    CommonConfig.getInstance().screenWidth - AutoSizeUtils.dp2px(
                        App2.AppContext.getContext(),
                        0.0f,
                    ),
                    -1,
                )
                .setFocusAndOutsideEnable(false)
                .setOnDismissListener(PopupWindow.OnDismissListener { })
                .apply()

            var closeView: android.view.View? = popup?.findViewById<android.view.View>(R.id.close)
            if (closeView != null) {
                // Close dismisses the popup and finishes the screen.
                closeView?.setSingleClickListener {
                    popup!!.dismiss()
                    finish()
                }
            }

            var tipView: androidx.appcompat.widget.AppCompatTextView? =
                popup?.findViewById<AppCompatTextView>(R.id.busy_tip)
            var iconView: android.widget.ImageView? = popup?.findViewById<ImageView>(R.id.girl_icon)
            var girlsLayout: androidx.recyclerview.widget.RecyclerView? = popup?.findViewById<RecyclerView>(R.id.girls_layout)
            // On dismiss, the list's GirlAdapter releases the video players of its items.
            popup?.setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    val adapter = girlsLayout?.adapter
                    (adapter as? GirlAdapter)?.releaseVideoPlayers()
                    Logger.log(
                        getLogTag(),
                        "BusyPopGirlAdapter onDestroy"
                    )
                }
            })
            val layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this, androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, false)
            girlsLayout?.layoutManager = layoutManager
            // Horizontal list of the busy girls; the last argument is passed through to
            // GirlAdapter as it stands.
            girlsLayout?.adapter = GirlAdapter(girls, object : GirlAdapter.ItemClickListener {
                override fun onItemClick(position: Int, girl: Girl) {
                    // Switching girls: the popup closes, then the girl, chat index and author id
                    // are reset. The author id becomes the udid when there is one, otherwise the
                    // authorId, and talking is marked as not started.
                    popup!!.dismiss()
                    setGirl(girl)
                    setChatIndex(0)
                    val udid0 = girl.udid
                    val authorId0 = girl.authorId
                    val currentAuthorId0 = udid0 ?: authorId0
                    setAuthorId(currentAuthorId0)
                    setTalkingFlag(false)

                    // The newest local message of this author, ordered by id, gives the chat id to
                    // continue from; with no messages the index stays 0.
                    val daoSession = GreenDaoManager.getInstance().getmDaoSession()
                    val chatItemDao = daoSession.getChatItemDao()
                    if (!girl.authorId.isNullOrBlank()) {
                        presenter.changeAuthor(girl.authorId)

                        val qb = chatItemDao.queryBuilder()
                        qb.where(ChatItemDao.Properties.DbAuthorId.eq(girl.authorId))
                        qb.orderAsc(ChatItemDao.Properties.Id)
                        val chatItemList = qb.build()
                        if (chatItemList.list().size > 0) {
                            setChatIndex(chatItemList.list().get(chatItemList.list().size - 1).chatId)
                        }
                    } else if (!girl.udid.isNullOrBlank()) {
                        // Without an authorId the udid stands in everywhere and is copied into
                        // girl.authorId, so later avatar loads and requests use it.
                        presenter.changeAuthor(girl.udid)
                        setAuthorId(girl.udid)

                        // 没有 authorId 时用 udid 代替，后续加载头像时使用
                        girl.authorId = girl.udid

                        val qb = chatItemDao.queryBuilder()
                        qb.where(ChatItemDao.Properties.DbAuthorId.eq(girl.udid))
                        qb.orderAsc(ChatItemDao.Properties.Id)
                        val chatItemList = qb.build()
                        if (chatItemList.list().size > 0) {
                            setChatIndex(chatItemList.list().get(chatItemList.list().size - 1).chatId)
                        }
                    }
                    // The session type falls back to mock and the gender to female, and the config
                    // records the current author id, falling back to the udid and then to 0.
                    setSessionType(girl.type ?: "mock")
                    setGender(girl.gender ?: "female")
                    CommonConfig.getInstance().setCurrentAuthorId(girl.authorId ?: girl.udid ?: "0")
                    val self = this@PlayVideoNewActivity
                    refreshGirlInfo(self)

                    refreshGirlState(self)
                    val chatList = self.findViewById<RecyclerView>(R.id.chat_list)
                    if (chatList != null) {
                        chatList.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(
                            chatList.context, androidx.recyclerview.widget.LinearLayoutManager.VERTICAL, false
                        )
                        // An existing chat adapter is cleared and pointed at the new girl;
                        // otherwise a new one is created with image and translate callbacks.
                        if (chatList.adapter != null) {
                            (chatList.adapter as PlayChatAdapter).clearMessages()
                            (chatList.adapter as PlayChatAdapter).setAvatarUrl(self.getAvatarUrl())
                            (chatList.adapter as PlayChatAdapter).setCallMode(self.getCallMode())
                            (chatList.adapter as PlayChatAdapter).setAuthorId(girl.authorId ?: self.getAuthorId())
                            (chatList.adapter as PlayChatAdapter).setNickname(girl.nickname ?: "")
                        } else {
                            chatList.adapter = PlayChatAdapter(
                                self.getAvatarUrl(), // 传入头像 URL
                                self.getCallMode(),  // 传入模式
                                girl.authorId ?: "",   // 传入当前女孩 ID
                                girl.nickname ?: "",
                                object : PlayChatAdapter.ChatListener {
                                    override fun onImageClick(msg: ChatItem) {
                                        // 只有图片消息才处理
                                        if (msg.msgType == "image") {
                                            self.showImageDetail(msg)
                                        }
                                    }

                                    override fun onTranslate(msgView: TextView, msg: ChatItem) {
                                        if (msgView.getText().length != 0) {
                                            // The message text is sent for translation and the
                                            // first translation replaces the text in the same
                                            // view. Errors from the request or from reading the
                                            // answer are ignored.
                                            ApiService.getApi().translate(Api.Translation.apiKey(), mutableListOf(msgView.getText().toString()), Api.Translation.format(), Api.targetLanguage()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ result ->
                                                try {
                                                    val translations = result.getData().getTranslations()
                                                    if (translations != null && translations.size > 0) {
                                                        val text = translations[0].getTranslatedText()
                                                        msgView.setText(text)
                                                    }
                                                } catch (e: Exception) {
                                                    e.printStackTrace()
                                                }
                                            }, { })
                                        }
                                    }
                                }
                            )
                        }
                    }
                    // The screen goes back to connecting. In mock mode the call state is reset and
                    // the presenter starts a mock chat with the remaining free seconds; in other
                    // modes the speaker, audio and pending flags clear and the udid becomes the
                    // author id.
                    self.showConnectingState()
                    if ("mock" == self.getCallMode()) {
                        self.setInterrupted(true)
                        self.setVideoCallBean(null)
                        self.setWaitingForConnect(false)
                        self.onMicStateChanged(false)
                        self.setBuying(false)
                        self.presenter.startMockChat(self.getRemainingFreeSec().toString())
                    } else {
                        self.onSpeakerStateChanged(false)
                        self.onAudioStateChanged(false)
                        self.setPendingConnect(false)
                        self.setAuthorId(girl.udid)
                    }

                    // requestVideoCall skips an id equal to currentGirlId, which holds the girl id
                    // from the previous answer, so picking the girl who is already on the call
                    // sends no request.
                    self.requestVideoCall(girl.authorId ?: self.getAuthorId())
                    val iconUrlCache = IconUrlCache.getInstance()
                    val iconView0 = self.findViewById<ImageView>(R.id.icon)
                    val options3 = RequestOptions()
                        .placeholder(R.drawable.girl_blur_round)
                        .transform(CircleCrop())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                    val options5 = DrawableTransitionOptions.withCrossFade()
                    // The dot animation shows whether the avatar loads or fails.
                    iconUrlCache.loadIconWithCallback(
                        girl.avatarList?.firstOrNull()?.url,
                        girl.authorId,
                        girl.avatarList,
                        iconView0,
                        options3,
                        options5,
                        object : ImageLoadTracker.ResultCallback {
                            override fun onSuccess() {
                                val lv = self.findViewById<LottieAnimationView>(R.id.dot_animation)
                                lv.setVisibility(View.VISIBLE)
                            }

                            override fun onFailure() {
                                val lv = self.findViewById<LottieAnimationView>(R.id.dot_animation)
                                lv.setVisibility(View.VISIBLE)
                            }
                        }
                    )
                }
            }, true)
            val iconUrlCache = IconUrlCache.getInstance()
            val options1 = RequestOptions().transform(CircleCrop()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.girl_blur_round)
            val options2 = DrawableTransitionOptions.withCrossFade()
            // The popup's icon shows the current girl, the one who is busy; iconView is unwrapped
            // with !!.
            iconUrlCache.loadIcon(getGirl()?.avatarList?.firstOrNull()?.url, getGirl()?.authorId, getGirl()?.avatarList, iconView!!, options1, options2)
            // The busy text comes from the bean, or stays empty.
            tipView?.text = getVideoCallBean()?.busyDesc ?: ""
            val connectLayout = findViewById<ConstraintLayout>(R.id.connect_layout)
            connectLayout?.let {
                it.post {
                    try {
                        // The popup is shown from a post on connect_layout, followed by the
                        // AUTHOR_BUSY_POP event; in mock mode the presenter's author id is logged.
                        popup?.showAtLocation(findViewById<ConstraintLayout>(R.id.connect_layout), android.view.Gravity.CENTER, 0, 0)
                        val data = JSONObject()
                        try {
                            if ("mock" == getCallMode()) {
                                data.put("author_id_str", presenter.getMockAuthorId() ?: "0")
                            } else {
                                data.put("author_id_str", getAuthorId() ?: "0")
                            }
                            data.put("library", getCallType())
                            data.put("source_channel", getRoomId())
                            EventLogger.instance.trackTask(SensorsLogConst.Tasks.AUTHOR_BUSY_POP, data)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } catch (e: Throwable) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * The girl id from the last server answer, stored by setUserId. requestVideoCall ignores a
     * request for this same id, and startVideoMatch clears it to force a new request.
     */
    private var currentGirlId: String? = null
    private var pendingTask: Runnable? = null

    /**
     * Asks the server for a call with the given girl and sets the whole screen up from the answer:
     * ids, call type, UI and the start step for that type. The request runs on the io scheduler
     * and the answer is handled on the main thread.
     */
    fun requestVideoCall(girlId: String?) {
        if (this.currentGirlId == girlId) return
        CommonConfig.getInstance().startup()
        // The shared Zego login is started first when it is not already done.
        if (!CommonConfig.getInstance().isZegoLoggedIn()) {
            CommonConfig.getInstance().loginZegoRoom()
        }
        ApiService.getApi()
            .getVideoCallGirl(girlId ?: "", isInterrupted)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                Consumer {
                    setPaused(false)
                    LoadingManager.getInstance().dismiss()
                    // A coins value of 0 or more that differs from the stored balance replaces it
                    // and posts UPDATE_TASK; a negative value leaves the balance as it is.
                    if (it.coins >=0 && CommonConfig.getInstance().getQuotaUsed() != it.coins) {
                        CommonConfig.getInstance().quotaUsed = it.coins
                        RxBus.get().post(
                            "UPDATE_TASK",
                            CommonConfig.getInstance().getQuotaUsed().toString()
                        )
                    }
                    // lastCallTime is assigned in onCreate right after this method returns, and
                    // this callback runs later on the main thread, so for the first request
                    // consumeTime is the time the request took. For later requests, from the busy
                    // list or a new match, lastCallTime keeps its onCreate value, so consumeTime
                    // is larger and the 3-second padding below drops to 0.
                    setConsumeTime(System.currentTimeMillis() - getStartTime())
                    // Tip phrases sent with the answer replace the chat tip list; the adapter is
                    // the lateinit one from initView.
                    if (!it.activeChatMsgList.isNullOrEmpty()) {
                        getAdapter().data.clear()
                        getAdapter().addData(it.activeChatMsgList)
                    }
                    applyVideoCallBean(it)
                    // The config keeps the girl and call id only for payZego and freeZego; any
                    // other type clears both.
                    if ("payZego" == it.getVideoCallType() || "freeZego" == it.getVideoCallType()) {
                        CommonConfig.getInstance().setGirlIdForCall(it.getGirlId())
                        CommonConfig.getInstance()
                            .setCallId(it.getRoomInfo()?.getCallId() ?: "")
                    } else {
                        CommonConfig.getInstance().setGirlIdForCall("")
                        CommonConfig.getInstance().setCallId("")
                    }

                    // For payZego the server may put a different girl on the call; her nickname
                    // and avatars then replace those of the requested girl.
                    if (it.getGirlId() != girlId
                        && "payZego" == it.getVideoCallType()
                    ) {
                        setGirlInfoShown(true)
                        getGirl()?.nickname = it.getNickname()
                        getGirl()?.setAvatarList(it.getAvatarList())
                    }
                    // From here on the server's girl id is the author id of the screen, and the
                    // presenter loads her info.
                    setUserId(it.getGirlId())
                    setAuthorId(it.getGirlId())
                    getGirl()?.setAuthorId(getAuthorId())
                    presenter.loadGirlInfo(it.getGirlId())
                    CommonConfig.getInstance().setCurrentGirlId(getVideoCallBean()!!.getGirlId())
                    CommonConfig.getInstance()
                        .setShowAppMsg(
                            getVideoCallBean()!!.getShowAppMsg() ?: true
                        )
                    // The ids are spread over fields by setters whose names do not match what they
                    // store: setCallerId puts the room id in roomId2, setRoomId puts this user's
                    // stream id in streamId, setExitTip puts the remote stream id in
                    // streamIdOther, setVideoCallType sets callType (10s when missing) and
                    // setSessionType replaces callMode.
                    setSessionType(it.getUserType())
                    setCallerId(it.getRoomInfo()?.getRoomId() ?: "")
                    setRoomId(it.getRoomInfo()?.getStreamId() ?: "")
                    setExitTip(it.getRoomInfo()?.getHisStreamId() ?: "")
                    setVideoCallType(it.getVideoCallType() ?: "10s")
                    Logger.log(getChannelName(), "videoCall: ${getCallType()}")
                    updateVideoCallUi()

                    // The whatsapp lock icon follows the showWhatsapp flag, and the hide-camera
                    // box is hidden until the payZego branch shows it.
                    if (getVideoCallBean()?.showWhatsapp == true) {
                        (findCachedView(R.id.whatapp_need_coin) as ImageView?)?.visibility = View.VISIBLE
                    } else {
                        (findCachedView(R.id.whatapp_need_coin) as ImageView?)?.visibility = View.GONE
                    }

                    (findCachedView(R.id.hide_camera) as CheckBox?)?.visibility = View.GONE
                    // The first switch prepares each call type. Several types keep the connecting
                    // screen up for at least 3 seconds from the request: an answer after 1200 ms
                    // waits 1800 ms more, and one after 4000 ms continues at once.
                    when (getCallType()) {
                        "busy" -> {
                            // busy: after the padding, the list of other girls shows.
                            val countTime = if (getConsumeTime() < 3000) 3000 - getConsumeTime() else 0L
                            startCountdown(countTime) {
                                showGirlsPopup(it.busyGirlList)
                            }
                            (findCachedView(R.id.game_gp) as Group?)?.visibility = View.GONE
                        }

                        //玩法视频
                        "payVideo" -> {
                            // payVideo: the video is preloaded, and after the padding the call
                            // screen shows and the video-call coins are deducted; -1 stands in for
                            // a missing author id.
                            preparePayVideo()
                            val countTime = if (getConsumeTime() < 3000) 3000 - getConsumeTime() else 0L
                            startCountdown(countTime) {
                                onPreviewEnd()
                                CommonConfig.getInstance().deductForPageWithAuthor("coinsPerVideoCall",getGirl()?.getAuthorId() ?: "-1")
                            }

                            (findCachedView(R.id.game_gp) as Group?)?.visibility = View.GONE
                        }
                        //玩法视频 倒计时10s
                        "10s" -> {
                            // 10s: the screen finishes 10 seconds later unless another
                            // startCountdown replaces this timer first.
                            startCountdown(10000) {
                                finish()
                            }
                            (findCachedView(R.id.game_gp) as Group?)?.visibility = View.GONE
                        }
                        //玩法免费视频
                        "freeVideo" -> {
                            // freeVideo: startFreeTimer only computes remainTime; after the
                            // padding the free tip and the call screen show.
                            startFreeTimer()
                            val countTime = if (getConsumeTime() < 3000) 3000 - getConsumeTime() else 0L
                            startCountdown(countTime) {
                                showTip("freeTip")
                                onPreviewEnd()
                            }
                            (findCachedView(R.id.game_gp) as Group?)?.visibility = View.GONE
                        }
                        //收费zego
                        "payZego" -> {
                            // payZego: joins the room; the game group shows only when spin options
                            // exist, and the hide-camera box only when showBlurScreen is true.
                            enterZegoRoom()
                            if (getVideoCallBean()?.spinOptionList.isNullOrEmpty()) {
                                (findCachedView(R.id.game_gp) as Group?)?.visibility = View.GONE
                            } else {
                                (findCachedView(R.id.game_gp) as Group?)?.visibility = View.VISIBLE
                            }
                            //是否获取模糊状态
                            if (getVideoCallBean()?.showBlurScreen == true){
                                (findCachedView(R.id.hide_camera) as CheckBox?)?.visibility = View.VISIBLE
                            }
                        }
                        //免费zego
                        "freeZego" -> {
                            // freeZego: the free time is computed before joining the room, and the
                            // game group follows the spin options.
                            startFreeTimer()
                            enterZegoRoom()
                            //是否有转盘
                            if (getVideoCallBean()?.spinOptionList.isNullOrEmpty()) {
                                (findCachedView(R.id.game_gp) as Group?)?.visibility = View.GONE
                            } else {
                                (findCachedView(R.id.game_gp) as Group?)?.visibility = View.VISIBLE
                            }

                        }
                        //zego直播
                        "subZego" -> {
                            // subZego: joins to watch; no game group.
                            enterZegoRoom()
                            (findCachedView(R.id.game_gp) as Group?)?.visibility = View.GONE
                        }
                        //玩法模糊视频
                        "blurVideo" -> {
                            // blurVideo: the countdown uses connectSec when playSec is 0,
                            // otherwise the padding. For example, playSec 0 and connectSec 5 wait
                            // 5000 ms before the call screen.
                            val countTime = if (getConsumeTime() < 3000) 3000 - getConsumeTime() else 0L
                            val playSec = it.playSec
                            val connectSec = it.connectSec
                            // With both playSec and connectSec at 0, the call is marked rated, the
                            // buy prompt opens at once and the rest of this handler is skipped,
                            // the start step below included.
                            if (playSec == 0){
                                if (connectSec==0){
                                    setRated(true)
                                    buyAndFinish("coinsPerVideoCall",1,true,true)
                                    return@Consumer
                                }
                            }
                            startCountdown(if (playSec == 0) connectSec * 1000L else countTime) {
                                onPreviewEnd()
                            }
                            (findCachedView(R.id.game_gp) as Group?)?.visibility = View.GONE
                        }
                    }

                    //是否开始
                    when(getCallType()){
                        "realZego" -> {
                            // realZego joins the room through startRealZegoCall; no other start
                            // step runs.
                            startRealZegoCall()
                        }
                        else -> {
                            // Every other type ends in startVideoCall, whichever check matches,
                            // and startVideoCall acts only for the recorded video types.
                            if (isCallActive()){
                                startVideoCall()
                                return@Consumer
                            }
                            if ("chatGirl" == getVideoCallBean()!!.getUserType()) {
                                startVideoCall()
                                return@Consumer
                            }
                            if ("mock" == getVideoCallBean()!!.getUserType()) {
                                startVideoCall()
                                return@Consumer
                            }
                            startVideoCall()
                        }
                    }
                },
                Consumer {
                    // On a failed request the speaker flag is set, the cancelled popup shows
                    // (closing it finishes the screen) and the error goes to the config's URL
                    // error report.
                    onAudioStateChanged(true)
                    onVideoCallError()
                    CommonConfig.getInstance()
                        .onUrlError(CommonConfig.LogUrl.URL13, it)
                })
    }


    /**
     * Warms the video cache with the first play URL and the video link. Any failure, including an
     * empty URL list, is ignored.
     */
    private fun preloadVideo() {
        try {
            VideoCacheManager.getInstance()
                .preload(
                    App2.AppContext.getContext(),
                    if (videoCallBean?.getVideo()?.getPlayUrlList() != null) videoCallBean?.getVideo()
                        ?.getPlayUrlList()!![0] else null,
                    videoCallBean?.getVideo()?.getLink(),
                    null,
                    null
                )
        } catch (e: Throwable) {
        }
    }

    /**
     * Charges one minute at getCoinsPerMin under the given reason and the current pay id, then
     * plays the minus-coins animation. The billing timer calls it with auto, and hangUp and onStop
     * call it with user.
     */
    private fun reportLiveChatEvent(reason: String) {
        CommonConfig.getInstance().consumeCoinsWithReason(
            getCoinsPerMin(),
            "live_chat_girl",
            authorId ?: "",
            reason,
            CommonConfig.getInstance().payId
        )
        showConsumeAnimation()
    }

    /**
     * Cancels the single timer behind startCountdown, so its onFinish never runs.
     */
    private fun cancelCountDown(){
        countDownTimer3?.cancel()
    }


    /**
     * The coin count label of the gift panel, found when the panel is first built.
     */
    private var hintView: AppCompatTextView? = null

    /**
     * Set with isChatEnabled through setChatAvailable; onCallEnded reads it for chatGirl sessions.
     */
    private var chatAvailable = false

    /**
     * The session mode from the AUTHOR_TYPE extra, mock when missing, later replaced by the
     * server's user type through setSessionType. Values compared against include mock, chatGirl
     * and real; it is separate from callType.
     */
    private var callMode: String? = null
    private var isBlocked: Boolean = false
    private var avatarUrl: String? = null

    /**
     * Reads the launch extras into fields. It runs from setupCallState after the presenter exists,
     * which it calls, and before initView, which reads girl, callMode and avatarUrl.
     */
    private fun parseIntent() {
        // authorId comes from the AUTHOR_UDID extra and is empty when the extra is missing.
        authorId = intent.getStringExtra(authorUdidKey) ?: ""
        intent.getBooleanExtra(logTag2, false)
        // sourceChannel falls back to author when the extra is missing.
        sourceChannel = intent.getStringExtra(authorSgKey) ?: "author"
        presenter?.onUserBlocked(authorId)

        if (intent.getSerializableExtra(argsKey) == null) {
            ToastUtil.showShort("error data")
        }
        // The extra is cast to Girl. A missing one shows the error toast and leaves girl null, and
        // the rest of the screen then runs without a girl.
        intent.getSerializableExtra(argsKey)?.let {
            val initialGirl = it as Girl
            girl = initialGirl
            // A girl with no authorId takes the intent's authorId, so later requests and avatar
            // loads have an id.
            if (initialGirl != null) {
                if (!initialGirl.authorId.isNullOrBlank()) {
                    presenter!!.showError(initialGirl.authorId)
                } else if (!authorId.isNullOrBlank()) {
                    presenter!!.showError(initialGirl.udid)
                    initialGirl.authorId = authorId
                }
            }
            CommonConfig.getInstance().setNickname(girl?.authorId ?: girl?.udid ?: "0")
            bindGirlInfo()
        }

        intent.getIntExtra(argKey, -1)
        // coinsPerMin is read as an int extra under the CHAT_ID key, 0 when missing;
        // applyVideoCallBean later replaces it with a positive server price.
        coinsPerMin = intent.getIntExtra(chatIdKey, 0)
        try {
            // This flag is sent to the server with each getVideoCallGirl request.
            isInterrupted = intent.getBooleanExtra("tanchuang", false)
        } catch (t: Throwable) {
            isInterrupted = false
        }

        // The page source from PAGE_URL goes into roomId, which the events log as source_channel.
        val source = intent?.getStringExtra(PAGE_URL) ?: ""
        this.roomId = source
        callMode = intent.getStringExtra(authorTypeKey) ?: "mock"

        // avatarUrl is set only for the real and chatGirl modes; in other modes the chat adapter
        // gets null.
        if ("real" == callMode || "chatGirl" == callMode) {
            avatarUrl = girl?.avatarList?.getOrNull(0)?.url
        }

        // isBlocked is read here; endCall checks isBlocked2, which only setBlocked sets.
        isBlocked = intent.getBooleanExtra(activityTag, false)
        intent?.getStringExtra(logTag3)
    }

    /**
     * Called by cancelConnecting together with cancelling the connect deadline.
     */
    private fun cancelConnectTimer() {
        connectTimer?.cancel()
    }
    /**
     * The price passed to the buy dialogs as stepSpace and to onFakeEditClick as the cost. It
     * comes from the intent and is replaced by the server's value when that is positive;
     * getCoinsPerMin reads the bean instead.
     */
    private var coinsPerMin = 0

    private var connectTimer: CountDownTimer? = null

    /**
     * Wires the lottery: the game box opens the wheel and the close icon hides its overlay. The
     * helper is created only once.
     */
    private fun setupGameViews() {
        if (gameHelper == null) {
            gameHelper = GameHelper(this)
        }
        findViewById<ImageView?>(R.id.game_box)?.let {
            it.setSingleClickListener {
                showLotteryGame()
            }
        }
        findViewById<ImageView?>(R.id.game_close_iv)?.let {
            it.setSingleClickListener {
                findViewById<ConstraintLayout?>(R.id.lottery_game_root_cl)?.visibility = View.GONE
            }
        }
    }

    /**
     * Shows the gift grid popup anchored at gift_box. It is built only the first time, when the
     * gift list is copied from the config; later openings reuse it and only refresh the coin
     * count.
     */
    private fun showGiftPanel() {
        if (qmuiPopup == null) {
            val popView = LayoutInflater.from(this).inflate(R.layout.popu_gift_pan, null)
            // This local giftList is the RecyclerView; this.giftList below is the member list of
            // gift models.
            val giftList = popView.findViewById<RecyclerView>(R.id.gift_list)
            val container = popView.findViewById<View>(R.id.container)
            hintView = popView.findViewById<AppCompatTextView>(R.id.coin_num)
            val recharge = popView.findViewById<AppCompatTextView>(R.id.recharge)

            this.giftList.clear()
            this.giftList.addAll(CommonConfig.getInstance().getGiftModels() ?: listOf())

            // Four columns, vertical; a gift tap sends the gift through sendGift and closes the
            // panel.
            giftList?.layoutManager = GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false)
            giftList?.adapter = GiftAdapter(
                this.giftList,
                object : GiftAdapter.GiftClickListener {
                    override fun onGiftClick(gift: GiftModel) {
                        sendGift(gift)
                        getQmuiPopup()?.dismiss()
                    }
                })

            giftList?.addItemDecoration(GiftSpacingDecoration(this, 2))

            // Recharge sets the camera flag and opens the gift buy popup, which does not finish
            // the screen on purchase.
            recharge?.let {
                it.setSingleClickListener {
                    onCameraStateChanged(true)
                    onLoadFinished("coinsBuyGift", 1, true, false, false)
                }
            }

            // The popup fills the screen, closes on outside touch, dims the rest to 0.6 and has no
            // arrow.
            qmuiPopup = com.qmuiteam.qmui.widget.popup.QMUIPopups.popup(
                this,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                preferredDirection(0)
                view(popView)
                dismissIfOutsideTouch(true)
                dimAmount(0.6f)
                arrow(false)
                animStyle(3)
                onDismiss { }
            }

            container?.let {
                it.setSingleClickListener {
                    getQmuiPopup()?.dismiss()
                }
            }
            popView.let {
                it.findViewById<View?>(R.id.close)?.let {
                    it.setSingleClickListener {
                        getQmuiPopup()?.dismiss()
                    }
                }
            }
        }
        // The coin count is refreshed on every opening; refreshGiftPanel writes the same value
        // again.
        hintView?.text = CommonConfig.getInstance().getQuotaUsed().toString()
        refreshGiftPanel()
        qmuiPopup?.show(findViewById<ImageView>(R.id.gift_box))
    }

    /**
     * True while ringing or while chat is available.
     */
    private fun isRingingOrChatAvailable() = isRinging || chatAvailable

    private var isRinging = false


    /**
     * Below API 23 permissions are granted at install time, so the answer is true; from API 23
     * both camera and record audio must be granted.
     */
    private fun hasCallPermissions(): Boolean {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) true
        else ContextCompat.checkSelfPermission(
            this, Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    this, Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED
    }

    private var lastCallTime = 0L

    /**
     * Fills the connecting and play views with the current girl: avatars, name, location, age and
     * price. It runs from parseIntent, from updateVideoCallUi after each server answer and from
     * refreshGirlInfo when the girl changes.
     */
    private fun bindGirlInfo() {
        IconUrlCache.getInstance().loadIcon(
            girl?.avatarList?.getOrNull(0)?.url, girl?.authorId, girl?.avatarList,
            findViewById(R.id.play_icon),
            RequestOptions().transform(CircleCrop())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.girl_blur_round), DrawableTransitionOptions.withCrossFade()
        )
        // When the user cannot afford a video call, the player is loaded with the first avatar URL
        // and two bundled drawables.
        if (!CommonConfig.getInstance().canAfford("coinsPerVideoCall")) {
            findViewById<NoLoadWithDoubleUrlVideo>(
                R.id.player
            )?.loadVideo(
                girl?.avatarList?.getOrNull(0)?.url ?: "", R.drawable.black_bg, R.drawable.show0
            )
        }
        IconUrlCache.getInstance().loadIconWithCallback(
            girl?.avatarList?.getOrNull(0)?.url, girl?.authorId, girl?.avatarList,
            findViewById(R.id.icon),
            RequestOptions().transform(CircleCrop()).placeholder(R.drawable.girl_blur_round).diskCacheStrategy(
                DiskCacheStrategy.ALL
            ), DrawableTransitionOptions.withCrossFade(),
            object : ImageLoadTracker.ResultCallback {
                override fun onSuccess() {
                    findViewById<LottieAnimationView>(R.id.dot_animation).visibility = View.VISIBLE
                }

                override fun onFailure() {
                    findViewById<LottieAnimationView>(R.id.dot_animation).visibility = View.VISIBLE
                }
            })
        findViewById<AppCompatTextView>(R.id.author).text = girl?.nickname
        findViewById<TextView?>(R.id.loading_locale)?.text = LocaleUtil.getLocationText(
            girl?.locale, girl?.authorId ?: authorId ?: "-1"
        )
        findViewById<AppCompatTextView?>(R.id.live_location)?.text = LocaleUtil.getLocationText(
            girl?.locale, girl?.authorId ?: authorId ?: "-1"
        )
        // The like count is a random number from 200 to 500 inclusive, drawn again on every bind.
        findViewById<AppCompatTextView?>(R.id.live_like)?.text = (200..500).random().toString()
        findViewById<AppCompatTextView?>(R.id.name)?.text = girl?.nickname
        // A null girl shows the text null as the age.
        findViewById<AppCompatTextView?>(R.id.age)?.text = "${girl?.age}"
        // The price label uses getCoinsPerMin, so before any answer it shows the configured
        // default.
        findViewById<TextView?>(R.id.blur_price)?.text = "${getCoinsPerMin()} coins/min"
    }

    private var isCoinsPopupShowing = false
    private var autoHangUpLeftTime = 0
    /**
     * Built by startAutoHangUpTimer; cancelled while the keyboard is open and in onDestroy.
     */
    private var autoHangUpTimer: CountDownTimer? = null

    /**
     * The log tag of the Zego flow.
     */
    private val logTag3 = "live_log2"

    /**
     * Gets the shared Zego engine, creating it from the config's region and user id and this
     * application when none exists, and installs this screen's event handler through CommonConfig.
     * After enterZegoRoom, the handler's callbacks drive the call.
     */
    private fun initZegoEngine() {
        zegoEngine = ZegoExpressEngine.getEngine()
        // An engine that already exists is reused as it is, so the creation parameters only apply
        // to the first screen that makes one.
        if (zegoEngine == null) {
            zegoEngine = ZegoExpressEngine.createEngine(
                CommonConfig.getInstance().filterRegionInfo,
                CommonConfig.getInstance().userId3,
                false,
                ZegoScenario.GENERAL,
                this.application,
                null
            )
        }
        // The handler's callbacks reach fields and methods of this activity directly.
        val zegoEventHandler = object : IZegoEventHandler() {
            // Debug errors are logged with the config's message for the code, passed to the app's
            // own handler and then given to handleCallFailure.
            override fun onDebugError(errorCode: Int, funcName: String, info: String) {
                Logger.log(logTag3, "onDebugError: errorCode = $errorCode, funcName = $funcName, info = $info,errorMsg:${CommonConfig.getInstance().codeMap[errorCode]}")
                val zegoHandler: ZegoEventHandler? = CommonConfig.getInstance().zegoHandler
                zegoHandler?.onDebugError(errorCode, funcName, info)
                handleCallFailure(errorCode)
            }

            // Custom commands sent in the room carry the server's instructions; handleCommand
            // parses and dispatches them.
            override fun onIMRecvCustomCommand(roomID: String?, fromUser: ZegoUser?, command: String?) {
                super.onIMRecvCustomCommand(roomID, fromUser, command)
                Logger.log(logTag3, "onIMRecvCustomCommand: roomID = $roomID,fromUser:$fromUser,command:$command")
                ToastUtil.showIfDebug("${command ?: ""}")
                this@PlayVideoNewActivity.handleCommand(command)
            }

            // Levels at BAD or with a higher enum value are stored in the config; better levels
            // are not stored, so the config keeps the last bad reading.
            override fun onPlayerQualityUpdate(streamID: String?, quality: ZegoPlayStreamQuality?) {
                super.onPlayerQualityUpdate(streamID, quality)
                if(quality!=null&&quality.level.value()>=ZegoStreamQualityLevel.BAD.value()){
                    CommonConfig.getInstance().setQualityLevel(quality.level)
                }
            }

            // The first rendered remote frame is where the call counts as connected. The ring
            // stops, the connection flags and callStartTime are set, the invite step is logged,
            // the layouts swap to the live view and the type's timers start.
            override fun onPlayerRenderVideoFirstFrame(streamID: String?) {
                SoundPoolManager.getInstance().pause()
                super.onPlayerRenderVideoFirstFrame(streamID)
                Logger.log("test_progress:","onPlayerRenderVideoFirstFrame")
                Logger.log(logTag3, "onPlayerRenderVideoFirstFrame:")
                if (isFinishing) return

                // The paused flag is set here and cleared when a server answer arrives.
                setPaused(true)
                // Chat ids on the configured list get the read-only input box
                if (CommonConfig.getInstance().fakeEditIds != null) {
                    if (CommonConfig.getInstance().fakeEditIds!!.contains(getChatId() ?: "")) {
                        edit_fake?.visibility = View.VISIBLE
                        edit_fake?.setSingleClickListener { onFakeEditClick() }
                        presenter?.loadHistory(getChatId())
                    }
                }

                // Both the config and isConnected now say connected, which stops the connect
                // deadline from ending the call.
                CommonConfig.getInstance().isConnected = true
                setIsConnected(true)
                setCallStartTime(System.currentTimeMillis())
                onNetworkStateChanged(true)

                // runStepG3 logs the invite end. refreshChatState cancels any earlier billing
                // timer and zeroes callSeconds before startCallTimer restarts them for payZego.
                runStepG3()
                refreshChatState()
                // The free label shows only for freeZego and subZego.
                when (getCallType()) {
                    "freeZego", "subZego" -> {
                        isFree?.visibility = View.VISIBLE
                    }
                    else -> {
                        isFree?.visibility = View.GONE
                    }
                }
                CommonConfig.getInstance().isRead = true
                CommonConfig.getInstance().authorId = authorId
                // The blur, connect layout and recorded player are hidden and the live texture
                // shows the remote video.
                hideLiveBlur()
                connect_layout?.visibility = View.GONE
                play_layout?.visibility = View.VISIBLE
                player?.visibility = View.GONE
                live_stream_camera?.visibility = View.VISIBLE
                setLiveType(CallStateKeys.calling)
                // payZego: lastPingTime is set to now, which opens the ban-hang-up window; the
                // call timer starts and with it the billing; the wheel is refreshed when the game
                // group is visible.
                when (getCallType()) {
                    "payZego" -> {
                        setZegoStartTime(System.currentTimeMillis())
                        startCallTimer()
                        if (game_gp.visibility == View.VISIBLE) {
                            loadNewUrl()
                        }
                    }
                    "freeZego" -> {
                        // freeZego: the blur appears after playSec seconds; a playSec of 0 or a
                        // missing bean shows it at once, inside this callback.
                        setZegoStartTime(System.currentTimeMillis())
                        showTip("freeTip")
                        startCountdown((videoCallBean?.playSec ?: 0) * 1000L) {
                            showBlurView()
                        }
                        if (game_gp.visibility == View.VISIBLE) {
                            loadNewUrl()
                        }
                    }
                    "subZego" -> {
                        // subZego: elapsedSeconds receives the time at which the free part ends,
                        // now plus playSec seconds.
                        showTip("freeTip")
                        setElapsedSeconds(System.currentTimeMillis() + (videoCallBean?.playSec ?: 0) * 1000L)
                        SoundPoolManager.getInstance().pause()
                        startCountdown((videoCallBean?.playSec ?: 0) * 1000L) {
                            showBlurView()
                        }
                    }
                }
                // Only payZego starts the auto hang-up timer here.
                if (getCallType() == "payZego") {
                    this@PlayVideoNewActivity.startAutoHangUpTimer()
                }
                // The free countdown is started for every type; it does nothing when remainTime is
                // 0 or less.
                this@PlayVideoNewActivity.startFreeCountdown()
                val json = JSONObject()
                try {
                    json.put("task_action", "CONNECT_STATUS")
                    json.put("task_result", "success")
                    json.put("roomid", getRoomIdStr())
                    // if_charge is 0 for the free types and 1 otherwise.
                    json.put("if_charge", if (isVideoCallReady()) 0 else 1)
                    json.put("library", getCallType())
                    json.put("streamid", getCallerId())
                    json.put("streamid_other", getStreamIdOther())
                    json.put("source_channel", getRoomId())
                    json.put("author_id_str", authorId)
                    json.put(LogKeys.caller, videoCallBean?.freeMatch?:false)
                    EventLogger.instance.trackTask(SensorsLogConst.Tasks.ZEGO, json)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Player state changes are only logged.
            override fun onPlayerStateUpdate(streamID: String, state: ZegoPlayerState, errorCode: Int, extendedData: JSONObject) {
                Logger.log(logTag3, "onPlayerStateUpdate: streamID = $streamID, state = $state, errCode = $errorCode,errorMsg:${CommonConfig.getInstance().codeMap[errorCode]}")
            }

            override fun onPublisherQualityUpdate(streamID: String?, quality: ZegoPublishStreamQuality?) {
                super.onPublisherQualityUpdate(streamID, quality)
                if(quality!=null&&quality.level.value()>=ZegoStreamQualityLevel.BAD.value()){
                    CommonConfig.getInstance().setQualityLevel(quality.level)
                }
            }

            // Publisher changes are logged, and one specific error code is handled, only for
            // subZego.
            override fun onPublisherStateUpdate(streamID: String, state: ZegoPublisherState, errorCode: Int, extendedData: JSONObject) {
                Logger.log(logTag3, "onPublisherStateUpdate: streamID = $streamID, state = $state, errCode = $errorCode,errorMsg:${CommonConfig.getInstance().codeMap[errorCode]}")
                // The code is compared as a literal.
                if (errorCode == 1004020) {
                    when (getCallType()) {
                        "subZego" -> {
                            val time = System.currentTimeMillis()
                            val connectTime = getConnectElapsedMillis()
                            // When connectElapsedMillis is at or before now, the call is torn down
                            // and ends in the cancelled popup; otherwise only the blur shows.
                            if (connectTime <= time) {
                                releaseLiveView()
                                showBlurView()
                                leaveRoom("1004020")
                                callR4()
                            } else {
                                showBlurView()
                            }
                        }
                    }
                }
            }

            // Room state goes to the app's handler too; a DISCONNECTED state passes its code to
            // handleCallFailure.
            override fun onRoomStateUpdate(roomID: String, state: ZegoRoomState, errorCode: Int, extendedData: JSONObject) {
                Logger.log(logTag3, "onRoomStateUpdate: roomID = $roomID, state = $state, errorCode = $errorCode,errorMsg:${CommonConfig.getInstance().codeMap[errorCode]}")
                CommonConfig.getInstance().zegoHandler?.onRoomStateUpdate(roomID, state, errorCode, extendedData)
                // Only the DISCONNECTED state is acted on here.
                if (state == ZegoRoomState.DISCONNECTED) {
                    handleCallFailure(errorCode)
                }
                ToastUtil.showIfDebug("status:$state")
            }

            // Each stream is logged; only the removal of streams is acted on, and only for
            // subZego.
            override fun onRoomStreamUpdate(roomID: String, updateType: ZegoUpdateType, streamList: ArrayList<ZegoStream>) {
                Logger.log(logTag3, "onRoomStreamUpdate: roomID = $roomID, updateType = $updateType")
                val count = streamList.size
                for (i in 0 until count) {
                    val stream = streamList[i]
                    Logger.log(logTag3, "streamID = ${stream.streamID}")
                }
                // When connectElapsedMillis is at or before now, the call is torn down and ends in
                // the cancelled popup without showing the blur; otherwise only the blur shows.
                if (updateType == ZegoUpdateType.DELETE) {
                    when (this@PlayVideoNewActivity.getCallType()) {
                        "subZego" -> {
                            val time = System.currentTimeMillis()
                            val connectTime = getConnectElapsedMillis()
                            if (connectTime <= time) {
                                releaseLiveView()
                                leaveRoom("delete")
                                callR4()
                            } else {
                                showBlurView()
                            }
                        }
                    }
                }
            }

            // Reported because loginRoom asked for user status notifications.
            override fun onRoomUserUpdate(roomID: String, updateType: ZegoUpdateType, userList: ArrayList<ZegoUser>) {
                Logger.log(logTag3, "onRoomUserUpdate:roomID = $roomID, updateType = $updateType")
                val count = userList.size
                for (i in 0 until count) {
                    val zegoUser = userList[i]
                    Logger.log(logTag3, "userID = ${zegoUser.userID}, userName = ${zegoUser.userName}")
                }
                // A user joining marks the call as joined and shows the read-only input for listed
                // chat ids. The other update type, DELETE, ends the call through endCall, whose
                // guard makes repeats do nothing.
                when (updateType) {
                    ZegoUpdateType.ADD -> {
                        setUserJoined(true)
                        setCallerHungUp(false)
                        if (CommonConfig.getInstance().fakeEditIds != null) {
                            if (CommonConfig.getInstance().fakeEditIds!!.contains(getChatId() ?: "")) {
                                edit_fake?.visibility = View.VISIBLE
                                edit_fake?.setSingleClickListener { onFakeEditClick() }
                                presenter?.loadHistory(getChatId())
                            }
                        }
                    }
                    else -> endCall()
                }
            }
        }
        // The handler is installed through CommonConfig and also kept in callEventHandler, so
        // onDestroy can hand it back.
        CommonConfig.getInstance().setZegoEventHandler(zegoEventHandler)
        callEventHandler = zegoEventHandler
        Logger.log(logTag3, "setZegoEventHandler")
    }

    /** This screen's engine handler, given back to the app's own handler when the screen closes. */
    private var callEventHandler: IZegoEventHandler? = null


    /**
     * Queues the gift messages from showGift and feeds the two GiftLoaders registered in initView.
     */
    private val chatManager: StreamInfo = StreamInfo()
    /**
     * Seconds since startCallTimer, counted by freeTimeTimer; onStop and hangUp compare it with
     * chatRoundLimit.
     */
    private var callSeconds = 0
    private var blurStartTime: Long = 0

    /**
     * The GiftLoader of the second gift layout, created in initView.
     */
    private var girlListAdapter: GiftLoader? = null
    private var firstGiftView: GiftLoader? = null
    /**
     * The blur countdown of free Zego calls, started by showBlurView and cancelled in onDestroy.
     */
    private var countDownTimer2: CountDownTimer? = null

    /**
     * Wires every button, list and listener of the call layout. It runs in onCreate after
     * parseIntent, so callMode, girl and avatarUrl are known, and before any server answer
     * arrives.
     */
    private fun initView() {
        StatusBarUtils.applyStatusBarStyle(this, findViewById(R.id.info_layout))

        // Mock sessions show the recorded player; every other mode shows the live texture.
        if (callMode == "mock") {
            findViewById<NoLoadWithDoubleUrlVideo?>(R.id.player)?.visibility = View.VISIBLE
            findViewById<TextureView?>(R.id.live_stream_camera)?.visibility = View.GONE
        } else {
            findViewById<NoLoadWithDoubleUrlVideo?>(R.id.player)?.visibility = View.GONE
            findViewById<TextureView?>(R.id.live_stream_camera)?.visibility = View.VISIBLE
        }

        // Both gift buttons log the click with pageUrl and open the same gift panel.
        findViewById<ImageView?>(R.id.gift_box)?.setSingleClickListener {
            JSONObject().apply {
                try {
                    put(LogKeys.clickName, "gift")
                    put(LogKeys.clickElement, "BUTTON")
                    put(LogKeys.clickAction, "OPEN")
                    put("page_url", pageUrl)
                    EventLogger.instance.trackClick(this)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            showGiftPanel()
        }

        findViewById<ImageView?>(R.id.gift_box2)?.setSingleClickListener {
            JSONObject().apply {
                try {
                    put(LogKeys.clickName, "gift")
                    put(LogKeys.clickElement, "BUTTON")
                    put(LogKeys.clickAction, "OPEN")
                    put("page_url", pageUrl)
                    EventLogger.instance.trackClick(this)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            showGiftPanel()
        }

        // The button's own text decides: Follow sends a follow and Followed an unfollow, while any
        // other text does nothing. showFollowedState and showFollowButton set these texts.
        findViewById<TextView?>(R.id.blur_like)?.setSingleClickListener {
            setUserInteracted(true)
            val blurLike = findViewById<TextView?>(R.id.blur_like)
            val text = blurLike?.text.toString()
            if (text == "Follow") {
                getFollowModule()?.updateFollow(FollowModule.FollowType.FOLLOW, presenter.userId)
            } else if (text == "Followed") {
                getFollowModule()?.updateFollow(FollowModule.FollowType.UNFOLLOW, presenter.userId)
            }
        }

        // A touch makes the input focusable again, undoing showNoCoinPopu. Returning false lets
        // the EditText handle the touch as usual.
        findViewById<EditText?>(R.id.input_msg)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                findViewById<EditText?>(R.id.input_msg)?.isFocusable = true
                findViewById<EditText?>(R.id.input_msg)?.isFocusableInTouchMode = true
                findViewById<EditText?>(R.id.input_msg)?.requestFocus()
                return false
            }

        })
        findViewById<EditText?>(R.id.input_msg)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // The send icon shows the active picture only while the input has text.
                if ((s?.length ?: 0) > 0) {
                    findViewById<ImageView?>(R.id.send)?.setImageResource(R.drawable.btn_send_msg)
                } else {
                    findViewById<ImageView?>(R.id.send)?.setImageResource(R.drawable.btn_send_nomsg)
                }

            }

            override fun afterTextChanged(s: Editable?) {

            }

        })

        // 聊天区域的数据
        findViewById<RecyclerView?>(R.id.chat_list)?.let {
            // A list that already has an adapter is refreshed; otherwise a PlayChatAdapter is
            // built with translation and image callbacks.
            val layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.VERTICAL, false)
            it.layoutManager = layoutManager
            if (it.adapter != null) {
                val adapter = (it.adapter as PlayChatAdapter)
                adapter.refresh()
            } else {
                // Empty message text is not sent for translation; a failed translation is ignored.
                it.adapter = PlayChatAdapter(avatarUrl, callMode, girl?.authorId ?: "", girl?.nickname ?: "", object : PlayChatAdapter.ChatListener {
                    override fun onTranslate(msgView: TextView, chatItem: ChatItem) {
                        if(msgView.text.isNotEmpty()){
                            ApiService.getApi().translate(Api.Translation.apiKey(), listOf(msgView.text.toString()), Api.Translation.format(), Api.targetLanguage()).
                            subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                            subscribe(TranslateConsumer<TranslateModel>(msgView), IgnoreErrorConsumer)
                        }
                    }

                    override fun onImageClick(msg: ChatItem) {
                      if(msg.msgType == "image"){
                          showImageDetail(msg)
                      }
                    }

                })
            }
            // Ten off-screen item views are kept ready for reuse.
            it.setItemViewCacheSize(10)
        }


        findViewById<RecyclerView?>(R.id.chat_tip_recycler_view)?.let {
            // The lateinit adapter field is assigned here. getAdapter, which the server answer in
            // requestVideoCall uses, would throw if called before initView.
            val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            it.layoutManager = layoutManager
            adapter = MsgTipAdapter(R.layout.item_chat_tip_layout, null)
            it.adapter = adapter
            adapter.addData(CommonConfig.instance.chatIds)

            adapter.setOnItemClickListener { adapter1, view, position ->
                findViewById<EditText>(R.id.input_msg).setText(adapter1.data[position].toString())
                // Tapping a tip fills the input and clicks send, so the tip goes through the same
                // checks as a typed message; the tip rows then hide.
                findViewById<ImageView?>(R.id.send)?.performClick()

                findViewById<LinearLayout?>(R.id.msg_tip)?.visibility = View.GONE
                findViewById<RecyclerView?>(R.id.chat_tip_recycler_view)?.visibility = View.GONE
            }
        }

        findViewById<LinearLayout?>(R.id.msg_tip)?.setSingleClickListener {
            findViewById<RecyclerView?>(R.id.chat_tip_recycler_view)?.visibility = View.VISIBLE
        }

        // The presenter is bound to the girl's author id when there is one.
        girl?.authorId?.let { presenter?.bindAuthor(it) }

        //发表评论
        findViewById<ImageView?>(R.id.send)?.setSingleClickListener {
            // An empty input only shows a toast.
            val inputMsg1 = findViewById<EditText>(R.id.input_msg)
            if (inputMsg1.text == null || inputMsg1.text.toString().isEmpty()) {
                ToastUtil.showShort("empty msg")
                return@setSingleClickListener
            }
            // The message is text from this device, with its content model stored both as an
            // object and as JSON.
            val chatItem = ChatItem()
            chatItem.msgType = "text"
            chatItem.fromId = DeviceId.deviceId

            //转换文字
            val chatContentModel = ChatContentModel()
            chatContentModel.type = "text"
            chatContentModel.text = findViewById<EditText?>(R.id.input_msg)?.text?.toString()
            var json = CommonConfig.instance.gson?.toJson(chatContentModel)
            chatItem.contentModel = chatContentModel
            chatItem.content = json

            // Sending is allowed for a free chat, when the presenter allows it, or for a VIP; free
            // chats go through sendFreeMessage. The input then clears and the list scrolls to its
            // end.
            val isFreeChat = presenter.isFreeChat()
            if (isFreeChat || presenter.canSendMessage() || CommonConfig.instance.isVipActive()) {
                if (isFreeChat) {
                    presenter.sendFreeMessage(chatItem)
                } else {
                    presenter.sendMessage(chatItem)
                }
                findViewById<EditText>(R.id.input_msg).setText("")
                findViewById<ImageView?>(R.id.send)?.setImageResource(R.drawable.btn_send_nomsg)
                // With at least one message the list scrolls smoothly to the last one.
                if (findViewById<RecyclerView?>(R.id.chat_list)?.adapter != null) {
                    val adapter = findViewById<RecyclerView>(R.id.chat_list).adapter
                    val size = if (adapter is PlayChatAdapter) adapter.itemCount else 0
                    if (size > 0) {
                        findViewById<RecyclerView?>(R.id.chat_list)?.smoothScrollToPosition(size - 1)
                    }
                }
            } else {
                // A blocked send shows the pay dialog first when the user is not VIP, cannot
                // afford a chat, auto play is 0 and the whitelist contains chat; both of its
                // outcomes then open the chat purchase popup.
                if (!CommonConfig.instance.isVipActive() &&
                    !CommonConfig.instance.canAfford("coinsPerChat") && CommonConfig.instance.getAutoPlay() == 0 && CommonConfig.instance.whitelist != null
                    && CommonConfig.instance.whitelist?.contains("chat")!!
                ) {
                    showPayDialog(
                        payScene,
                        findViewById<EditText>(R.id.input_msg),
                        3,
                        object : PayCallback {
                            override fun onCancel() {
                                super.onCancel()
                                showNoCoinPopu(getGirl()?.authorId!!,getGirl()?.avatarList?.firstOrNull()?.url ?:"", 0)
                            }

                            override fun onConfirm() {
                                super.onConfirm()
                                showNoCoinPopu(getGirl()?.authorId!!,getGirl()?.avatarList?.firstOrNull()?.url ?:"", 1)
                            }
                        },
                        0,
                        false,
                        null
                    )
                } else {
                    // Otherwise the chat purchase popup opens directly. The girl's authorId is
                    // unwrapped with !!, so a girl must be set.
                    showNoCoinPopu(getGirl()?.authorId!!,getGirl()?.avatarList?.firstOrNull()?.url?:"", 1)
                }
            }

        }

        // Hang up goes through confirmHangUp, which may ask first.
        findViewById<ImageView?>(R.id.hang_out)?.setSingleClickListener {
            confirmHangUp()
        }

        // Cancelling while connecting logs the click, reports the duration, stops ringing and
        // timers, leaves the room and ends the call session.
        findViewById<ImageView?>(R.id.cancel_connecting)?.setSingleClickListener {
            JSONObject().apply {
                try {
                    put(LogKeys.clickElement, "BUTTON")
                    put(LogKeys.clickName, "hang_up")
                    put(LogKeys.clickAction, "HANG_UP")
                    put("library", getCallType())
                    put("author_id_str", getAuthorId())
                    put(
                        "if_charge",
                        if (isFreeCall()) 0 else 1
                    )
                    put("page_url", "connecting")
                    EventLogger.instance.trackClick(this)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
            reportCallDuration()
            stopConnecting()
            leaveRoom("exit")
            CallSession.instance.end()
            // finish is posted with 0 delay, so it runs after this click handler returns.
            ThreadUtils.postDelayed({
                finish()
            }, 0)
        }

        // This listener is replaced each time showBlurView runs. Until then chatGirl opens the buy
        // popup, and every other mode requests a new match.
        findViewById<LinearLayout?>(R.id.live_blur_click_layout)?.setSingleClickListener {
            JSONObject().apply {
                try {
                    put(LogKeys.clickName, "continue_video_match")
                    put(LogKeys.clickElement, "BUTTON")
                    put(LogKeys.clickAction, "OPEN")
                    put("page_url", pageUrl)
                    EventLogger.instance.trackClick(this)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            when(getCallMode()) {
                "chatGirl" -> buyAndFinish("coinsPerVideoCall", 1, true, false)
                "mock" -> startVideoMatch(true)
                else -> startVideoMatch(true)
            }
        }

        // The read-only input shows only for modes in the configured list; tapping it opens the
        // chat purchase popup.
        if (CommonConfig.instance.fakeEditWords != null &&
            CommonConfig.instance.fakeEditWords!!.contains(callMode ?: "")
        ) {
            findViewById<CannotInputEditText?>(R.id.edit_fake)?.visibility = View.VISIBLE
            findViewById<CannotInputEditText?>(R.id.edit_fake)?.setSingleClickListener {
                onFakeEditClick()
            }
        } else {
            findViewById<CannotInputEditText?>(R.id.edit_fake)?.visibility = View.GONE
        }

        // The self preview gets rounded corners of 30.
        findViewById<RoundTextureView>(R.id.live_user_camera).outlineProvider = RoundOutlineProvider(30f)
        findViewById<RoundTextureView>(R.id.live_user_camera).clipToOutline = true
        findViewById<AppCompatTextView?>(R.id.live_free_time)?.text = "00:00"
        // The self preview starts 2 seconds after setup; setupLocalCamera does nothing unless
        // camera permission was confirmed by then.
        ThreadUtils.postDelayed({
            setupLocalCamera()
        }, 2000)

        // Two gift loaders, the first and second layouts, are registered in that order with
        // chatManager.
        girlListAdapter = GiftLoader(findViewById(R.id.layout_second_gift))
        firstGiftView = GiftLoader(findViewById(R.id.layout_first_gift))
        chatManager.addGiftLoader(firstGiftView!!)
        girlListAdapter?.let { chatManager.addGiftLoader(it) }

        // The tip and show-tips controls toggle each other: closing the tip shows the small
        // show-tips text, and tapping that brings the tip back.
        findViewById<ImageView?>(R.id.tip_close)?.setSingleClickListener {
            findViewById<androidx.appcompat.widget.AppCompatTextView?>(R.id.tip)?.visibility =
                View.GONE
            findViewById<ImageView?>(R.id.tip_close)?.visibility = View.GONE
            findViewById<AppCompatTextView?>(R.id.show_tips_tv)?.visibility = View.VISIBLE
        }

        findViewById<AppCompatTextView?>(R.id.show_tips_tv)?.setSingleClickListener {
            findViewById<androidx.appcompat.widget.AppCompatTextView?>(R.id.tip)?.visibility =
                View.VISIBLE
            findViewById<ImageView?>(R.id.tip_close)?.visibility = View.VISIBLE
            findViewById<AppCompatTextView?>(R.id.show_tips_tv)?.visibility = View.GONE
        }

        // The whatsapp icon runs WhatsappUnlockClickAction for this activity.
        findViewById<ImageView?>(R.id.whatapp_need_coin)?.setSingleClickListener(block = WhatsappUnlockClickAction(this))

        findViewById<ImageView?>(R.id.hide_blur_iv)?.outlineProvider = RoundOutlineProvider(30f)
        findViewById<ImageView?>(R.id.hide_blur_iv)?.clipToOutline = true

        // Hiding and showing the camera mirror each other: the preview is swapped for a blurred
        // image and back, and the server is told blur or remove when both productCode and payId
        // are set. Results and errors are ignored.
        findViewById<CheckBox?>(R.id.hide_camera)?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // stopCameraPublish unchecks this box, and that runs the remove branch when the
                // box was checked.
                if (isChecked) {
                    findViewById<RoundTextureView?>(R.id.live_user_camera)?.visibility = View.INVISIBLE
                    findViewById<ImageView?>(R.id.hide_blur_iv)?.visibility = View.VISIBLE
                    val productCode = CommonConfig.instance.productCode
                    if (!productCode.isNullOrEmpty()) {
                        val payId = CommonConfig.instance.payId
                        if (!payId.isNullOrEmpty()) {
                            ApiService.getApi()
                                .videoCallblur(productCode, payId, BlurActions.blur)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(IgnoreResponseConsumer, IgnoreErrorConsumer)
                        }
                    }
                } else {
                    findViewById<RoundTextureView?>(R.id.live_user_camera)?.visibility = View.VISIBLE
                    findViewById<ImageView?>(R.id.hide_blur_iv)?.visibility = View.GONE
                    val productCode = CommonConfig.instance.productCode
                    if (!productCode.isNullOrEmpty()) {
                        val payId = CommonConfig.instance.payId
                        if (!payId.isNullOrEmpty()) {
                            ApiService.getApi()
                                .videoCallblur(productCode, payId, BlurActions.remove)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(IgnoreResponseConsumerB, IgnoreErrorConsumerB)
                        }
                    }
                }
            }
        })

        // Tapping the clock shows the call-start alert.
        findViewById<LiveClockView?>(R.id.clock_view)?.setSingleClickListener {
            showCallStartAlert()
        }

        // Built last, so askForGift commands before this point have no view to show.
        callManager = GiftInviteView(findViewById(R.id.gift_invite_root))

    }


	/**
	 * Tracks the blur layer: showBlurView sets it and hideLiveBlur clears it. hangUp and endCall
	 * show the blur when it is false, and the buy popups wait 300 ms when it is true.
	 */
	private var callConnected = false
	
	/**
	 * Assigned in initView; getAdapter returns it.
	 */
	private lateinit var adapter: MsgTipAdapter
	/**
	 * Set together with isBlocked by setBlocked; when true, endCall stops before any popup.
	 */
	private var isBlocked2 = false
	private var is_interrupt = false
	/**
	 * Cleared by endCall and set by setBlurEnabled.
	 */
	private var isBlurEnabled = false
	/**
	 * Set by endCall; once it is true, onStop no longer charges the chat round.
	 */
	private var chatEnded = false
	
	private var blurElapsedSec = 0 // 用于统计模糊页已显示的秒数（独立倒计时）
	/**
	 * Returned by getRemainingFreeSec, which the mock chat start uses.
	 */
	private var indexValue = 0
	
	/**
	 * When the ban-hang-up window started: the first-frame handler stores the time through
	 * setZegoStartTime, and leaveRoom resets it to 0 for payZego and freeZego.
	 */
	private var lastPingTime = 0L
	private var isEndCalled = false // 是否已经执行过 endCall()
	/**
	 * When true, showBlurView does not show the read-only input.
	 */
	private var isInputLocked = false
	private var billingSeconds = 0 // seconds into the current minute, counted by the billing timer alone
	
	/**
	 * True for payZego and freeZego while the time since lastPingTime is within banHungUpSec. For
	 * example, a banHungUpSec of 30 and a call connected 10 seconds ago gives true; before
	 * connecting lastPingTime is 0 and the difference is the whole epoch time.
	 */
	fun isWithinBanHungUp(): Boolean {
		return if ("payZego" == callType || "freeZego" == callType) {
			val currentTime = System.currentTimeMillis()
			val diffTime = currentTime - lastPingTime
			Logger.log(logTag3, "payZegoStartTime:${lastPingTime} diffTime:$diffTime")
			diffTime <= (videoCallBean?.banHungUpSec ?: 0) * 1000
		} else {
			false
		}
	}
	
	fun setInterrupted(h: Boolean) {
		is_interrupt = h
	}
	
	/** 开启计时器: per-minute billing while a paid call runs */
	fun startBillingTimer() {
		// Called by startCallTasks for non-free call types after startCallTimer. A running billing
		// timer is replaced, and the minute counter restarts at 0.
		callTimer?.cancel()
		
		billingSeconds = 0
		
		// Int.MAX_VALUE ms is about 24.8 days, so the timer in practice never finishes and
		// onFinish is empty; endCall, resetCallState, handleInsufficientCoins and onDestroy stop
		// it.
		callTimer = object : android.os.CountDownTimer(Int.MAX_VALUE.toLong(), 1000) {
			@SuppressLint("SetTextI18n")
			override fun onTick(millisUntilFinished: Long) {
				// Ticks after the screen starts closing are skipped.
				if (!isFinishing && !isDestroyed) {
					// billingSeconds counts 1..59 then wraps to 0, so the free-time check fires once
					// per minute. For example, 30 free seconds triggers at 30s, 90s and 150s; a
					// value of 60 or more never matches.
					billingSeconds++
					if (billingSeconds == 60) {
						billingSeconds = 0
					}
					if (billingSeconds == getFreeCallSeconds()) {
						// 余额足够时自动扣费继续通话，否则结束并显示模糊
						if (CommonConfig.instance.quotaUsed >= requiredCoins) {
							// For example, a price of 60 coins per minute and a balance of 100
							// charge another minute; a balance of 40 ends the paid part.
							chargeCall("auto")
						} else {
							// Teardown for a low balance: the free timer stops, the blur shows,
							// the room is left with reason 4 and the duration is reported.
							// handleInsufficientCoins then cancels this very timer and marks the
							// coins popup as showing, so a later payZego endCall skips the rating
							// dialog.
							onFreeTimeUp()
							freeTimer?.cancel()
							remainTimer?.cancel()
							billingSeconds = 0
							showBlurView()
							leaveRoom("4")
							reportCallDuration()
							handleInsufficientCoins()
							showRechargePopup()
						}
					}
				}
			}
			
			override fun onFinish() {}
		}
		
		callTimer?.start()
	}
	
	/**
	 * Ends the call once. isEndCalled turns every later call into a no-op, whether it comes from a
	 * room user leaving, from checkConnectLayout or from hangUp's delayed close.
	 */
	fun endCall() {
		// The flag is never reset, so a screen can only end one call.
		if (isEndCalled) return
		isEndCalled = true
		chatEnded = true
		callTimer?.cancel()
		isBlurEnabled = false
		stopStreams()
		leaveRoom("3")
		resetCallViews()
		
		// A blocked girl ends the call without blur, rating or finish popups.
		if (isBlocked2) return
		
		when (callType) {
			"freeZego" -> {
				// freeZego and subZego show the blur unless it is already up, then the free-finish
				// popup.
				if (!callConnected) showBlurView()
				showFreeFinishPopup()
			}
			
			"subZego" -> {
				if (!callConnected) showBlurView()
				showFreeFinishPopup()
			}
			
			"payZego" -> {
				// payZego shows the rating unless the coins popup is up; in that case nothing more
				// happens here.
				if (isCoinsPopupShowing) return
				showRatingDialog(authorId ?: "", false)
			}
		}
	}
	
	// 重试次数管理
	fun setRetryCount(count: Int) {
		retryCount = count
	}
	
	
	// 安全关闭弹窗
	fun dismissPopup() {
		// Only dismisses the profile popup, and only while the screen is alive.
		if (!isFinishing && !isDestroyed) {
			popupWindow?.dismiss()
		}
	}
	
	/**
	 * Throws before initView, because the lateinit adapter is assigned there.
	 */
	fun getAdapter(): MsgTipAdapter {
		return adapter
	}
	
	// 退出房间并上报退出事件
	fun leaveRoom(type: String) {
		// type is a short reason code logged as msg, such as exit, appbackground or a digit; it
		// does not change what happens. leaveRoom can run several times for one call, and each run
		// repeats the logout attempt and the event.
		Logger.log("test_progress2", "logoutRoom videoCallType:$callType type:$type")
		// The app's main room id is read before the config fields are cleared. A call room equal
		// to the main room is kept, so only a separate call room is logged out of.
		val mainRoomId = CommonConfig.instance.currentRoomId
		CommonConfig.instance.currentRoomId = ""
		CommonConfig.instance.currentStreamId = ""
		
		roomId2?.let {
			if (mainRoomId == it) {
				Logger.log(logTag3, "主房间号连麦结束不能退出 roomId:$it")
			} else {
				zegoEngine?.logoutRoom(it)
			}
		}
		
		// freeZego reports the duration and closes the ban window, payZego only closes the window,
		// and subZego only reports.
		when (callType) {
			"freeZego" -> {
				reportCallDuration()
				lastPingTime = 0L
			}
			
			"payZego" -> {
				lastPingTime = 0L
			}
			
			"subZego" -> {
				reportCallDuration()
			}
			
		}
		
		// Mock sessions skip the LOGOUT event; the logout and the per-type steps above still run.
		if ("mock" == callMode) return
		
		val json = JSONObject()
		try {
			json.put("task_action", "LOGOUT")
			json.put("roomid", roomId2)
			json.put("library", callType)
			json.put("msg", type)
			// Here if_charge follows the VIP state, 0 for VIP users.
			json.put("if_charge", if (CommonConfig.getInstance().isVipActive()) 0 else 1)
			json.put("streamid", streamId)
			json.put("streamid_other", streamIdOther)
			json.put("author_id_str", authorId)
			json.put("source_channel", sourceChannel)
			json.put(LogKeys.caller, videoCallBean?.freeMatch ?: false)
			
			EventLogger.instance.trackTask(SensorsLogConst.Tasks.ZEGO, json)
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}
	
	/**
	 * The author id used in events, requests and ratings.
	 */
	fun setAuthorId(recId: String) {
		this.authorId = recId
	}
	
	fun getCallMode(): String? {
		return callMode
	}
	
	/**
	 * Stores the server's girl id in currentGirlId, which requestVideoCall compares new requests
	 * against.
	 */
	fun setUserId(recId: String) {
		this.currentGirlId = recId
	}
	
	fun getBlurElapsedSec(): Int {
		return blurElapsedSec
	}
	
	
	/**
	 * Sets callType, which most branches in this class switch on.
	 */
	fun setVideoCallType(recType: String) {
		this.callType = recType
	}
	
	/**
	 * Returns coinsPopup, the current buy popup; the delayed shows and the purchase callbacks
	 * reach the popup through it.
	 */
	fun getLoadingView(): BottomPopup? {
		return coinsPopup
	}
	
	fun setBlurStartTime(value: Long) {
		blurStartTime = value
	}
	
	/**
	 * The value goes to the presenter as a string when a mock chat starts.
	 */
	fun getRemainingFreeSec(): Int {
		return indexValue
	}
	
	
	/**
	 * Stores into lastPingTime, the start of the ban-hang-up window; zegoStartTime, which
	 * reportZegoDuration reads, is a different field.
	 */
	fun setZegoStartTime(time: Long) {
		lastPingTime = time
	}
	
	/**本人观看模糊*/
	fun showBlurView() {
		// Covers the call with a blurred picture of the girl and a buy button. It also opens the
		// chat purchase popup through onFakeEditClick, and for free Zego calls starts the blur
		// countdown that ends the screen.
		Logger.log("test_progress2", "showBlur")
		if (isFinishing || isDestroyed) return
		CommonConfig.instance.blurAuthorId = authorId
		// Marks the blur as up; see callConnected.
		callConnected = true
		// Modes in the configured list show the read-only input while the blur is up, unless input
		// is locked, and the presenter fetches its bottom text.
		if (CommonConfig.instance.cannotInputTypes?.contains(callMode ?: "") == true &&
			isInputLocked.not()
		) {
			findViewById<CannotInputEditText>(R.id.edit_fake)?.visibility = View.VISIBLE
			findViewById<CannotInputEditText>(R.id.edit_fake)?.setSingleClickListener { onFakeEditClick() }
			presenter?.getCannotInputEtBottomText(callMode)
		}
		
		// The free seconds label is hidden from a post, after the current layout pass.
		findViewById<TextView>(R.id.free_remain_time_tip)?.post {
			findViewById<TextView>(R.id.free_remain_time_tip)?.visibility = View.INVISIBLE
			findViewById<TextView>(R.id.free_remain_time_tip)?.postInvalidate()
		}
		CommonConfig.instance.isVideoPlaying = false
		SoundPoolManager.instance.pause()
		
		// onFakeEditClick opens the chat purchase popup, so every blur also brings up a buy popup.
		onFakeEditClick()
		findViewById<ConstraintLayout>(R.id.live_blur_layout).visibility = View.VISIBLE
		val imageUrl = girl?.avatarList?.getOrNull(0)?.url.orEmpty() // 使用安全调用和空值检查
		
		// BlurTransformation takes a radius and a sampling factor: 25 and 3 for the bundled
		// picture, 25 and 5 for the avatar. Free types keep the avatar blur at 0.8 alpha and
		// others at full opacity; with no avatar the alpha is left as it was.
		if (imageUrl.isEmpty()) {
			// 如果没有URL，直接加载默认的blur资源
			ImageLoader.with(App2.AppContext.getContext())
				.load(R.drawable.live_blur)
				.apply(
					RequestOptions.bitmapTransform(
						BlurTransformation(25, 3)
					)
				)
				.into(findViewById<ImageView>(R.id.live_blur))
		} else {
			ImageLoader.with(App2.AppContext.getContext())
				.load(imageUrl)
				.apply(RequestOptions.bitmapTransform(BlurTransformation(25, 5)))
				.into(findViewById<ImageView>(R.id.live_blur))
			
			if ("freeZego" == callType || "subZego" == callType || "freeVideo" == callType) {
				findViewById<ImageView>(R.id.live_blur).alpha = 0.8f
			} else {
				findViewById<ImageView>(R.id.live_blur).alpha = 1F
			}
			
			
		}
		// Tapping the blur opens the buy popup: the free, real and video types pass their own
		// callType as the buy type, the others coinsPerVideoCall. Both finish the screen on
		// purchase.
		findViewById<LinearLayout>(R.id.live_blur_click_layout)?.setSingleClickListener {
			when (getCallType()) {
				"subZego",
				"freeZego",
				"realZego",
				"freeVideo",
				"payVideo",
				-> {
					buyAndFinish(getCallType(), 1, true, true)
				}
				
				else -> {
					buyAndFinish("coinsPerVideoCall", 1, true, true)
				}
			}
		}
		
		findViewById<TextView>(R.id.blur_price)?.text = " ${getCoinsPerMin()} coins/min"
		// The blur tip shows the server's button text and hides when there is none.
		var textEmpty = videoCallBean?.blurBtnDesc.isNullOrEmpty()
		if (textEmpty) {
			findViewById<TextView>(R.id.blur_tip)?.visibility = View.GONE
		} else {
			findViewById<TextView>(R.id.blur_tip)?.visibility = View.VISIBLE
			findViewById<TextView>(R.id.blur_tip)?.text = videoCallBean?.blurBtnDesc.toString()
		}
		
		// The free tip layout now suggests a gift and opens the gift panel when tapped.
		findViewById<ConstraintLayout>(R.id.free_tip_layout).visibility = View.VISIBLE
		
		findViewById<TextView>(R.id.free_tip_tv)?.text = "Try send her a gift to remove the videocall blur~"
		
		findViewById<ConstraintLayout>(R.id.free_tip_layout)?.setSingleClickListener {
			showGiftPanel()
		}
		
		// Only free Zego calls time the blur. For example, a blurSec of 15 ends the screen about
		// 15 seconds later, while 0 or a missing bean runs onFinish at once, inside this method.
		if (callType == "subZego" || callType == "freeZego") {
			countDownTimer2?.cancel()
			countDownTimer2 = object : CountDownTimer((videoCallBean?.blurSec ?: 0) * 1000L, 1000) {
				@SuppressLint("SetTextI18n")
				override fun onTick(millisUntilFinished: Long) {
					blurElapsedSec++
					val countdownSec = (videoCallBean?.blurSec ?: 0) - blurElapsedSec
					findViewById<TextView>(R.id.free_tip_tv)?.text = "Try send her a gift to remove the videocall blur~"
				}
				
				// freeZego hides the free tip and reports the duration; subZego leaves and
				// finishes through finishSubCall. Both then leave with reason blurSec and finish.
				override fun onFinish() {
					if (getCallType() == "freeZego") {
						Logger.log(getCallType(), "showblur freezego")
						onFreeTimeUp()
						reportCallDuration()
					} else if (getCallType() == "subZego") {
						finishSubCall()
					}
					leaveRoom("blurSec")
					finishCallPage()
				}
			}.apply {
				start()
			}
			Logger.log(logTag3, "currentBean?.blurSec ${videoCallBean?.blurSec?.toString()}")
		}
	}
	
	/**
	 * The time onCreate recorded right after the first call request.
	 */
	fun getStartTime(): Long {
		return lastCallTime
	}
	
	/**calling 失败*/
	fun handleCallFailure(code: Int) {
		// One specific code resets the shared Zego login and logs in again. Codes listed in the
		// config show the configured failure text, and any other code, or an empty text, does
		// nothing.
		if (1002061 == code) {
			CommonConfig.instance.resetZegoLogin()
			CommonConfig.instance.loginZegoRoom()
		} else if (CommonConfig.instance.callFailedCodes.contains(code)) {
			
			if (CommonConfig.instance.configData?.callFailedDesc.isNullOrEmpty()) return
			
			val popup = NotificationPopup.create(
				this,
				CommonConfig.instance.configData?.callFailedDesc.toString(),
				{ },
				{ },
				false,
				false
			)
			
			
			// The popup sits on container_play_new; a failure to show is only printed.
			try {
				popup.show(findViewById<ConstraintLayout>(R.id.container_play_new))
			} catch (e: Exception) {
				e.printStackTrace()
			}
		}
		
	}
	

    private var isGiftShown = false
    /**
     * Set from each server answer as the time since the first request; the 3-second padding in
     * requestVideoCall subtracts it.
     */
    private var consumeTime: Long = 0
    /**
     * Returned by getCoinBalance and used as the upper bound of callSeconds for the chat charge in
     * onStop and hangUp: a limit of 60 with 25 call seconds charges.
     */
    private var chatRoundLimit: Int = 0

    /**
     * 显示购买金币对话框
     */
    fun showBuyCoinsDialog(coins: Int, coinBalance: Int, buyReason: String) {
        // Opens the coin buy popup for a video call, for example from the free-finish popup or the
        // free tip. Buttons 0 and 2 finish the screen.
        if (isFinishing) return

        val dialogCallBack = object : ViewUtils.ClickCallBack {
            override fun enoughClick(which: Int) {
                when (which) {
                    0 -> finish()
                    2 -> finish()
                }
            }
        }

        val onDismiss = object : ViewUtils.PopDismissListener {
            override fun onDismiss() {
                dismissCoinsPopup()
                // Runs after the coins popup is dismissed. While the call is playing the VIP unlock
                // type is stored, otherwise the coins one. With no girl the
                // key passed is the string "null", since toString() on a null value gives that.
                ThreadUtils.post {
                    if (isPlaying()) {
                        CommonConfig.getInstance().updateUnlockType(getGirl()?.authorId.toString(), com.example.other.liveroom.LiveRoomActivity.vipUnlockType())
                    } else {
                        CommonConfig.getInstance().updateUnlockType(getGirl()?.authorId.toString(), com.example.other.liveroom.LiveRoomActivity.coinUnlockType())
                    }
                }
            }
        }
        val buyCallBack = object : BillingRepository.BuyCallBack {
            override fun buySuccess(buyProductType: Int) {
                // A purchase mutes the microphone; product type 0 also posts CHARGE_VIP.
                setMuted(true)
                if (buyProductType == 0) {
                    RxBus.get().post("CHARGE_VIP", "")
                }
            }

            override fun buyFailed(reason: String) {
            }
        }
        val buyLabel = "Video Call (${getCoinsPerMin()} coins/min)"
        // The page name is the class's simple name, the buy type coinsPerVideoCall, and stepSpace
        // the per-minute price from the intent or the server.
        coinsPopup = ViewUtils.createCoinBuyDialog(
            context = this,
            pageUrl = pageName,
            type = coins,
            amount = coinBalance,
            buyType = "coinsPerVideoCall",
            btnClickListener = dialogCallBack,
            dismissListener = onDismiss,
            buyCallback = buyCallBack,
            buyBtnStr = buyLabel,
            notEnoughStr = "",
            notEnoughBtStr = "",
            buyReason = buyReason,
            author_id = girl?.authorId ?: "",
            girlUrl = IconUrlCache.getInstance()
                .resolveIconUrl(girl?.authorId ?: girl?.udid ?: "0", girl?.avatarList?.firstOrNull()?.url ?: ""),
            checkBoxStr = "Hide my camera",
            buyLabelStr = "Buy more coins or vip to video call with her~",
            stepSpace = coinsPerMin
        )
        // Any loading dialog is closed before the buy popup appears.
        dismissLoadingDialog()
        // 显示弹窗
        try {
            if (supportFragmentManager != null) {
                if (isFinishing || isDestroyed) {
                    return
                }
                //错开显示时间
                if (callConnected) {
                    // While the blur layer is up (callConnected), the popup appears 300 ms later,
                    // from a runnable that catches its own failure; otherwise it shows at once.
                    // Both anchor at the bottom of edit_fake.
                    ThreadUtils.postDelayed({
                        kotlin.runCatching {
                            getLoadingView()?.showAtLocation(
                                findCachedView(R.id.edit_fake),
                                Gravity.BOTTOM, 0, 0
                            )
                        }.onFailure {
                            it.printStackTrace()
                        }
                    }, 300L)
                } else {
                    coinsPopup?.showAtLocation(findCachedView(R.id.edit_fake), Gravity.BOTTOM, 0, 0)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    fun getConsumeTime(): Long {
        return consumeTime
    }

    /**
     * 显示视频通话弹窗
     */
    fun showVideoCallPopup(
        coins: Int,
        coinBalance: Int,
        btnStr: String,
        notEnoughStr: String,
        notEnoughBtStr: String,
        buyReason: String,
        author_id: String,
        girlIconUrl: String,
        checkBoxStr: String,
        buyLabelStr: String,
        buyType: String,
        param: ViewUtils.ClickCallBack,
        param1: BillingRepository.BuyCallBack
    ) {
        // Needs a girl, so with no girl no popup shows.
        if (isFinishing || isDestroyed || girl == null) {
            return
        }
        coinsPopup = ViewUtils.createCoinBuyDialog(
            context = this,
            pageUrl = "view_play",
            type = coins,
            amount = coinBalance,
            buyType = buyType,
            btnClickListener = param,
            dismissListener = object : ViewUtils.PopDismissListener {
                // For a blurVideo call, closing the popup finishes the screen unless a purchase is
                // marked as running.
                override fun onDismiss() {
                    dismissCoinsPopup()
                    if (getVideoCallBean()?.videoCallType == "blurVideo" && shouldFinishOnDismiss()) {
                        finish()
                    }
                }
            },
            buyCallback = param1,
            buyBtnStr = btnStr,
            notEnoughStr = notEnoughStr,
            notEnoughBtStr = notEnoughBtStr,
            buyReason = buyReason,
            author_id = author_id,
            girlUrl = girlIconUrl,
            checkBoxStr = checkBoxStr,
            buyLabelStr = buyLabelStr,
            stepSpace = coinsPerMin
        )
        try {
            if (isFinishing || isDestroyed) {
                return
            }
            if (supportFragmentManager != null) {
                if (isFinishing || isDestroyed) {
                    return
                }
                //错开显示时间
                if (callConnected) {
                    // The same 300 ms delay applies while the blur is up.
                    ThreadUtils.postDelayed({
                        getLoadingView()?.showAtLocation(
                            findCachedView(R.id.edit_fake),
                            Gravity.BOTTOM, 0, 0
                        )
                    }, 300L)
                } else {
                    coinsPopup?.showAtLocation(findCachedView(R.id.edit_fake), Gravity.BOTTOM, 0, 0)
                }
            }
        } catch (e: Throwable) {

        }
    }

    /**
     * Returns callSeconds, the seconds counted by startCallTimer.
     */
    fun getFreeSeconds(): Int {
        return callSeconds
    }

    /**
     * Shown when the billing timer finds the balance too low. Closing it resumes sending the
     * user's video. isCoinsPopupShowing is set here and this popup does not clear it, so a later
     * payZego endCall still skips the rating.
     */
    fun showCoinsRunOutPopup() {
        val popupView = LayoutInflater.from(this)
            .inflate(R.layout.popu_coins_run_out, null)
        val popup = ViewUtils.showCoinsRunOutPopup(
            this, popupView, object : ViewUtils.PurchaseCallback {
                override fun onSuccess() {

                }

                override fun dismiss() {
                    setPublishPaused(false)
                }

                override fun buyFailed(reason: String?) {
                }
            },
            -1, authorId, "video_chat", "coins_run_out"
        )

        // The popup's icon shows the girl's avatar through showAvatar.
        popupView.findViewById<ImageView?>(R.id.icon)?.let {
            showAvatar(it)
        }
        isCoinsPopupShowing = true
        popup?.show(findCachedView(R.id.icon))
    }

    fun getCoinBalance(): Int {
        return chatRoundLimit
    }

    /**
     * 初始化首次接通状态
     */
    fun showConnectingState() {
        // Puts the screen into its connecting state: connect layout with the loading animation,
        // free tip hidden and ClearCacheRunnable posted for 1 second later. currentAuthorId holds
        // the live state and becomes connecting, and callDuration records when this state began.
        findCachedView(R.id.connect_layout)?.visibility = View.VISIBLE
        findCachedView(R.id.play_layout)?.visibility = View.GONE
        (findCachedView(R.id.live_loading2_animation) as LottieAnimationView?)?.playAnimation()

        findCachedView(R.id.connect_layout)?.visibility = View.VISIBLE
        ThreadUtils.postDelayed(ClearCacheRunnable, 1000L)
        findCachedView(R.id.free_tip_layout)?.visibility = View.GONE
        currentAuthorId = CallStateKeys.connecting
        callDuration = System.currentTimeMillis()

    }

    /**
     * Passes the gift action and the value to the presenter's user state update.
     */
    fun onGiftPrompt(giftAction: String?, info: Int?) {
        presenter.updateUserState(giftAction, info)
    }

    fun getVideoCallBean(): VideoCallBean? {
        return videoCallBean
    }

    /**
     * 开启本地摄像头
     */
    fun setupLocalCamera() {
        // Only the preview; publishing is separate, in publishStream. The preview goes through
        // ZegoEngineHolder into the small rounded view and fills it.
        if (isCameraEnabled) {
            val previewCanvas = ZegoCanvas(findCachedView(R.id.live_user_camera))
            previewCanvas.viewMode = ZegoViewMode.ASPECT_FILL
            ZegoEngineHolder.startPreview(previewCanvas)
        }
    }


    /**
     * Asks before giving up a call that is still connecting, for example from the back button
     * while the connect layout shows. The exit choice logs, reports, stops the ring and timers,
     * leaves and finishes; continue only logs.
     */
    fun onStopConnectingClick() {
        val action1: () -> Unit = {

            val properties = JSONObject()
            try {
                properties.put(LogKeys.clickName, "cancel")
                properties.put(LogKeys.clickElement, "BUTTON")
                properties.put(LogKeys.clickAction, "CLOSE")
                properties.put("page_url", "connecting")
                properties.put("source_channel", getRoomId())
                properties.put("author_id_str", getAuthorId())
                properties.put("task_name", "stop_connecting_pop")
                EventLogger.instance.trackClick(properties)
            } catch (e: JSONException) {
                e.printStackTrace()
            }


            reportCallDuration()
            cancelConnecting()
            leaveRoom("exit")

            finish()
        }
        val action2: () -> Unit = {

            val properties = JSONObject()
            try {
                properties.put(LogKeys.clickName, "ok")
                properties.put(LogKeys.clickElement, "BUTTON")
                properties.put(LogKeys.clickAction, "CLOSE")
                properties.put("page_url", "connecting")
                properties.put("source_channel", getRoomId())
                properties.put("author_id_str", getAuthorId())
                properties.put("task_name", "stop_connecting_pop")
                EventLogger.instance.trackClick(properties)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        showExitDialog(
            tipText = "Are you sure stop to connecting？",
            exitAction = action1,
            continueAction = action2, isFriend = false, isShowCancelBtn = true
        )
        // Showing the question is logged with the source channel and author id.
        val sensorsJson = JSONObject()
        try {
            sensorsJson.put("page_url", "connecting")
            sensorsJson.put("source_channel", sourceChannel)
            sensorsJson.put("author_id_str", authorId)
            EventLogger.instance.trackTask(
                SensorsLogConst.Tasks.STOP_CONNECTING_POP,
                sensorsJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens the buy popup with isFinish true, so a successful purchase finishes the screen.
     */
    fun buyAndFinish(myBuyType: String, type: Int, isFromPlay: Boolean, isRun: Boolean) {
        onLoadFinished(myBuyType, type, isFromPlay, isRun, true)
    }

    fun getFollowModule(): FollowModule? {
        return followModule
    }

    /**
     * 拉流播放
     */
    fun playRemoteStream(streamId: String) {
        // The parameter shadows the streamId field, so the PULL_STREAM event below logs the remote
        // id as streamid as well as streamIdOther.
        Logger.log(logTag3, "pull StreamId:$streamId")
        val remoteCanvas = ZegoCanvas(findCachedView(R.id.live_stream_camera) as TextureView?)
        remoteCanvas.viewMode = ZegoViewMode.ASPECT_FILL
        // Playback fills the live texture, and the speaker and microphone are both unmuted.
        zegoEngine?.startPlayingStream(streamId, remoteCanvas, null)
        zegoEngine?.muteSpeaker(false)
        zegoEngine?.muteMicrophone(false)

        val properties = JSONObject()
        try {
            properties.put("task_action", "PULL_STREAM")
            properties.put("roomid", roomId2)
            properties.put("if_charge", if (isFreeCharge()) 0 else 1)
            properties.put("streamid_other", streamIdOther)
            properties.put("streamid", streamId)
            properties.put("source_channel", sourceChannel)
            properties.put("library", callType)
            properties.put("author_id_str", authorId)
            properties.put(
                LogKeys.caller,
                videoCallBean?.freeMatch ?: false
            )
            EventLogger.instance.trackTask(SensorsLogConst.Tasks.ZEGO, properties)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 播放扣费动画
     */
    fun showConsumeAnimation() {
        (findCachedView(R.id.consume_price) as TextView?)?.text = " -${getCoinsPerMin()} "
        // Fades the charge notice in over 2 seconds, then hides it and sets its alpha to 0.01, so
        // the next run fades in again.
        findCachedView(R.id.consume_animate_layout)?.visibility = View.VISIBLE
        findCachedView(R.id.consume_animate_layout)?.animate()?.alpha(1.0f)?.setDuration(2000L)
            ?.setListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animatorSet: Animator) {
                    Logger.log(getChannelName(), "onAnimationCancel: ")
                }

                // The two-argument overload calls super, whose default calls the one-argument
                // onAnimationEnd below, so the hide runs once.
                override fun onAnimationEnd(animatorSet: Animator, isReverse: Boolean) {
                    Logger.log(getChannelName(), "onAnimationEnd2: ")
                    super.onAnimationEnd(animatorSet, isReverse)
                }

                override fun onAnimationRepeat(animatorSet: Animator) {
                }

                override fun onAnimationStart(animatorSet: Animator) {
                }

                override fun onAnimationStart(animatorSet: Animator, isReverse: Boolean) {
                    super.onAnimationStart(animatorSet, isReverse)
                }

                // The hide is posted to the view so it runs after the animation callback returns.
                override fun onAnimationEnd(animatorSet: Animator) {

                    findCachedView(R.id.consume_animate_layout)?.post {
                        findCachedView(R.id.consume_animate_layout)?.visibility = View.GONE
                        findCachedView(R.id.consume_animate_layout)?.alpha = 0.01f
                    }

                    Logger.log(getChannelName(), "onAnimationEnd: ")
                }
            })?.start()
    }

    fun getPopupWindow(): EasyPopup? {
        return this.popupWindow2
    }

    /**
     * An empty id skips publishing with only a debug toast, but the PUSH_STREAM event below is
     * logged either way.
     */
    fun publishStream(streamId: String) {

        //如果push流id是空的
        if (streamId.isEmpty()) {
            ToastUtil.showIfDebug("push StreamId is empty")
        } else {
            zegoEngine?.startPublishingStream(streamId)
            ToastUtil.showIfDebug("push StreamId:$streamId")
            Logger.log(logTag3, "push StreamId:$streamId")
        }

        val properties = JSONObject()
        try {
            properties.put("task_action", "PUSH_STREAM")
            properties.put("roomid", roomId2)
            properties.put("library", callType)
            properties.put("if_charge", if (isFreeCharge()) 0 else 1)
            properties.put("source_channel", sourceChannel)
            properties.put("streamid", streamId)
            properties.put("streamid_other", streamIdOther)
            properties.put("author_id_str", authorId)
            properties.put(
                LogKeys.caller,
                videoCallBean?.freeMatch ?: false
            )
            EventLogger.instance.trackTask(SensorsLogConst.Tasks.ZEGO, properties)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 显示了退出弹窗
     */
    fun showExitDialog(
        tipText: String,
        exitAction: () -> Unit,
        continueAction: () -> Unit,
        isFriend: Boolean,
        isShowCancelBtn: Boolean,
    ) {
        // The popup is kept in busyPopup so dismissDialogs can close it. It anchors at the
        // cancel_connecting button, and a failure to show is ignored.
        busyPopup = CoinsPopupHelper.showExitPopup(
            this,
            tipText,
            exitAction,
            continueAction,
            isFriend,
            isShowCancelBtn
        )
        try {
            busyPopup?.show(findCachedView((R.id.cancel_connecting)))
        } catch (e: Throwable) {
        }
    }

    /**
     * Returns the lottery helper.
     */
    fun getPlayRepo(): GameHelper? {
        return gameHelper
    }

    fun getAvatarUrl(): String? {
        return avatarUrl
    }

    /**
     * Replaces callMode with the server's user type.
     */
    fun setSessionType(v: String) {
        callMode = v
    }

    /**
     * Assigned in showImageDetail before the popup shows; the popup's close icon uses it.
     */
    lateinit var imagePopup: QMUINormalPopup<*>

    /**
     * Set by the first-frame handler through setIsConnected; the connect deadline and
     * startAutoHangUpTimer read it.
     */
    private var isConnected: Boolean = false

    private var isChatEnabled: Boolean = false

    private var isReconnecting: Boolean = false
    /**
     * The gift panel popup, built by the first showGiftPanel and dismissed in onDestroy.
     */
    private var qmuiPopup: QMUINormalPopup<*>? = null


    fun showGiftBoxTip() {
        // 显示礼物可用的 tooltip
        val view = TextView(this@PlayVideoNewActivity)
        var tipText = "Send girl a gift for more sexy show"

        val userId = CommonConfig.instance.userId
        if (!userId.isNullOrBlank()) {
            tipText = "Send girl a gift for more sexy show"
        }

        view.text = tipText
        // A tooltip-like label, 68 dp tall, padded and centered, shown in an arrowed popup above
        // gift_box.
        view.setTextColor(Color.parseColor("#201E1E"))
        view.setPadding(
            QMUIDisplayHelper.dp2px(this, 20),
            0,
            QMUIDisplayHelper.dp2px(this, 20),
            QMUIDisplayHelper.dp2px(this, 5)
        )
        view.gravity = Gravity.CENTER
        view.layoutParams = ViewGroup.LayoutParams(-2, QMUIDisplayHelper.dp2px(this, 68))
        view.setBackgroundResource(R.drawable.icon_gift_animation_bg)

        val giftBoxTooltip = QMUIPopups.popup(this@PlayVideoNewActivity, -2)
        giftBoxTooltip.preferredDirection(0)
        giftBoxTooltip.view(view)
        giftBoxTooltip.radius(QMUIDisplayHelper.dp2px(this, 20))
        giftBoxTooltip.offsetYIfTop(QMUIDisplayHelper.dp2px(this, 5))
        giftBoxTooltip.shadow(true)
        giftBoxTooltip.arrow(true)
        giftBoxTooltip.animStyle(3)

        // isCallConnected is set when the tip shows, which makes isCallActive true for the next
        // server answer.
        if (!isFinishing && !isDestroyed) {
            giftBoxTooltip.show(findViewById<ImageView>(R.id.gift_box))
            isCallConnected = true
        }
    }

    /**
     * Passes the history page to the presenter.
     */
    fun showHistory(userId: String?, page: Int, data: HistoryListModel) {
        presenter.showHistory(userId, page, data)
    }

    /**
     * freeTip shows the free-call text and makes the tip open the coin buy dialog; giftTip changes
     * nothing.
     */
    fun showTip(str: String) {
        when (str) {
            "freeTip" -> {
                findViewById<TextView>(R.id.free_tip_tv)?.text =
                    "Congratulations! This is a free call. Recharge for more"
                findViewById<ConstraintLayout>(R.id.free_tip_layout)?.visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.free_tip_layout)?.setSingleClickListener {
                    showBuyCoinsDialog(1, 0, "free_videoCall_window")
                }
            }
            "giftTip" -> {
            }
        }
    }

    /**
     * Opens a chat message's image at full size. The content is parsed as ChatContentModel; with
     * no model the load gets a null URL.
     */
    fun showImageDetail(msg: ChatItem) {
        val view = LayoutInflater.from(this).inflate(R.layout.live_chat_image_detail_layout, null)
        val gson = CommonConfig.instance.gson!!
        val model: ChatContentModel? = gson.fromJson(msg.content, ChatContentModel::class.java)

        view.findViewById<ImageView>(R.id.close).setSingleClickListener {
            imagePopup.dismiss()
        }
        Logger.log("---", model?.imageUrl.toString())

        val imageView = view.findViewById<ImageView>(R.id.img)
        // URLs that contain one host substring load with the fallback listener from
        // createGlideListener; others use a placeholder and an error picture.
        if (model?.imageUrl?.contains("akamai") == true) {
            ImageLoader.with(App2.AppContext.getContext()).load(model?.imageUrl)
                .listener(createGlideListener(model?.imageUrl ?: "", imageView, msg))
                .into(imageView)
        } else {
            ImageLoader.with(App2.AppContext.getContext()).load(model?.imageUrl)
                .placeholder(R.drawable.show_blur)
                .error(R.drawable.error)
                .into(imageView)
        }

        // imagePopup is assigned before the show. resetWindow clears the fullscreen flag just
        // before the popup shows, and setWindow sets it again on dismiss.
        imagePopup = QMUIPopups.popup(this, -1, -1)
            .preferredDirection(2)
            .view(view)
            .dismissIfOutsideTouch(true)
            .dimAmount(0.6f)
            .arrow(false)
            .animStyle(3)
            .onDismiss(PopupWindow.OnDismissListener {
                setWindow()
            })
        resetWindow()
        imagePopup.show(findViewById<ConstraintLayout>(R.id.connect_layout))
    }

    /**
     * Builds the buy popup texts for either gifts (coinsBuyGift) or the video call, then hands
     * over to showVideoCallPopup. closeDelay becomes the popup type, and the girl's avatar field
     * is the icon.
     */
    override fun onLoadFinished(
        myBuyType: String,
        closeDelay: Int,
        force: Boolean,
        loadMore: Boolean,
        isFinish: Boolean
    ) {
        val continueText = if (myBuyType == "coinsBuyGift") "Send gift" else "Continue Video Call "
        val title = if (myBuyType == "coinsBuyGift") "Get more coins to send a gift" else "Get more coins to get her wonderful video"
        val desc = if (myBuyType == "coinsBuyGift") "more gift more happy" else "Live chat cost (${getCoinsPerMin()} coins/min)"

        showVideoCallPopup(
            closeDelay,
            0,
            continueText,
            title,
            desc,
            if (myBuyType == "coinsBuyGift") "buy_live_gift" else "unlock_live_video",
            girl?.authorId ?: "",
            girl?.avatar ?: "",
            "",
            if (myBuyType == "coinsBuyGift") "Buy more coins to unlock gift" else "Buy more coins or vip to continue video call~",
            myBuyType,
            object : ViewUtils.ClickCallBack {
                // Buttons 0 and 2 close the popup and finish the screen.
                override fun enoughClick(type: Int) {
                    if (type == 0 || type == 2) {
                        getLoadingView()?.dismiss()
                        finish()
                    }
                }
            }, object : BillingRepository.BuyCallBack {
                override fun buySuccess(buyCode: Int) {
                    // With isFinish the popup closes after a purchase and finish is posted;
                    // without it the screen stays.
                    if (isFinish) {
                        getLoadingView()?.dismiss()
                        Logger.log(getChannelName(), "isFinish")
                        ThreadUtils.post(Runnable { finish() })
                    }
                }

                override fun buyFailed(reason: String) {
                }

            }
        )

    }


    /**
     * The text set here is what initView's blur_like listener reads to choose unfollow.
     */
    fun showFollowedState() {
        // 已关注：显示未关注的背景
        val blurLike = findViewById<TextView>(R.id.blur_like)
        blurLike?.let {
            it.backgroundResource = R.drawable.icon_profile_unlike_background
        }

        blurLike?.text = "Followed"
    }

    fun showFollowButton() {
        // 未关注：显示关注的背景
        val blurLike = findViewById<TextView>(R.id.blur_like)
        blurLike?.let {
            it.backgroundResource = R.drawable.icon_profile_like_background
        }

        blurLike?.text = "Follow"
    }

    /**
     * Opens the chat purchase popup. The input loses focusability and the keyboard closes first;
     * touching the input later makes it focusable again.
     */
    fun showNoCoinPopu(authorId: String, authorUserId: String?, cost: Int) {
        // 禁用输入框
        findViewById<EditText>(R.id.input_msg)?.apply {
            isFocusable = false
        }

        hideKeyboard()

        // 显示余额不足弹窗
        showVideoCallPopup(
            cost,
            0,
            "Buy Coins to Chat",
            "",
            "",
            presenter.sessionId,
            authorId,
            UserCache.instance.getAvatar(authorId, authorUserId ?: ""),
            "",
            "Buy more coins or vip to chat with her~",
            "coinsPerChat",
            object : ViewUtils.ClickCallBack {
                override fun enoughClick(type: Int) {
                    // Button 2 finishes the screen.
                    if (type == 2) {
                        getLoadingView()?.dismiss()
                        finish()
                    }
                }
            },
            object : BillingRepository.BuyCallBack {
                override fun buySuccess(buyResult: Int) {
                    // A non-zero purchase result closes the popup.
                    if (buyResult != 0) {
                        getLoadingView()?.dismiss()
                    }
                }

                override fun buyFailed(reason: String) {

                }
            }
        )
    }

    /**
     * Created once and reused.
     */
    fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = ViewUtils.createLoadingDialog(this, "", false)
        }

        loadingDialog?.let {
            it.show()
        }
    }


    fun getStreamIdOther(): String? {
        return streamIdOther
    }


    fun setVideoCallBean(r2: VideoCallBean?) {
        this.videoCallBean = r2
    }

    /**
     * Shows the server's call-start alert, reached from the clock view; with no text nothing
     * happens. The confirm action opens the buy popup that finishes the screen on purchase.
     */
    fun showCallStartAlert() {
        val alertMsg = videoCallBean?.callStartAlertMsg

        if (alertMsg.isNullOrBlank()) {
            return
        }

        // The popup is shown on the window's decor view; a failure to show is ignored.
        val qmuiPopup = NotificationPopup.create(
            this@PlayVideoNewActivity,
            videoCallBean?.callStartAlertMsg.toString(),
            {},
            {
                buyAndFinish("coinsPerVideoCall", 1, true, true)
            },
            true,
            true,
            "Remaining Time Reminder",
            "Cancel"
        )

        try {
            val window = window
            val decorView = window.decorView

            if (decorView != null) {
                qmuiPopup.show(decorView)
            }
        } catch (e: Exception) {

        }
    }


    /**
     * Presenter callback with the girl's whatsapp number. The default message says she has none.
     */
    override fun showWhatsappInfo(response: WhatsAppResponse) {
        var message = "The girl hasn't update her whatsapp"
        // The number shows only for code 0, a non-blank number and a mode other than real. Each
        // such answer hides the lock icon and deducts the whatsapp coins again.
        if (response.code == 0) {
            val whatsappData = response.data
            if (whatsappData != null && whatsappData.isNotBlank() && callMode != "real") {
                findViewById<ImageView>(R.id.whatapp_need_coin)?.visibility = View.GONE
                message = "Whatsapp: $whatsappData"
                CommonConfig.instance.deductForPageWithAuthor("coinsPerWhatsapp", videoCallBean?.girlId ?: "")
            }
        }

        val qmuiPopup = NotificationPopup.create(
            this@PlayVideoNewActivity,
            message,
            {},
            {},
            showTitle = false,
            showExit = false
        )

        try {
            qmuiPopup.show(findViewById<ConstraintLayout>(R.id.container_play_new))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Replaces the girl; the views are refreshed separately, for example by refreshGirlInfo.
     */
    fun setGirl(q1: Girl?) {
        this.girl = q1
    }


    /**
     * Shows the server's alert text with its close icon, or hides both when there is none.
     */
    fun showAlertUserDesc() {
        if (!videoCallBean?.alertUserDesc.isNullOrEmpty()) {
            findViewById<AppCompatTextView>(R.id.tip)?.text = videoCallBean?.alertUserDesc
            findViewById<AppCompatTextView>(R.id.tip)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.tip_close)?.visibility = View.VISIBLE
        } else {
            findViewById<AppCompatTextView>(R.id.tip)?.visibility = View.GONE
            findViewById<ImageView>(R.id.tip_close)?.visibility = View.GONE
        }
    }


    /**
     * Updates one message in the chat list and scrolls to the end; with no adapter yet the update
     * is dropped.
     */
    override fun updateChatItem(msg: ChatItem, showTime: Boolean) {
        val chatList = findViewById<RecyclerView?>(R.id.chat_list)
        if (chatList?.adapter == null) {
            return
        }
        val adapter = chatList.adapter as PlayChatAdapter
        adapter.updateItem(msg, showTime)
        this.runOnUiThread {
            chatList.scrollToPosition(adapter.itemCount - 1)
        }
    }


    fun setConsumeTime(consumeTime: Long) {
        this.consumeTime = consumeTime
    }

    fun setBlurElapsedSec(seconds: Int) {
        this.blurElapsedSec = seconds
    }


    /**
     * Records whether the call is connected.
     */
    fun setIsConnected(z: Boolean) {
        this.isConnected = z
    }


    fun setCoinsPerMin(g0: Int) {
        this.coinsPerMin = g0
    }


    fun isGiftShown(): Boolean {
        return isGiftShown
    }


    /**
     * Hides the connect layout and shows the play layout.
     */
    fun showConnectedLayout() {
        // 隐藏连接布局
        val connectLayout = findViewById<ConstraintLayout>(R.id.connect_layout)
        // INVISIBLE keeps the connect layout's space in the parent, unlike the GONE used
        // elsewhere; the loading animation is paused rather than stopped.
        connectLayout?.visibility = View.INVISIBLE

        // 显示播放布局
        val playLayout = findViewById<ConstraintLayout>(R.id.play_layout)
        playLayout?.visibility = View.VISIBLE

        val loadingAnimation = findViewById<LottieAnimationView>(R.id.live_loading2_animation)
        loadingAnimation?.pauseAnimation()
    }

    fun setCallSeconds(d2: Int) {
        this.callSeconds = d2
    }


    fun setGiftShown(z: Boolean) {
        this.isGiftShown = z
    }

    fun isInputLocked(): Boolean {
        return this.isInputLocked
    }


    /**
     * Sets isChatEnabled and chatAvailable to the same value.
     */
    fun setChatAvailable(available: Boolean) {
        this.isChatEnabled = available
        this.chatAvailable = available
    }


    fun setRinging(ringing: Boolean) {
        this.isRinging = ringing
    }

    fun getGirl(): Girl? {
        return this.girl
    }


    fun getQmuiPopup(): QMUINormalPopup<*>? {
        return this.qmuiPopup
    }


    fun isBlurEnabled(): Boolean {
        return this.isBlurEnabled
    }

    fun isReconnecting(): Boolean {
        return this.isReconnecting
    }

    fun setAvatarUrl(j2: String) {
        this.avatarUrl = j2
    }


    fun isEnded(): Boolean {
        return isEnded
    }

    fun isCallConnected(): Boolean {
        return callConnected
    }

    /**
     * Shows the girl's profile in a centered popup on container_play_new.
     */
    fun showQmuiPopup() {
        // Without a girl no profile popup is shown. The listener clears popupWindow when it hides.
        if (girl == null) {
            return
        }
        val profile = GirlProfile()
        girl?.let {
            profile.bindGirl(it)
        }
        val window = VideoCallPopup.createPopup(this, profile, object : ProfileListener {
            override fun onShow() {
            }

            override fun onHide() {
                setPopupWindow(null)
            }
        })
        // The popup is kept in popupWindow so dismissPopup can close it.
        popupWindow = window
        window?.showAtLocation(findViewById<ConstraintLayout>(R.id.container_play_new), Gravity.CENTER, 0, 0)
    }

    fun getCallId(): String? {
        return callId
    }


    /**
     * Compared with the current time in the subZego error handlers; at or before now means the
     * call is torn down.
     */
    private var connectElapsedMillis: Long = 0

    /**
     * Holds the live state, connecting or calling, set by showConnectingState and setLiveType;
     * onDestroy clears it.
     */
    private var currentAuthorId = ""

    /** 计时开始时间戳（毫秒），用于上报 Zego 通话时长 */
    private var zegoStartTime = 0L
    /**
     * Logged by reportZegoDuration and cleared there.
     */
    private var zegoStatus = ""
    /**
     * The one-second counter started by startCallTimer; cancelled in onDestroy.
     */
    private var freeTimeTimer: CountDownTimer? = null
    /**
     * Built by showCancelButtonDelayed to reveal the cancel button.
     */
    private var cancelButtonTimer: CountDownTimer? = null
    /**
     * When true, finish opens a new call screen for the same girl.
     */
    private var isForward: Boolean = false
    /**
     * When true, onResume does not resume the recorded video.
     */
    private var isPlayerStopped: Boolean = false
    /**
     * Decides who pauses the shared GSY manager: onPause when true, onDestroy when false.
     */
    private var useSharedPlayer: Boolean = false

    /**
     * Created in onCreate before setupCallState, because parseIntent already calls it.
     */
    override lateinit var presenter: PlayView
    /**
     * Measures the soft keyboard and reports to onSoftKeyboardChange; released in onDestroy.
     */
    private var listener: KeyboardHelper? = null
    private var popup: EasyPopup? = null

    /**
     * The class's simple name, used as the page name of the buy popup.
     */
    private val pageName: String = javaClass.simpleName
    /**
     * The author id used in events, requests and ratings. It starts from the AUTHOR_UDID extra and
     * is replaced by the server's girl id after each answer, or by the udid when the user switches
     * girls.
     */
    private var authorId: String = ""
    /**
     * This user's publish stream id, stored by setRoomId.
     */
    private var streamId: String = ""

    override fun finish() {
        findViewById<ConstraintLayout>(R.id.lottery_game_root_cl)?.visibility = View.GONE
        gameHelper?.release()
        super.finish()
        Logger.log("live_log", "isForward->$isForward")
        if (isForward) {
            girl?.let { forwardTo(it) }
        }
        CommonConfig.getInstance().setCallingState(-1)
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun getStreamId(): String = streamId

    /** 延迟显示取消按钮 */
    fun showCancelButtonDelayed() {
        findViewById<ImageView>(R.id.cancel_connecting)?.visibility = View.GONE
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
        freeTimeTimer?.cancel()
        callSeconds = 0
        findViewById<AppCompatTextView>(R.id.live_free_time)?.visibility = View.VISIBLE
        freeTimeTimer = object : CountDownTimer(Int.MAX_VALUE.toLong(), 1000L) {
            override fun onFinish() {
                findViewById<AppCompatTextView>(R.id.live_free_time)?.text = "00:00"
            }

            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                setCallSeconds(getCallSeconds() + 1)
                val timeText = TimeUtils.formatDuration(getCallSeconds())
                findViewById<AppCompatTextView>(R.id.live_free_time)?.text = timeText
                when (getCallType()) {
                    "blurVideo", "subZego", "freeZego", "freeVideo" -> {
                    }
                    else -> return
                }
                if (!isCallPaid()) {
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
            if (remainSec > 0) {
                findViewById<LiveClockView>(R.id.clock_view)?.visibility = View.VISIBLE
                findViewById<LiveClockView>(R.id.clock_view)?.startCountDown(remainSec)
            }
        }
        startCallTasks()
    }

    @Subscribe(tags = [Tag("HEART_BEAT_STOP")], thread = EventThread.MAIN_THREAD)
    fun hearBeatStop(callId: String) {
        if (videoCallBean?.roomInfo?.callId == callId) {
            onCallEnded()
        }
    }

    override fun showChatList(itemList: List<ChatItem>, needArrange: Boolean) {
        if (needArrange) {
            ToastUtil.showIfDebug("need arrange again")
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
                // The list is replaced on the UI thread. Scrolling is skipped for an empty list,
                // where size - 1 would be -1.
                runOnUiThread(AdapterRefreshScrollRunnable(adapter, this, ArrayList(itemList)))
            }
        }
    }

    fun getChannelName(): String = channelName

    fun setBlocked(isBlocked: Boolean) {
        this.isBlocked = isBlocked
        this.isBlocked2 = isBlocked
    }

    /** 对方长时间未接通时自动挂断 */
    fun startAutoHangUpTimer() {
        if (isConnected) {
            return
        }
        Logger.log("---", CommonConfig.getInstance().autoHangUpSeconds.toString())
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
            runOnUiThread(StaggeredScrollRunnable(adapter, this, historyList))
        }
    }

    fun getConnectElapsedMillis(): Long = connectElapsedMillis

    override fun appendChatList(data: List<ChatItem>, needArrange: Boolean) {
        if (needArrange) {
            ToastUtil.showIfDebug("need arrange again")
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
                runOnUiThread(ChatScrollRunnable(adapter, this, data))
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
        val giftItem = GiftItem(gift.id.toString(), gift.name, "", gift.giftNum)
        giftItem.giftIcon = GiftResolver.giftIconResById(gift.id)
        val sender = GiftSender(
            java.util.UUID.randomUUID().toString(),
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
        chatManager.addGift(message)
    }

    fun setInputLocked(isInputLocked: Boolean) {
        this.isInputLocked = isInputLocked
    }

    override fun onBackPressed() {
        if (findViewById<ConstraintLayout>(R.id.connect_layout).visibility == View.VISIBLE) {
            onStopConnectingClick()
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
        // page; a grant starts the call as when permissions were already held.
        if (!hasCallPermissions()) {
            RxPermissions(this)
                .request(
                    Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
                .subscribe(
                object : Consumer<Boolean> {
                    override fun accept(aBoolean: Boolean) {
                        val jsonObject = JSONObject()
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
                        } else {
                            isCameraEnabled = true
                            requestVideoCall(girl?.authorId ?: authorId)
                            lastCallTime = System.currentTimeMillis()
                            showCancelButtonDelayed()
                        }
                    }
                })
        } else {
            isCameraEnabled = true
            requestVideoCall(girl?.authorId ?: authorId)
            lastCallTime = System.currentTimeMillis()
            showCancelButtonDelayed()
        }
        startCallFlow()
    }

    override fun onDestroy() {
        releaseCall()
        VideoCallState.setActive(false)
        // The engine's events go back to the app's handler and the player callbacks are cleared
        // before teardown, so later callbacks no longer reach this activity.
        CommonConfig.getInstance().releaseZegoEventHandler(callEventHandler)
        findViewById<NoLoadWithDoubleUrlVideo>(R.id.player).setVideoAllCallBack(null)
        clearHandlers()
        loopTimer?.cancel()
        countDownTimer2?.cancel()
        countDownTimer3?.cancel()
        freeTimeTimer?.cancel()
        countDownTimer?.cancel()
        autoHangUpTimer?.cancel()
        callTimer?.cancel()
        animator?.cancel()
        findViewById<LiveClockView>(R.id.clock_view)?.cancelCountDown()
        ThreadUtils.removeCallbacks(delayedRunnable)
        dismissDialogs()
        presenter?.setChatId("")
        super.onDestroy()
        followModule?.dispose()
        presenter.destroy()
        findViewById<NoLoadWithDoubleUrlVideo>(R.id.player).release()
        if (!useSharedPlayer) {
            GSYVideoManager.instance().pause()
        }
        CommonConfig.getInstance().setInCall(false)
        CommonConfig.getInstance().setCurrentGirlId("0")
        CommonConfig.getInstance().currentRoomId = ""
        CommonConfig.getInstance().setCurrentCallId("")
        RxBus.get().post("DESTROY_ENGINE", "s")
        listener?.release()
        CommonConfig.getInstance().resetCallState()
        pendingRunnable?.let {
            ThreadUtils.removeCallbacks(it)
            pendingRunnable = null
        }
        currentAuthorId = ""
    }

    override fun onPause() {
        SoundPoolManager.getInstance().pause()
        findViewById<NoLoadWithDoubleUrlVideo>(R.id.player)?.onVideoPause()
        try {
            if (GSYVideoManager.instance().isPlaying && useSharedPlayer) {
                GSYVideoManager.instance().pause()
            }
        } catch (e: Throwable) {
        }
        listener?.setListener(null)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        val video = findViewById<NoLoadWithDoubleUrlVideo>(R.id.player)
        if (video != null && video.visibility == View.VISIBLE && video.videoId > 0L && !isPlayerStopped) {
            video.resumePlay()
        }
        setResult(RESULT_OK)
        listener?.setListener(this)
    }

    private var elapsedSeconds = 0L
    private var tipPopup: BottomPopup? = null
    private var keyboardOffset = 0
    private var lastTimestamp = 0L

    private val logTag: String = PlayVideoNewActivity::class.java.simpleName
    private var currentIndex = -1

    override fun onStop() {
        CommonConfig.getInstance().setCurrentCallAuthorId("")
        CommonConfig.getInstance().setCanShowCallPop(true)
        if (callMode == "chatGirl") {
            if (1 <= callSeconds && chatRoundLimit >= callSeconds && !chatEnded) {
                callSeconds = 0
                reportLiveChatEvent("user")
            }
        }
        presenter.stopPolling()
        presenter.detachView()
        if (!App2.AppContext.isForeground()) {
            when (callType) {
                "subZego" -> onAppBackground()
                "freeZego" -> onAppBackground()
                "realZego" -> onAppBackground()
                "payZego" -> onAppBackground()
            }
        }
        super.onStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)


        if (hasFocus) {
            listener?.start()
        }
    }

    @Subscribe(tags = [Tag("SPECIAL_UPDATE")], thread = EventThread.MAIN_THREAD)
    fun openBuyCountDown(action: String) {
        if (isActivityVisible()) {
            showBuyCountDown()
        }
    }

    @Subscribe(tags = [Tag("COIN_OUT_POP")], thread = EventThread.MAIN_THREAD)
    fun openCoinFinishPop(action: String) {
        if (isActivityVisible()) {
            showCoinFinishPop()
        }
    }

    fun hideLiveBlur() {
        callConnected = false
        findViewById<ConstraintLayout>(R.id.live_blur_layout).visibility =
            View.GONE
    }

    fun setExitTip(exitTip: String) {
        streamIdOther = exitTip
    }

    fun dismissLoadingDialog() {
        try {
            loadingDialog?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setCallStartTime(callStartTime: Long) {
        this.callStartTime = callStartTime
    }

    override fun onSoftKeyboardChange(keyboardHeight: Int, softKeyboardHeight: Int) {
        if (keyboardHeight > 0) {//达到键盘弹出标准
            isFreeMatch = true
            isCameraOn = true

            autoHangUpTimer?.cancel()
            findViewById<EditText>(R.id.edit_fake)?.visibility = View.GONE
            val chatIds = CommonConfig.getInstance().chatIds

            if (chatIds == null || chatIds.isEmpty()) {
                findViewById<LinearLayout>(R.id.msg_tip).visibility = View.GONE

            } else {
                findViewById<LinearLayout>(R.id.msg_tip).visibility = View.VISIBLE

            }

            if (CommonConfig.getInstance().getChatEnableModes() != null) {
                val chatModes =
                    CommonConfig.getInstance().getChatEnableModes()!!
                if (chatModes.contains(callMode ?: "")) {
                    findViewById<ConstraintLayout>(R.id.chat_layout).visibility = View.VISIBLE
                } else {
                    findViewById<ConstraintLayout>(R.id.chat_layout).visibility = View.GONE
                }
            } else {
                findViewById<ConstraintLayout>(R.id.chat_layout).visibility = View.GONE
            }

            findViewById<ConstraintLayout>(R.id.chat_layout).animate().translationY(-(keyboardHeight + keyboardOffset).toFloat())
                .setDuration(0)
                .start()
            findViewById<LinearLayout>(R.id.msg_tip).animate().translationY(-(keyboardHeight + keyboardOffset).toFloat())
                .setDuration(0)
                .start()

            findViewById<RecyclerView>(R.id.chat_tip_recycler_view).animate()
                .translationY(-(keyboardHeight + keyboardOffset).toFloat()).setDuration(0)
                .start()

            findViewById<RecyclerView>(R.id.chat_list).animate().translationY(
                -(keyboardHeight + keyboardOffset + AutoSizeUtils.dp2px(
                    App2.AppContext.getContext(),
                    70f
                )).toFloat()
            ).setDuration(0).start()

            // 请求焦点
            val inputEditText = findViewById<EditText>(R.id.input_msg)
            inputEditText?.requestFocus()


        } else {
            isFreeMatch = false
            if (isCameraOn) {
                autoHangUpTimer?.cancel()
                startAutoHangUpTimer()
            }

            // 计算与键盘的距离（输入框和keyboard之间的差值），并取绝对值
            keyboardOffset = Math.abs(keyboardHeight)

            if (CommonConfig.getInstance().getChatEnableModes() != null) {
                val chatModes = CommonConfig.getInstance().getChatEnableModes()!!
                if (chatModes.contains(callMode ?: "")) {
                    findViewById<EditText>(R.id.edit_fake).visibility = View.VISIBLE
                } else {
                    findViewById<EditText>(R.id.edit_fake).visibility = View.GONE
                }
            } else {
                findViewById<EditText>(R.id.edit_fake).visibility = View.GONE
            }

            findViewById<ConstraintLayout>(R.id.chat_layout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.msg_tip)?.visibility = View.GONE
            findViewById<RecyclerView>(R.id.chat_tip_recycler_view)?.visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.chat_layout).animate()
                .translationY(0f)
                .start()
            findViewById<LinearLayout>(R.id.msg_tip).animate()
                .translationY(0f)
                .start()

            findViewById<RecyclerView>(R.id.chat_tip_recycler_view).animate()
                .translationY(0f)
                .start()
            findViewById<RecyclerView>(R.id.chat_list).animate().translationY(0f).start()
        }
    }


    fun hangUp() {
        val jsonObject1 = JSONObject()
        try {
            jsonObject1.put(LogKeys.clickElement, "BUTTON")
            jsonObject1.put(LogKeys.clickName, "hang_up")
            jsonObject1.put(LogKeys.clickAction, "HANG_UP")
            jsonObject1.put("library", callType)
            jsonObject1.put("author_id_str", authorId)
            jsonObject1.put("if_charge", if (isChargeable()) 0 else 1)
            jsonObject1.put("page_url", "live_chat")
            EventLogger.instance.trackClick(jsonObject1)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (1 <= callSeconds && chatRoundLimit >= callSeconds) {
            callTimer?.cancel()
            callSeconds = 0
            reportLiveChatEvent("user")
        }
        if (findViewById<NoLoadWithDoubleUrlVideo>(R.id.player)?.visibility == View.VISIBLE) {
            reportZegoDuration()
        }
        if (findViewById<TextureView>(R.id.live_stream_camera)?.visibility == View.VISIBLE) {
            logCallEnd()
        }
        findViewById<NoLoadWithDoubleUrlVideo>(R.id.player)?.onVideoPause()
        when (callType) {
            "freeZego" -> {
                if (!callConnected) {
                    showBlurView()
                    return
                }

                showRatingDialog(authorId, true)
                reportCallDuration()
                setupPlayers()
                leaveRoom("7")
                return
            }
            "subZego",
            "freeVideo" -> {
                if (!callConnected) {
                    showBlurView()
                    return
                }
                setupPlayers()
                leaveRoom("1")
                finish()
                return
            }


            else -> {
                ThreadUtils.postDelayed(Runnable {
                    closeCall()
                    leaveRoom("5")
                    onCallEnded()
                }, 1000L)
                reportCallDuration()
            }
        }
    }

    fun onCallEnded() {
        if ("chatGirl" == callMode && chatAvailable) {
            showFreeFinishPopup()
        } else if ("chatGirl" == callMode) {
            if (findViewById<ConstraintLayout>(R.id.live_blur_layout)?.visibility == View.VISIBLE) {
                finish()

            } else {
                showRatingDialog(authorId, false)

            }
        } else {
            if (findViewById<ConstraintLayout>(R.id.live_blur_layout)?.visibility == View.VISIBLE) {
                finish()

            } else {
                showRatingDialog(girl?.authorId ?: authorId, false)

            }
        }
    }


    fun setWaitingForConnect(b: Boolean) {
        isReconnecting = b
    }

    @Subscribe(tags = [Tag("FOLLOW_EVENT")], thread = EventThread.MAIN_THREAD)
    fun showFollowState(followModel: FollowModel) {
        ToastUtil.showShort(followModel.followMessage)
        val followState = followModel.followState
        if (followState) {
            // 关注成功
            showFollowedState()

        } else if (!followState) {
            // 取消关注成功
            showFollowButton()

        }
    }

    fun checkConnectLayout() {

        when (callType) {
            "subZego", "freeZego", "realZego", "payZego" -> {
            }
            else -> return
        }
        if (findViewById<ConstraintLayout>(R.id.connect_layout).visibility == View.VISIBLE) {
            SoundPoolManager.getInstance().playHungUpSound()
            showCallCancelledPopup()
            setupPlayers()
            leaveRoom("connecting_visible")
        } else {
            // 结束通话
            endCall()
        }
    }

    // 订阅尝试开始游戏事件
    @Subscribe(tags = [Tag("TRY_START_SPIN")], thread = EventThread.MAIN_THREAD)
    fun tryStartGame(tryStartSpinEvent: CommandModel?) {
        if (tryStartSpinEvent != null) {
            if (tryStartSpinEvent.data != null) {
                if (tryStartSpinEvent.data.callId?.isEmpty() == false) {
                    if (tryStartSpinEvent.data.callId == CommonConfig.getInstance().payId) {
                        val toastDesc = tryStartSpinEvent.data.toastDesc
                        if (toastDesc != null) {
                            ToastUtil.showShort(toastDesc)
                        }

                        showLotteryGame()
                    }
                }
            }
        }
    }

    fun setRoomId(roomId: String) {
        streamId = roomId
    }

    @Subscribe(tags = [Tag("REMAIN_MSG_TIME")], thread = EventThread.MAIN_THREAD)
    fun updateMsgTimes(remainTime: String) {
        if (Integer.parseInt(remainTime) > currentIndex && currentIndex != -1) {
            return
        }
        when {
            Integer.parseInt(remainTime) > 0 -> {
                findViewById<EditText>(R.id.edit_fake).visibility = View.VISIBLE
                findViewById<EditText>(R.id.edit_fake).hint =
                    getString(R.string.chat_message_free_remain_time, "$remainTime")

                //聊天剩余次数
                findViewById<EditText>(R.id.input_msg).hint =
                    getString(R.string.chat_message_free_remain_time, "$remainTime")
                currentIndex = Integer.parseInt(remainTime)
            }

            Integer.parseInt(remainTime) < 0 -> {
                findViewById<EditText>(R.id.edit_fake).visibility = View.VISIBLE
                findViewById<EditText>(R.id.edit_fake).hint = "Say something"

                //聊天剩余次数
                findViewById<EditText>(R.id.input_msg).hint = ""
                currentIndex = -1
            }

            Integer.parseInt(remainTime) == 0 -> {
                findViewById<EditText>(R.id.edit_fake).visibility = View.VISIBLE
                findViewById<EditText>(R.id.edit_fake).hint = "Say something"

                //聊天剩余次数
                findViewById<EditText>(R.id.input_msg).hint = ""
                currentIndex = -1
            }
        }
    }

    fun setPopupWindow(popWindow: PopupWindow?) {
        popupWindow = popWindow
    }

    fun sendGift(giftModel: GiftModel) {
        val remainExp = CommonConfig.getInstance().quotaUsed
        val giftValue = giftModel.coins
        var isSucess = ""
        if (remainExp < giftValue) {
            onLoadFinished("coinsBuyGift", 1, true, false, false)

            isSucess = "fail"

        } else {
            presenter.onGiftSent(girl?.authorId!!, callMode ?: "", giftModel)
            isSucess = "sucess"
        }
        val jsonObject1 = JSONObject()
        try {
            jsonObject1.put(LogKeys.clickName, giftModel.name)
            jsonObject1.put(LogKeys.clickElement, "CARD")
            jsonObject1.put(LogKeys.clickAction, "OPEN")
            jsonObject1.put(LogKeys.authorIdStr, girl?.authorId)
            jsonObject1.put("page_url", "live_chat")
            jsonObject1.put("library", isSucess)
            EventLogger.instance.trackClick(jsonObject1)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    fun setLiveType(liveType: String) {
        currentAuthorId = liveType
    }

    fun setPendingRunnable(runnable: Runnable?) {
        pendingRunnable = runnable
    }

    fun setCallerId(callerId: String) {
        roomId2 = callerId
    }

    fun confirmHangUp() {
        if (isWithinBanHungUp()) {
            showExitDialog(
                videoCallBean?.banHungUpDesc.toString(),
                exitAction = { hangUp() },
                continueAction = { /* 不执行任何操作 */ },
                true,
                false
            )
        } else if ("payZego" == callType) {
            showExitDialog(
                "Are you sure to stop call now?",
                exitAction = { hangUp() },
                continueAction = { /* 不执行任何操作 */ },
                false,
                true
            )
        } else {
            hangUp()
        }
    }

    fun setElapsedSeconds(elapsedSeconds: Long) {
        this.elapsedSeconds = elapsedSeconds
    }

    fun setMute(mute: Boolean) {}

    fun setSpeakerOn(speakerOn: Boolean) {}

    fun setAutoAccept(autoAccept: Boolean) {}

    fun setFromPush(fromPush: Boolean) {}

    fun setIsMatch(isMatch: Boolean) {}

    fun setFrontCamera(frontCamera: Boolean) {}

    fun setExitDecreasePopupRootView(view: View?) {}

    // ---- Members the call screen calls and no piece declared ----

    private var talkingFlag = false
    private var isPausedState = false
    private var girlInfoShown = false
    private var isRated = false

    fun getLogTag(): String = logTag

    private val viewCache = HashMap<Int, View>()

    /** findViewById, remembered per id (the call layout holds every id it is asked for). */
    private fun findCachedView(id: Int): View = viewCache.getOrPut(id) { findViewById(id) }

    fun getRoomId(): String = roomId

    /** The chat id the intent gave (the girl's udid), "" when none. */
    fun getChatId(): String? = intent.getStringExtra(CHAT_ID) ?: girl?.udid

    fun isConnected(): Boolean = isConnected

    fun isPlaying(): Boolean = isPlaying

    fun setTalkingFlag(flag: Boolean) {
        talkingFlag = flag
    }

    fun hasChatStarted(): Boolean = talkingFlag

    fun setPaused(paused: Boolean) {
        isPausedState = paused
    }

    fun setGirlInfoShown(shown: Boolean) {
        girlInfoShown = shown
    }

    fun setRated(rated: Boolean) {
        isRated = rated
    }

    /** Reads the intent and makes the engine with its event handler. */
    private fun setupCallState() {
        parseIntent()
        initZegoEngine()
    }

    private fun setupListeners() {
        setupGameViews()
    }

    /** The ring while the call connects, and the connect deadline. */
    private fun startCallFlow() {
        ThreadUtils.postDelayed(ClearCacheRunnable, 1000L)
        logInviteStart()
    }

    /** Keeps the server's answer for the call. */
    private fun applyVideoCallBean(bean: VideoCallBean) {
        videoCallBean = bean
        coinsPerMin = if (bean.coinsPerMin > 0) bean.coinsPerMin else coinsPerMin
    }

    /** Name, avatar and price of the girl the server put on the call. */
    private fun updateVideoCallUi() {
        bindGirlInfo()
    }

    /** A call that is already connected (a new girl picked during a call). */
    private fun isCallActive(): Boolean = isCallConnected

    /** Starts what the call type plays: the recorded video of the video types. */
    private fun startVideoCall() {
        when (callType) {
            "payVideo", "freeVideo", "blurVideo", "10s" -> setupVideoPlayer()
        }
    }

    private fun startRealZegoCall() {
        enterZegoRoom()
    }

    private fun preparePayVideo() {
        preloadVideo()
    }

    /** The free seconds of the call, shown while it lasts. */
    private fun startFreeTimer() {
        remainTime = ((videoCallBean?.remainSec ?: 0).takeIf { it > 0 } ?: (videoCallBean?.playSec ?: 0)) * 1000L
    }

    fun startFreeCountdown() {
        freeTimer?.cancel()
        if (remainTime <= 0) return
        freeTimer = object : CountDownTimer(remainTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                remainTime = millisUntilFinished
                findViewById<TextView>(R.id.live_free_time)?.text = "${millisUntilFinished / 1000}s"
            }

            override fun onFinish() {
                remainTime = 0
                onFreeTimeUp()
            }
        }
        freeTimer?.start()
    }

    private fun onFreeTimeUp() {
        freeTimer?.cancel()
        findViewById<View>(R.id.free_tip_layout)?.visibility = View.GONE
    }

    /** The preview of a video call ends: the call screen shows. */
    private fun onPreviewEnd() {
        showConnectedLayout()
    }

    /** The paid part of a connected call: the per-minute charge. */
    private fun startCallTasks() {
        if (!isFreeCall()) startBillingTimer()
    }

    private fun isFreeCall(): Boolean = callType == "freeZego" || callType == "freeVideo" || callType == "subZego"

    private fun isFreeCharge(): Boolean = isFreeCall()

    private fun isChargeable(): Boolean = !isFreeCall()

    private fun isCallPaid(): Boolean = callType == "payZego" || callType == "payVideo"

    private fun getFreeCallSeconds(): Int = videoCallBean?.remainSec ?: 0

    private val requiredCoins: Int
        get() = getCoinsPerMin()

    private fun chargeCall(reason: String) {
        reportLiveChatEvent(reason)
    }

    private fun handleInsufficientCoins() {
        callTimer?.cancel()
        isCoinsPopupShowing = true
    }

    private fun showRechargePopup() {
        showCoinsRunOutPopup()
    }

    private fun stopStreams() {
        releaseLiveView()
        stopCameraPublish()
    }

    private fun resetCallViews() {
        findViewById<ConstraintLayout>(R.id.play_layout)?.visibility = View.GONE
    }

    private fun finishSubCall() {
        leaveRoom("subZego")
        finish()
    }

    private fun finishCallPage() {
        finish()
    }

    private fun hangUpForTimeout() {
        hangUp()
    }

    fun closeGameDialog() {
        findViewById<ConstraintLayout>(R.id.lottery_game_root_cl)?.visibility = View.GONE
    }

    /** Stops the ring and the connect timers. */
    private fun cancelConnecting() {
        cancelConnectTimer()
        connectTimeoutTimer?.cancel()
        SoundPoolManager.getInstance().pause()
    }

    private fun stopConnecting() {
        cancelConnecting()
    }

    private fun closeCall() {
        endCall()
    }

    private fun releaseCall() {
        stopStreams()
        callTimer?.cancel()
        freeTimer?.cancel()
        connectTimeoutTimer?.cancel()
        gameBoxTimer?.cancel()
    }

    private fun clearHandlers() {
        ThreadUtils.removeCallbacks(gameBoxRunnable)
        pendingRunnable?.let { ThreadUtils.removeCallbacks(it) }
    }

    private fun dismissDialogs() {
        dismissPopup()
        busyPopup?.dismiss()
        qmuiPopup?.dismiss()
        loadingDialog?.dismiss()
    }

    /** After a finished call with [next]: the call screen for her. */
    private fun forwardTo(next: Girl) {
        val intent = Intent(this, PlayVideoNewActivity::class.java)
        intent.putExtra(ARG_EXTRA_DATA, next)
        intent.putExtra(AUTHOR_UDID, next.udid ?: next.authorId)
        intent.putExtra(AUTHOR_TYPE, next.type ?: "mock")
        startActivity(intent)
    }

    fun updateCallStatus() {
        CommonConfig.getInstance().isConnected = true
    }

    fun showInputDialog() {
        findViewById<EditText>(R.id.input_msg)?.requestFocus()
    }

    private fun onVideoCallError() {
        showCallCancelledPopup()
    }

    private fun leaveRoom() {
        leaveRoom("exit")
    }

    private fun resetCallState() {
        isCallConnected = false
        callSeconds = 0
        callTimer?.cancel()
    }

    private fun refreshChatState() {
        resetCallState()
    }

    private var cameraHidden = false
    private var isBuying = false
    private var pendingConnect = false
    private var fakeCheckDone = false

    private fun onVideoStateChanged(on: Boolean) {
        isRemoteVideoOn = on
    }

    private fun onAudioStateChanged(on: Boolean) {
        isSpeakerOn = on
    }

    private fun onMicStateChanged(on: Boolean) {
        isMicOn = on
    }

    private fun onSpeakerStateChanged(on: Boolean) {
        isSpeakerOn = on
    }

    private fun onCameraStateChanged(on: Boolean) {
        isCameraOn = on
    }

    private fun setCameraHidden(hidden: Boolean) {
        cameraHidden = hidden
    }

    private fun setBuying(buying: Boolean) {
        isBuying = buying
    }

    private fun setPendingConnect(pending: Boolean) {
        pendingConnect = pending
    }

    private fun setFakeCheckDone(done: Boolean) {
        fakeCheckDone = done
    }

    private fun setChatIndex(chatId: Int) {
        presenter.setChatId(chatId.toString())
    }

    private fun setGender(value: String) {
        gender = value
    }

    private fun refreshGirlInfo(activity: PlayVideoNewActivity) {
        activity.bindGirlInfo()
    }

    /** The follow button as the girl's liked flag says. */
    private fun refreshGirlState(activity: PlayVideoNewActivity) {
        if (activity.girl?.liked == true) activity.showFollowedState() else activity.showFollowButton()
    }

    private fun onPopShow() {
        isDialogShown = true
    }

    private fun onPopDismiss() {
        isDialogShown = false
    }

    /** After the pay guide the call offer shows. */
    private fun onPayGuideFinished() {
        showCallPopup()
    }

    private fun isCallFinished(): Boolean = isEnded

    private fun onNetworkStateChanged(connected: Boolean) {
        CommonConfig.getInstance().isConnected = connected
    }

    /** She answered: the invite step ends. */
    private fun runStepG3() {
        logInviteEnd()
    }

    /** The lottery wheel of the new call. */
    private fun loadNewUrl() {
        gameHelper?.refresh()
    }

    private fun getRoomIdStr(): String = roomId2 ?: ""

    private fun getCallerId(): String = roomId2 ?: ""

    private fun isVideoCallReady(): Boolean = isFreeCall()

    /** Publishing failed: the call cannot go on. */
    private fun callR4() {
        showCallCancelledPopup()
    }

    private fun onVideoUnavailable() {
        showCallCancelledPopup()
    }

    /** The read-only input: chatting needs coins. */
    private fun onFakeEditClick() {
        showNoCoinPopu(authorId, girl?.udid, coinsPerMin)
    }

    private var userJoined = false
    private var callerHungUp = false
    private var userInteracted = false

    private fun setUserJoined(joined: Boolean) {
        userJoined = joined
    }

    private fun setCallerHungUp(value: Boolean) {
        callerHungUp = value
    }

    private fun setUserInteracted(value: Boolean) {
        userInteracted = value
    }

    /** Mutes or unmutes the user's microphone. */
    private fun setMuted(muted: Boolean) {
        isMicOn = !muted
        zegoEngine?.muteMicrophone(muted)
    }

    private fun dismissCoinsPopup() {
        coinsPopup?.dismiss()
        isCoinsPopupShowing = false
    }

    private var publishPaused = false

    /** Pauses or resumes sending the user's camera. */
    private fun setPublishPaused(paused: Boolean) {
        publishPaused = paused
        zegoEngine?.mutePublishStreamVideo(paused)
    }

    /** A blurred video's dismissed buy popup ends the call unless the user is buying. */
    private fun shouldFinishOnDismiss(): Boolean = !isBuying

    /** Full screen while the image popup shows. */
    private fun setWindow() {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    private fun resetWindow() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /** Another girl for the user: the call is asked for again and the server picks who answers. */
    private fun startVideoMatch(auto: Boolean) {
        currentGirlId = null
        requestVideoCall(girl?.authorId ?: authorId)
    }

    /** The gift panel's coin count follows the balance. */
    private fun refreshGiftPanel() {
        hintView?.text = CommonConfig.getInstance().quotaUsed.toString()
    }
}
