package com.example.other.play

import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.view.Gravity
import android.view.TextureView
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.request.RequestListener
import com.example.cache.NoLoadWithDoubleUrlVideo
import com.example.config.App2
import com.example.config.CommonConfig
import com.example.config.DeviceId
import com.example.config.Logger
import com.example.config.setSingleClickListener
import com.example.config.ThreadUtils
import com.example.config.ToastUtil
import com.example.config.ZegoEngineHolder
import com.example.config.ApiService
import com.example.config.base.BasePayActivity
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.LogKeys
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.model.ChatItem
import com.example.config.model.VideoCallBean
import com.example.config.view.BottomPopup
import com.example.config.view.RoundTextureView
import com.example.config.view.listener.AnimationStateListener
import com.example.other.R
import com.example.other.call.GiftInviteView
import com.example.other.call.StreamInfo
import com.example.other.game.GameHelper
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import im.zego.zegoexpress.entity.ZegoRoomConfig
import im.zego.zegoexpress.entity.ZegoUser
import io.reactivex.schedulers.Schedulers
import me.jessyan.autosize.utils.AutoSizeUtils
import org.json.JSONObject

class PlayVideoNewActivity : BasePayActivity(), ChatView, AnimationStateListener {

    companion object {
        val activityTag = "PlayClosedActivity"
        val maxRetryCount = 3
        val retryIntervalMs = 300

        private var lastTimestamp:Long = 0
        private var callTimeoutMillis = 0L
    }


    lateinit var presenter: PlayView
    private var videoCallBean: VideoCallBean? = null
    private var roomId2: String? = null
    private var authorId: String? = null
    private var sourceChannel: String? = null
    private var streamId: String? = null
    private var streamIdOther: String? = null
    private var callId: String? = null

    private var callLibrary: String = ""
    private var isCameraEnabled = false
    private var chatManager: StreamInfo? = null
    private var partyConnectManager: GiftInviteView? = null

    private var chatDao: GameHelper? = null //摇号
    private var isCallConnected2 = false



    private var isPlaying = false

    private var isCaller = false

    private val logTag3 = ""



    private var popupWindow2: com.zyyoona7.popup.b? = null
    private var callStartTime: Long = 0
    private val reportedCallIds = java.util.HashSet<String?>()

    private var delayedRunnable: Runnable? = null



    private var callPopup: BottomPopup? = null
    private var busyPopup: com.qmuiteam.qmui.widget.popup.b? = null

    private var countDownTimer: CountDownTimer?=null


