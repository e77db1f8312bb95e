package com.example.other.play

import android.animation.Animator
import android.view.Gravity
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.example.cache.IconUrlCache
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.Logger
import com.example.config.ThreadUtils
import com.example.config.ToastUtil
import com.example.config.ViewUtils
import com.example.config.ZegoEngineHolder
import com.example.config.base.BasePayActivity
import com.example.config.config.CallStateKeys
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.LogKeys
import com.example.config.log.umeng.log.PageLogger
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.config.view.BottomPopup
import com.example.config.view.panel.PanelListener
import com.example.other.R
import com.example.other.game.GameHelper
import com.example.other.popup.CoinsPopupHelper
import com.example.other.stream.StreamInfo
import com.hwangjr.rxbus.RxBus
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.constants.ZegoViewMode
import im.zego.zegoexpress.entity.ZegoCanvas
import org.json.JSONException
import org.json.JSONObject

class PlayVideoNewActivity : BasePayActivity(), ChatView, PanelListener {

    companion object {
        private var lastTimestamp = 0L
    }

    private var isCameraEnabled: Boolean = false
    private var zegoEngine: ZegoExpressEngine?=null
    private var chatDao: GameHelper? = null
    private var callDuration = 0L
    private var callConnected = false
    lateinit var presenter: PlayView
    private var isGiftShown = false
    private var coinsPopup: BottomPopup? = null
    private var girl: Girl? = null
    private var videoCallBean: VideoCallBean? = null
    private var isCoinsPopupShowing = false
    private var popupWindow2: com.zyyoona7.popup.b? = null
    private var busyPopup: com.qmuiteam.qmui.widget.popup.b? = null
    private val logTag3 = ""
    private var followModule: FollowModule? = null
    private var isCaller = false
    private var currentAuthorId: String? = null
    private var chatManager: StreamInfo? = null
    private var lastCallTime: Long = 0
    private var callLibrary: String? = null
    private var isFreeMatch = false
    private var consumeTime: Long = 0
    private var callSeconds: Int = 0
    private var coinsPerMin: Int = 0
    private var chatRoundLimit: Int = 0
    private var pageName: String? = null
    private var callMode: String? = null
    private var avatarUrl: String? = null
    private var authorId: String? = null
    private var sourceChannel: String? = null
    private var roomId2: String? = null
    private var streamIdOther: String? = null

