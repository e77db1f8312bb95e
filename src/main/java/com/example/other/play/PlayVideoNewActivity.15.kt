package com.example.other.play

import android.app.Dialog
import android.os.CountDownTimer
import android.view.TextureView
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.example.cache.NoLoadWithDoubleUrlVideo
import com.example.config.App2
import com.example.config.CommonConfig
import com.example.config.ThreadUtils
import com.example.config.ToastUtil
import com.example.config.base.BasePayActivity
import com.example.config.base.SoundPoolManager
import com.example.config.follow.FollowModel
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.LogKeys
import com.example.config.model.CommandModel
import com.example.config.model.Girl
import com.example.config.model.VideoCallBean
import com.example.config.model.gift.GiftModel
import com.example.config.view.BottomPopup
import com.example.config.view.keyboard.AnimationStateListener
import com.example.config.view.keyboard.KeyboardHelper
import com.example.other.R
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.zyyoona7.popup.b
import me.jessyan.autosize.utils.AutoSizeUtils
import org.json.JSONException
import org.json.JSONObject

class PlayVideoNewActivity : BasePayActivity(), ChatView, AnimationStateListener {
    private var popupWindow: PopupWindow? = null
    private var pendingRunnable: Runnable? = null
    private var callStartTime = 0L
    private var elapsedSeconds = 0L
    private var autoHangUpTimer: CountDownTimer? = null
    private var callConnected = false
    private var tipPopup: BottomPopup? = null
    private var keyboardOffset = 0
    private var lastTimestamp = 0L
    private var isFreeMatch = false
    private var loadingDialog: Dialog? = null
    private var callSeconds = 0
    private var callTimer: CountDownTimer? = null

    override lateinit var playPresenter: PlayView
    private var chatEnded = false
    private var girl: Girl? = null
    private var listener: KeyboardHelper? = null
    private var videoCallBean: VideoCallBean? = null
    private var popupWindow2: b? = null
    private var chatAvailable = false
    private var isCameraOn = false
    private var isReconnecting = false
    private val logTag: String = PlayVideoNewActivity::class.java.simpleName
    private var currentIndex = -1
    /**
     * Reading any of these lateinit fields before assignment throws
     * UninitializedPropertyAccessException. onStop and hangUp both read callLibrary.
     */
    private lateinit var currentAuthorId: String
    private lateinit var callLibrary: String
    private var chatRoundLimit = 0
    private var callMode: String? = null
    private lateinit var authorId: String
    private lateinit var streamId: String
    private lateinit var roomId2: String
    private lateinit var streamIdOther: String