    private fun enterZegoRoom() {
        var roomId = videoCallBean?.roomInfo?.roomId
        // Without a room id there is nothing to join, so the user sees the busy popup and no
        // stream is started.
        if (roomId.isNullOrEmpty()) {
            ToastUtil.showIfDebug("no room id")
            showBusyPopup()
            return
        }

        roomId = videoCallBean?.roomInfo?.roomId
        if (roomId != null) {
            // Only these three libraries log in to the Zego room. "subZego" goes on to pull a
            // stream without a login in this method.
            if (callLibrary == "payZego" || callLibrary == "freeZego" || callLibrary == "realZego") {
                val user = ZegoUser(DeviceId.deviceId, DeviceId.deviceId)
                val text = "room id$roomId"
                ToastUtil.showIfDebug(text)

                val config = ZegoRoomConfig()
                config.isUserStatusNotify = true
                Logger.log(
                    logTag3,
                    "loginRoom roomId:" + roomId
                )

                ZegoEngineHolder.loginRoom(roomId, config)

                val obj = JSONObject()
                try {
                    obj.put("task_action", "LOGIN")
                    // The event carries roomId2, which can differ from the roomId used for the
                    // login above.
                    obj.put("roomid", roomId2)
                    obj.put("library", callLibrary)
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
            // The connect timer starts for any library once a room id exists, even when no login
            // was made.
            startConnectTimer()
        }

        when (callLibrary) {
            "freeZego", "payZego"-> {
                if (!streamId.isNullOrEmpty()) {
                    // The local stream is published only when the camera is enabled. Otherwise
                    // this side only pulls the remote stream.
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


                if (!streamIdOther.isNullOrEmpty()) {
                    // callId is set to the remote stream id, overwriting any earlier value.
                    this.callId = streamIdOther
                    streamIdOther?.let { playRemoteStream(it) }
                } else {
                    ToastUtil.showIfDebug("no pull Steam id")
                }
            }


            "subZego" -> {
                if (!streamIdOther.isNullOrEmpty()) {
                    this.callId = streamIdOther
                    streamIdOther?.let { playRemoteStream(it) }
                } else {
                    ToastUtil.showIfDebug("no pull Steam id")
                }
            }
        }
    }

    private fun showLotteryGame() {
        findViewById<ConstraintLayout?>(R.id.lottery_game_root_cl)?.setVisibility(View.VISIBLE)
        chatDao?.show(
            findViewById<CardView>(R.id.lottery_game_fl),
            videoCallBean?.spinOptionList,
            videoCallBean?.girlId,
            videoCallBean?.roomInfo?.callId,
            PrizeResultHandler(this)
        )
    }

    private fun setupPlayers() {
        // The remote view is released before local publishing stops.
        releaseLiveView()
        stopLocalPublish()
    }

    private fun setupVideoPlayer() {
        if (videoCallBean?.video != null) {
            findViewById<FrameLayout?>(R.id.player)?.setVisibility(View.VISIBLE)
            findViewById<TextureView?>(R.id.live_stream_camera)?.setVisibility(View.GONE)
            hideLiveBlur()
            //0. 判断视频也和用户视频切换
            findViewById<RoundTextureView?>(R.id.live_user_camera)?.let {
                // Before the call connects, the local camera preview shows over the video. Once
                // connected it is hidden.
                if (isCallConnected2) {
                    it.setVisibility(View.GONE)
                } else {
                    it.setVisibility(View.VISIBLE)
                }
            }
            setupLocalCamera()


            val builder: GSYVideoOptionBuilder =
                GSYVideoOptionBuilder()
                    .setIsTouchWiget(false)
                    .setUrl(videoCallBean?.video?.playUrlList?.get(0))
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
                    .setVideoAllCallBack(VideoPlayCallback(this))
            builder.build(findViewById<NoLoadWithDoubleUrlVideo>(R.id.player))
            videoCallBean?.video?.coverList?.let {
                findViewById<NoLoadWithDoubleUrlVideo>(R.id.player)
                    .setCoverUrlList(ArrayList(it))
            }
            videoCallBean?.video?.playUrlList?.let {
                findViewById<NoLoadWithDoubleUrlVideo>(R.id.player)
                    .setPlayUrlList(ArrayList(it))
            }
            findViewById<NoLoadWithDoubleUrlVideo>(R.id.player).setVideoId(
                videoCallBean?.video?.id ?: 0L
            )
            findViewById<NoLoadWithDoubleUrlVideo>(R.id.player).startPlay()
        } else {
            // With no video to show, the screen is blurred and buyAndFinish is called.
            onVideoUnavailable()
            showBlurView()
            buyAndFinish("coinsPerVideoCall", 1, true, true)
        }
    }

    private fun reportCallDuration() {
        // 仅在 callStartTime 有效时上报
        if (callStartTime > 0 && !reportedCallIds.contains(this.roomId2)) {
            // Whole seconds, truncated: 65,900 ms elapsed reports 65.
            val durationInSeconds: Int =
                ((System.currentTimeMillis() - callStartTime) / 1000).toInt()
            // 直接发起请求
            ApiService.api.callDuration(callLibrary, authorId, durationInSeconds)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                    EmptyResponseConsumer,
                    EmptyErrorConsumer
                )
            // The room is marked as reported as soon as the request is sent, before any result. A
            // failed request is therefore never retried from here.
            reportedCallIds.add(this.roomId2)
        }
    }

    /**
     * 展示免费挂断相关弹窗
     */
    private fun showFreeFinishPopup() {
        // The popup is built once and cached. Later calls only show it again.
        if (popupWindow2 == null) {
            val bVar = com.zyyoona7.popup.b.b0()
            bVar.R(
                this, R.layout.free_finish_play_pop,
                CommonConfig.instance.getScreenWidth() - AutoSizeUtils.dp2px(App2.AppContext.getContext(), 30f), -2
            )
            bVar.V(false)
            bVar.W(EmptyDismissListenerB)
            bVar.p()
            popupWindow2 = bVar


            val tip = popupWindow2?.z<AppCompatTextView>(R.id.tip)
            val ok = popupWindow2?.z<Button>(R.id.ok)
            val cancel = popupWindow2?.z<Button>(R.id.cancel)
            val close = popupWindow2?.z<ImageView>(R.id.close)
            val title = popupWindow2?.z<AppCompatTextView>(R.id.title)
            title?.visibility = View.VISIBLE

            title?.text = "Free VideoCall Ends"
            tip?.text = "Your free video times has used out. Please recharge for more video call."


            cancel?.visibility = View.VISIBLE
            cancel?.let { cancelBtn ->
                cancelBtn?.setSingleClickListener {
                    // The popup is dismissed before the coin purchase dialog opens, so the two
                    // never show together.
                    getPopupWindow()?.y()
                    showBuyCoinsDialog(1, 0, "free_videoCall_window")
                }
            }

            ok?.text = "OK"
            ok?.setBackgroundResource(R.drawable.gradient_grey)
            ok?.let { okBtn ->
                okBtn?.setSingleClickListener {
                    getPopupWindow()?.y()
                }
            }

            close?.visibility = View.GONE
            close?.let { closeBtn ->
                closeBtn?.setSingleClickListener {
                    getPopupWindow()?.y()
                }
            }
        }

        // Showing a popup on a finishing or destroyed activity has no live window to attach to.
        // The show is also posted so that it runs after the current layout pass.
        if (!isFinishing && !isDestroyed) {
            ThreadUtils.post {
                getPopupWindow()?.Z(
                    findViewById<ImageView?>(R.id.icon),
                    Gravity.CENTER,
                    0,
                    0
                )
            }
        }
    }

    private fun scheduleDelayedTask() {
        val now = System.currentTimeMillis()
        val timeDiff = now - lastTimestamp
        // A gap wider than callTimeoutMillis waits a fixed 5000 ms; otherwise the delay equals the
        // gap itself. With callTimeoutMillis at its default 0, any positive gap gives 5000 ms.
        // With callTimeoutMillis 10000 and a 3000 ms gap, the delay is 3000 ms.
        if (timeDiff>callTimeoutMillis){
            ThreadUtils.postDelayed(this.delayedRunnable, 5000L)
        }else{
            ThreadUtils.postDelayed(this.delayedRunnable, timeDiff)
        }

    }

    private fun createGlideListener(
        message: String,
        imageView: ImageView,
        chatItem: ChatItem
    ): RequestListener<Drawable?> {
        return ImageLoadFallbackListener(message, imageView, chatItem)
    }
}