    /**
     * 显示购买金币对话框
     */
    fun showBuyCoinsDialog(coins: Int, coinBalance: Int, buyReason: String) {
        // A popup shown on a finishing activity has no window to attach to, so nothing is built.
        if (isFinishing) return

        val dialogCallBack = object : ViewUtils.ClickCallBack {
            override fun enoughClick(which: Int) {
                when (which) {
                    // Choices 0 and 2 close the call screen. Any other choice leaves it open.
                    0 -> finish()
                    2 -> finish()
                }
            }
        }

        val onDismiss = object : ViewUtils.PopDismissListener {
            override fun onDismiss() {
                dismissCoinsPopup()
                // Runs after the coins popup is dismissed. While the call is playing the unlock
                // type is stored with getCountB(), otherwise with getCountA(). With no girl the
                // key passed is the string "null", since toString() on a null value gives that.
                ThreadUtils.post {
                    if (isPlaying()) {
                        CommonConfig.getInstance().updateUnlockType(getGirl()?.authorId.toString(), getCountB())
                    } else {
                        CommonConfig.getInstance().updateUnlockType(getGirl()?.authorId.toString(), getCountA())
                    }
                }
            }
        }
        val buyCallBack = object : BillingRepository.BuyCallBack {
            override fun buySuccess(buyProductType: Int) {
                // Every successful purchase mutes. Only product type 0 also posts CHARGE_VIP, with
                // an empty payload.
                setMuted(true)
                if (buyProductType == 0) {
                    RxBus.get().post("CHARGE_VIP", "")
                }
            }

            override fun buyFailed(reason: String) {
            }
        }
        // With 60 coins per minute this reads "Video Call (60 coins/min)".
        val buyLabel = "Video Call (${getCoinsPerMinute()} coins/min)"
        coinsPopup = ViewUtils.createCoinBuyDialog(
            context = this,
            my_logTag = pageName,
            coins = coins,
            coinBalance = coinBalance,
            buyType = "coinsPerVideoCall",
            callBack = dialogCallBack,
            onDismiss = onDismiss,
            buyCallBack = buyCallBack,
            btnStr = buyLabel,
            notEnoughStr = "",
            notEnoughBtStr = "",
            buyReason = buyReason,
            authorId = girl?.authorId ?: "",
            avatarUrl = IconUrlCache.getInstance()
                .resolveIconUrl(girl?.authorId ?: girl?.udid ?: "0", girl?.avatarList?.firstOrNull()?.url ?: ""),
            checkBoxStr = "Hide my camera",
            buyLabelStr = "Buy more coins or vip to video call with her~",
            customCoinsNeedForOne = coinsPerMin
        )
        // The loading dialog is closed first so it does not sit on top of the popup.
        dismissLoadingDialog()
        // 显示弹窗
        try {
            if (supportFragmentManager != null) {
                // Checked again here because the activity can start finishing between building the
                // popup and showing it.
                if (isFinishing || isDestroyed) {
                    return
                }
                //错开显示时间
                if (callConnected) {
                    ThreadUtils.postDelayed({
                        // This runs 300 ms later, when the activity may already be gone, so any
                        // failure while showing is caught and only printed.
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
        // Without a girl there is nothing to show, so no popup is built.
        if (isFinishing || isDestroyed || girl == null) {
            return
        }
        coinsPopup = ViewUtils.createCoinBuyDialog(
            context = this,
            my_logTag = "view_play",
            coins = coins,
            coinBalance = coinBalance,
            buyType = buyType,
            callBack = param,
            onDismiss = object : ViewUtils.PopDismissListener {
                override fun onDismiss() {
                    dismissCoinsPopup()
                    // The activity closes only for a blurVideo call and only when
                    // shouldFinishOnDismiss() agrees. Other dismissals keep the call screen.
                    if (getVideoCallBean()?.videoCallType == "blurVideo" && shouldFinishOnDismiss()) {
                        finish()
                    }
                }
            },
            buyCallBack = param1,
            btnStr = btnStr,
            notEnoughStr = notEnoughStr,
            notEnoughBtStr = notEnoughBtStr,
            buyReason = buyReason,
            authorId = author_id,
            avatarUrl = girlIconUrl,
            checkBoxStr = checkBoxStr,
            buyLabelStr = buyLabelStr,
            customCoinsNeedForOne = coinsPerMin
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

    fun getFreeSeconds(): Int {
        return callSeconds
    }

    fun showCoinsRunOutPopup() {
        val popupView = LayoutInflater.from(this)
            .inflate(R.layout.popu_coins_run_out, null)
        val popup = ViewUtils.showCoinsRunOutPopup(
            this, popupView, object : ViewUtils.PurchaseCallback {
                override fun onSuccess() {

                }

                override fun dismiss() {
                    // Closing the coins-run-out popup resumes publishing, whether or not anything
                    // was bought.
                    setPublishPaused(false)
                }

                override fun buyFailed(reason: String) {
                }
            },
            -1, authorId, "video_chat", "coins_run_out"
        )

        popupView.findViewById<ImageView?>(R.id.icon)?.let {
            loadAvatar(it)
        }
        // Set before the popup is anchored, so the flag is true even if showing fails.
        isCoinsPopupShowing = true
        popup?.U(findCachedView(R.id.icon))
    }

    fun getCoinBalance(): Int {
        return chatRoundLimit
    }

    /**
     * 初始化首次接通状态
     */
    fun showConnectingState() {
        findCachedView(R.id.connect_layout)?.visibility = View.VISIBLE
        findCachedView(R.id.play_layout)?.visibility = View.GONE
        (findCachedView(R.id.live_loading2_animation) as LottieAnimationView?)?.y()

        findCachedView(R.id.connect_layout)?.visibility = View.VISIBLE
        // The cache clear runs 1 s after the connecting layout appears.
        ThreadUtils.postDelayed(ClearCacheRunnable, 1000L)
        findCachedView(R.id.free_tip_layout)?.visibility = View.GONE
        currentAuthorId = CallStateKeys.getConnecting()
        // Holds the wall-clock start in ms, not a duration, until the call time is computed from
        // it.
        callDuration = System.currentTimeMillis()

    }

    override fun onGiftPrompt(giftAction: String?, info: Int?) {
        presenter.updateUserState(giftAction, info)
    }

    fun getVideoCallBean(): VideoCallBean? {
        return videoCallBean
    }

    /**
     * 开启本地摄像头
     */
    fun setupLocalCamera() {
        // With the camera off no local preview starts, and the live_user_camera view stays empty.
        if (isCameraEnabled) {
            val previewCanvas = ZegoCanvas(findCachedView(R.id.live_user_camera))
            previewCanvas.viewMode = ZegoViewMode.ASPECT_FILL
            ZegoEngineHolder.startPreview(previewCanvas)
        }
    }


    fun onStopConnectingClick() {
        val action1: () -> Unit = {

            val properties = JSONObject()
            try {
                properties.put(LogKeys.getClickName(), "cancel")
                properties.put(LogKeys.getClickElement(), "BUTTON")
                properties.put(LogKeys.getClickAction(), "CLOSE")
                properties.put("page_url", "connecting")
                properties.put("source_channel", getRoomId())
                properties.put("author_id_str", getAuthorId())
                properties.put("task_name", "stop_connecting_pop")
                PageLogger.getInstance().trackClick(properties)
            } catch (e: JSONException) {
                e.printStackTrace()
            }


            reportCallDuration2()
            cancelConnecting()
            leaveRoom("exit")

            finish()
        }
        // Choosing to keep waiting only logs the click. The connect goes on.
        val action2: () -> Unit = {

            val properties = JSONObject()
            try {
                properties.put(LogKeys.getClickName(), "ok")
                properties.put(LogKeys.getClickElement(), "BUTTON")
                properties.put(LogKeys.getClickAction(), "CLOSE")
                properties.put("page_url", "connecting")
                properties.put("source_channel", getRoomId())
                properties.put("author_id_str", getAuthorId())
                properties.put("task_name", "stop_connecting_pop")
                PageLogger.getInstance().trackClick(properties)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        showExitDialog(
            tipText = "Are you sure stop to connecting？",
            exitAction = action1,
            continueAction = action2, isFriend = false, isShowCancelBtn = true
        )
        // Logged as soon as the dialog is shown, whatever the user picks afterwards.
        val sensorsJson = JSONObject()
        try {
            sensorsJson.put("page_url", "connecting")
            sensorsJson.put("source_channel", sourceChannel)
            sensorsJson.put("author_id_str", authorId)
            PageLogger.getInstance().trackTask(
                SensorsLogConst.Tasks.STOP_CONNECTING_POP,
                sensorsJson
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun buyAndFinish(myBuyType: String, type: Int, isFromPlay: Boolean, isRun: Boolean) {
        // Same as onLoadFinished, with the final flag always true.
        onLoadFinished(myBuyType, type, isFromPlay, isRun, true)
    }

    fun getFollowModule(): FollowModule? {
        return followModule
    }

    /**
     * 拉流播放
     */
    fun playRemoteStream(streamId: String) {
        Logger.log(logTag3, "pull StreamId:$streamId")
        val remoteCanvas = ZegoCanvas(findCachedView(R.id.live_stream_camera) as TextureView?)
        remoteCanvas.viewMode = ZegoViewMode.ASPECT_FILL
        // All three calls do nothing when zegoEngine is null. The PULL_STREAM event is still
        // logged.
        zegoEngine?.startPlayingStream(streamId, remoteCanvas, null)
        // Speaker and microphone are both unmuted once the remote stream starts playing.
        zegoEngine?.muteSpeaker(false)
        zegoEngine?.muteMicrophone(false)

        val properties = JSONObject()
        try {
            properties.put("task_action", "PULL_STREAM")
            properties.put("roomid", roomId2)
            // 0 for a free call, 1 for a charged one.
            properties.put("if_charge", if (isFreeCharge()) 0 else 1)
            properties.put("streamid_other", streamIdOther)
            properties.put("streamid", streamId)
            properties.put("source_channel", sourceChannel)
            properties.put("library", callLibrary)
            properties.put("author_id_str", authorId)
            // Sent under the caller key, but the value is the bean's freeMatch flag, false when
            // there is no bean.
            properties.put(
                LogKeys.getCaller(),
                videoCallBean?.freeMatch ?: false
            )
            PageLogger.getInstance().trackTask(SensorsLogConst.Tasks.ZEGO, properties)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 播放扣费动画
     */
    fun showConsumeAnimation() {
        (findCachedView(R.id.consume_price) as TextView?)?.text = " -${getCoinsPerMinute()} "
        // Made visible first, because a GONE view would not show the fade.
        findCachedView(R.id.consume_animate_layout)?.visibility = View.VISIBLE
        // Fades to full opacity over 2000 ms. The end callback below hides it again.
        findCachedView(R.id.consume_animate_layout)?.animate()?.alpha(1.0f)?.setDuration(2000L)
            ?.setListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animatorSet: Animator) {
                    Logger.log(getChannelName(), "onAnimationCancel: ")
                }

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

                override fun onAnimationEnd(animatorSet: Animator) {

                    // Hiding is posted so it happens after the animator has finished its current
                    // frame. Alpha goes back to 0.01f so the next run fades in to 1.0 again.
                    findCachedView(R.id.consume_animate_layout)?.post {
                        findCachedView(R.id.consume_animate_layout)?.visibility = View.GONE
                        findCachedView(R.id.consume_animate_layout)?.alpha = 0.01f
                    }

                    Logger.log(getChannelName(), "onAnimationEnd: ")
                }
            })?.start()
    }

    fun getPopupWindow(): com.zyyoona7.popup.b? {
        return this.popupWindow2
    }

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
            properties.put("library", callLibrary)
            properties.put("if_charge", if (isFreeCharge()) 0 else 1)
            properties.put("source_channel", sourceChannel)
            properties.put("streamid", streamId)
            properties.put("streamid_other", streamIdOther)
            properties.put("author_id_str", authorId)
            properties.put(
                LogKeys.getCaller(),
                videoCallBean?.freeMatch ?: false
            )
            PageLogger.getInstance().trackTask(SensorsLogConst.Tasks.ZEGO, properties)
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
        busyPopup = CoinsPopupHelper.showExitPopup(
            this,
            tipText,
            exitAction,
            continueAction,
            isFriend,
            isShowCancelBtn
        )
        try {
            // The popup is anchored on the cancel button. Any failure while showing is dropped,
            // and busyPopup still holds the popup.
            busyPopup?.U(findCachedView((R.id.cancel_connecting)))
        } catch (e: Throwable) {
        }
    }

    fun getPlayRepo(): GameHelper? {
        return chatDao
    }

    fun getAvatarUrl(): String? {
        return avatarUrl
    }

    fun setSessionType(v: String) {
        callMode = v
    }
}