    override fun onStop() {
        CommonConfig.getInstance().setCurrentCallAuthorId("")
        CommonConfig.getInstance().setCanShowCallPop(true)
        if (callMode == "chatGirl") {
            // Reports only when callSeconds is within 1..chatRoundLimit and the chat has not
            // ended. Zeroing callSeconds first makes a later onStop or hangUp fail the 1 <=
            // callSeconds check, so the "user" event is sent at most once.
            if (1 <= callSeconds && chatRoundLimit >= callSeconds && !chatEnded) {
                callSeconds = 0
                reportLiveChatEvent("user")
            }
        }
        // Polling stops and the view detaches before super.onStop, which runs last.
        playPresenter.stopPolling()
        playPresenter.detachView()
        // The engine is told the app went to background only when the app is no longer in
        // foreground and the library is a Zego one.
        if (!App2.AppContext.isForeground()) {
            when (callLibrary) {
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


        // The keyboard listener starts on each focus gain. Losing focus does not stop it.
        if (hasFocus) {
            listener?.start()
        }
    }

    @Subscribe(tags = [Tag("SPECIAL_UPDATE")], thread = EventThread.MAIN_THREAD)
    fun openBuyCountDown(action: String) {
        // Bus events are ignored unless the call screen is visible.
        if (isCallVisible()) {
            showBuyCountDown()
        }
    }

    @Subscribe(tags = [Tag("COIN_OUT_POP")], thread = EventThread.MAIN_THREAD)
    fun openCoinFinishPop(action: String) {
        if (isCallVisible()) {
            showCoinFinishPop()
        }
    }

    fun hideLiveBlur() {
        // Clearing callConnected here makes a later hangUp for freeZego, subZego or freeVideo take
        // the blur path.
        callConnected = false
        findViewById<ConstraintLayout>(R.id.live_blur_layout).visibility =
            View.GONE
    }

    fun setExitTip(exitTip: String) {
        streamIdOther = exitTip
    }

    /**
     * Any exception from dismiss is printed and swallowed so teardown continues.
     */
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

            // The auto hang-up countdown is paused while typing. On hide it is restarted only if
            // the keyboard has been shown at least once, since isCameraOn is set there.
            autoHangUpTimer?.cancel()
            findViewById<EditText>(R.id.edit_fake)?.visibility = View.GONE
            val chatIds = CommonConfig.getInstance().getChatIds()

            if (chatIds == null || chatIds.isEmpty()) {
                findViewById<LinearLayout>(R.id.msg_tip).visibility = View.GONE

            } else {
                findViewById<LinearLayout>(R.id.msg_tip).visibility = View.VISIBLE

            }

            if (CommonConfig.getInstance().getChatEnableModes() != null) {
                val chatModes =
                    CommonConfig.getInstance().getChatEnableModes()!!
                // A null callMode is matched as "", so chat stays hidden unless "" is an enabled
                // mode.
                if (chatModes.contains(callMode ?: "")) {
                    findViewById<ConstraintLayout>(R.id.chat_layout).visibility = View.VISIBLE
                } else {
                    findViewById<ConstraintLayout>(R.id.chat_layout).visibility = View.GONE
                }
            } else {
                findViewById<ConstraintLayout>(R.id.chat_layout).visibility = View.GONE
            }

            // Duration 0 makes the views jump with the keyboard at once. The reset on hide uses
            // the default animation duration instead.
            findViewById<ConstraintLayout>(R.id.chat_layout).animate().translationY(-(keyboardHeight + keyboardOffset).toFloat())
                .setDuration(0)
                .start()
            findViewById<LinearLayout>(R.id.msg_tip).animate().translationY(-(keyboardHeight + keyboardOffset).toFloat())
                .setDuration(0)
                .start()

            findViewById<RecyclerView>(R.id.chat_tip_recycler_view).animate()
                .translationY(-(keyboardHeight + keyboardOffset).toFloat()).setDuration(0)
                .start()

            // The chat list sits an extra 70dp above the input row.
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
            jsonObject1.put(LogKeys.elementType, "BUTTON")
            jsonObject1.put(LogKeys.elementName, "hang_up")
            jsonObject1.put(LogKeys.action, "HANG_UP")
            jsonObject1.put("library", callLibrary)
            jsonObject1.put("author_id_str", authorId)
            // if_charge is 0 when isChargeable() is true and 1 otherwise.
            jsonObject1.put("if_charge", if (isChargeable()) 0 else 1)
            jsonObject1.put("page_url", "live_chat")
            EventLogger.instance.trackClick(jsonObject1)

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The timer is cancelled and the counter zeroed before reporting, so the same range check
        // in onStop cannot send a second "user" event.
        if (1 <= callSeconds && chatRoundLimit >= callSeconds) {
            callTimer?.cancel()
            callSeconds = 0
            reportLiveChatEvent("user")
        }
        // Both end events are logged if the player and the camera view are both visible.
        if (findViewById<NoLoadWithDoubleUrlVideo>(R.id.player)?.visibility == View.VISIBLE) {
            logCallEndWithDuration()
        }
        if (findViewById<TextureView>(R.id.live_stream_camera)?.visibility == View.VISIBLE) {
            logCallEnd()
        }
        findViewById<NoLoadWithDoubleUrlVideo>(R.id.player)?.onVideoPause()
        when (callLibrary) {
            "freeZego" -> {
                // Before the call connects, hanging up only shows the blur view. The room is not
                // left and the activity stays open.
                if (!callConnected) {
                    showBlurView()
                    return
                }

                // freeZego leaves the room with reason "7" but does not finish. The rating dialog
                // stays on screen.
                showRatingDialog(authorId, true)
                reportCallDuration2()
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
                // reportCallDuration2 runs at once. Closing the call, leaving the room and
                // onCallEnded follow about 1 s later, in that order.
                ThreadUtils.postDelayed(Runnable {
                    closeCall()
                    leaveRoom("5")
                    onCallEnded()
                }, 1000L)
                reportCallDuration2()
            }
        }
    }

    fun onCallEnded() {
        // For chatGirl with chat still available, the free-finish popup replaces both finishing
        // and rating.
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
                // Rating uses the girl's author id when present and falls back to authorId.
                showRatingDialog(girl?.authorId ?: authorId, false)

            }
        }
    }


    fun setWaitingForConnect(b: Boolean) {
        isReconnecting = b
    }

    @Subscribe(tags = [Tag("FOLLOW_EVENT")], thread = EventThread.MAIN_THREAD)
    fun showFollowState(followModel: FollowModel) {
        ToastUtil.showShort(followModel.getFollowMessage())
        val followState = followModel.getFollowState()
        if (followState) {
            // 关注成功
            onFollowed()

        } else if (!followState) {
            // 取消关注成功
            onUnfollowed()

        }
    }

    fun checkConnectLayout() {

        // Only the four Zego libraries continue. Every other library returns with no effect.
        when (callLibrary) {
            "subZego", "freeZego", "realZego", "payZego" -> {
            }
            else -> return
        }
        // A visible connect layout means the call never connected. The error path plays the
        // hang-up sound and leaves with reason "connecting_visible" instead of ending the call.
        if (findViewById<ConstraintLayout>(R.id.connect_layout).visibility == View.VISIBLE) {
            SoundPoolManager.getInstance().playHungUpSound()
            showPlayErrorPopup()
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
                    // Acts only on events whose non-empty callId equals the current pay id. The
                    // toast is optional and the game opens either way.
                    if (tryStartSpinEvent.data.callId == CommonConfig.getInstance().getPayId()) {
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
        // Counts may only go down. An update larger than the count on screen is dropped unless
        // nothing is shown (-1). With 3 shown, "5" is ignored and "2" is applied. A non-numeric
        // string throws NumberFormatException.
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

            // Both a negative count and zero reset currentIndex to -1, so the next positive count
            // is accepted whatever its size.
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
        val remainExp = CommonConfig.getInstance().getUserCoins()
        val giftValue = giftModel.coins
        var isSucess = ""
        // Coins equal to the gift value are enough. With fewer coins, the purchase flow opens and
        // no gift is sent.
        if (remainExp < giftValue) {
            onLoadFinished("coinsBuyGift", 1, true, false, false)

            isSucess = "fail"

        } else {
            // Throws NullPointerException if girl or its authorId is null.
            playPresenter.onGiftSent(girl?.authorId!!, callMode, giftModel)
            isSucess = "sucess"
        }
        val jsonObject1 = JSONObject()
        try {
            jsonObject1.put(LogKeys.elementName, giftModel.name)
            jsonObject1.put(LogKeys.elementType, "CARD")
            jsonObject1.put(LogKeys.action, "OPEN")
            jsonObject1.put(LogKeys.authorId, girl?.authorId)
            jsonObject1.put("page_url", "live_chat")
            // The "library" field carries the outcome string, "fail" or "sucess", as spelled.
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

    fun setCallerId(s1: String) {
        roomId2 = s1
    }

    fun confirmHangUp() {
        // The ban-window check comes first, so payZego calls inside the ban window get the ban
        // dialog, not the plain confirmation. Only non-payZego calls outside the ban window hang
        // up without a dialog.
        if (isWithinBanHungUp()) {
            showExitDialog(
                videoCallBean?.banHungUpDesc.toString(),
                exitAction = { hangUp() },
                continueAction = { /* 不执行任何操作 */ },
                true,
                false
            )
        } else if ("payZego" == callLibrary) {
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

    /**
     * Reading any of these lateinit keys before assignment throws
     * UninitializedPropertyAccessException.
     */
    companion object {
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
}
