package com.example.other.play

import android.app.Dialog
import android.graphics.Color
import android.os.CountDownTimer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.example.other.R
import com.example.cache.UserCache
import com.example.config.App2
import com.example.config.BillingRepository
import com.example.config.CommonConfig
import com.example.config.ImageLoader
import com.example.config.ViewUtils
import com.example.config.Logger
import com.example.config.ThreadUtils
import com.example.config.setSingleClickListener
import com.example.config.base.BasePayActivity
import com.example.config.follow.FollowModule
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.HistoryListModel
import com.example.config.model.VideoCallBean
import com.example.config.model.WhatsAppResponse
import com.example.config.view.BottomPopup
import com.example.config.view.PreviewImageView
import com.example.other.profile.GirlProfile
import com.example.other.profile.ProfileListener
import com.example.other.profile.VideoCallPopup
import com.example.other.i.StreamInfo
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUINormalPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import org.jetbrains.anko.backgroundResource
import ui.notify.NotificationPopup

class PlayVideoNewActivity : BasePayActivity(), PlayView, PreviewImageView.PreviewImageListener {

    companion object {
        /**
         * This lives in the companion object, so it is shared by every instance and outlives a
         * single activity.
         */
        private var lastPlayTime = 0L

    }

    private var girl: Girl? = null
    private lateinit var avatarUrl: String
    override lateinit var presenter: PlayPresenter
    lateinit var imagePopup: QMUINormalPopup<*>


    private var videoCallBean: VideoCallBean? = null

    private var chatManager: StreamInfo? = null

    private var roomId: String? = null

    private var streamIdOther: String? = null



    private var isInputLocked: Boolean = false


    private var popupWindow: PopupWindow? = null

    private var isBlurEnabled: Boolean = false


    private var isRinging: Boolean = false

    private var isConnected: Boolean = false

    private var isCaller: Boolean = false


    private var isEnded: Boolean = false

    private var callId: String? = null


    private var callMode: String? = null

    private var isChatEnabled: Boolean = false
    private var isCallConnected: Boolean = false
    private var hintView: AppCompatTextView? = null

    private var isReconnecting: Boolean = false

    private var blurElapsedSec: Int = 0
    private var callSeconds: Int = 0
    private var coinsPerMin: Int = 0
    private var coinsPopup: BottomPopup? = null
    private var loadingDialog: Dialog? = null
    private var callConnected: Boolean = false
    private var followModule: FollowModule? = null
    private var qmuiPopup: QMUINormalPopup<*>? = null
    private var isGiftShown: Boolean = false
    private var lastCallTime: Long = 0L
    private var consumeTime: Long = 0
    private var countDownTimer2: CountDownTimer? = null


    fun showGiftBoxTip() {
        // 显示礼物可用的 tooltip
        val view = TextView(this@PlayVideoNewActivity)
        var tipText = "Send girl a gift for more sexy show"

        val userId = CommonConfig.instance.getUserId()
        if (!userId.isNullOrBlank()) {
            tipText = userId
        }

        view.text = tipText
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
        giftBoxTooltip.M(0)
        giftBoxTooltip.T(view)
        giftBoxTooltip.J(QMUIDisplayHelper.dp2px(this, 20))
        giftBoxTooltip.L(QMUIDisplayHelper.dp2px(this, 5))
        giftBoxTooltip.Q(true)
        giftBoxTooltip.F(true)
        giftBoxTooltip.E(3)

        // The tooltip is shown only while the activity is alive, since showing a popup on a
        // finishing or destroyed activity fails. isCallConnected is set only when the tooltip is
        // actually shown.
        if (!isFinishing && !isDestroyed) {
            giftBoxTooltip.U(findViewById<ImageView>(R.id.gift_box))
            isCallConnected = true
        }
    }

    override fun showHistory(userId: String?, page: Int, data: HistoryListModel) {
        presenter.showHistory(userId, page, data)
    }

    fun showTip(str: String) {
        // "giftTip" and any unknown string leave the screen unchanged.
        when (str) {
            "freeTip" -> {
                findViewById<TextView>(R.id.free_tip_tv)?.text =
                    "Congratulations! This is a free call. Recharge for more"
                findViewById<ConstraintLayout>(R.id.free_tip_layout)?.visibility = View.VISIBLE
                // Tapping the free-call banner opens the coin purchase dialog.
                findViewById<ConstraintLayout>(R.id.free_tip_layout)?.setSingleClickListener {
                    showBuyCoinsDialog(1, 0, "free_videoCall_window")
                }
            }
            "giftTip" -> {
            }
        }
    }

    fun showImageDetail(msg: ChatItem) {
        val view = LayoutInflater.from(this).inflate(R.layout.live_chat_image_detail_layout, null)
        // getGson() is force-unwrapped, so a null Gson throws here. Null or unparsable-to-null
        // content gives a null model, and Glide then loads a null URL.
        val gson = CommonConfig.instance.gson!!
        val model: ChatContentModel? = gson.fromJson(msg.content, ChatContentModel::class.java)

        view.findViewById<ImageView>(R.id.close).setSingleClickListener {
            imagePopup.c()
        }
        Logger.log("---", model?.imageUrl.toString())

        val imageView = view.findViewById<ImageView>(R.id.img)
        // URLs containing "akamai" load through the custom listener with no placeholder or error
        // drawable. All other URLs get the blur placeholder and the error image.
        if (model?.imageUrl?.contains("akamai") == true) {
            ImageLoader.with(App2.AppContext.getContext()).load(model?.imageUrl)
                .listener(createGlideListener(model?.imageUrl, imageView, msg))
                .into(imageView)
        } else {
            ImageLoader.with(App2.AppContext.getContext()).load(model?.imageUrl)
                .placeholder(R.drawable.show_blur)
                .error(R.drawable.error)
                .into(imageView)
        }

        // imagePopup is lateinit and assigned only here. The close button's click can only run
        // after this line, because that button lives inside this popup's own view.
        imagePopup = QMUIPopups.popup(this, -1, -1)
            .M(2)
            .T(view)
            .d(true)
            .b(0.6f)
            .F(false)
            .E(3)
            .h(PopupWindow.OnDismissListener {
                setWindow()
            })
        // resetWindow runs before the popup shows, and setWindow runs from the dismiss listener,
        // so each shown image is followed by exactly one restore.
        resetWindow()
        imagePopup.U(findViewById<ConstraintLayout>(R.id.connect_layout))
    }

    override fun onLoadFinished(
        myBuyType: String,
        closeDelay: Int,
        force: Boolean,
        loadMore: Boolean,
        isFinish: Boolean
    ) {
        // Only "coinsBuyGift" switches the texts and the page name to the gift flow. Any other buy
        // type is treated as a video-call top-up.
        val continueText = if (myBuyType == "coinsBuyGift") "Send gift" else "Continue Video Call "
        val title = if (myBuyType == "coinsBuyGift") "Get more coins to send a gift" else "Get more coins to get her wonderful video"
        val desc = if (myBuyType == "coinsBuyGift") "more gift more happy" else "Live chat cost (${getCoinsPerMinute()} coins/min)"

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
                override fun enoughClick(type: Int) {
                    // Type 0 or 2 closes the screen here, while the chat popup in showNoCoinPopu
                    // closes only on 2.
                    if (type == 0 || type == 2) {
                        getLoadingView()?.dismiss()
                        finish()
                    }
                }
            }, object : BillingRepository.BuyCallBack {
                override fun buySuccess(buyCode: Int) {
                    // The activity is closed after a purchase only when isFinish is set. finish is
                    // posted to the main thread whichever thread the callback arrives on.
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

    fun showNoCoinPopu(authorId: String, authorUserId: String?, cost: Int) {
        // 禁用输入框
        findViewById<EditText>(R.id.input_msg)?.apply {
            // The input stops taking focus before the keyboard is hidden, so it cannot reopen
            // behind the popup. Nothing here makes it focusable again.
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
            presenter.getSessionId(),
            authorId,
            UserCache.instance.getAvatar(authorId, authorUserId ?: ""),
            "",
            "Buy more coins or vip to chat with her~",
            "coinsPerChat",
            object : ViewUtils.ClickCallBack {
                override fun enoughClick(type: Int) {
                    if (type == 2) {
                        getLoadingView()?.dismiss()
                        finish()
                    }
                }
            },
            object : BillingRepository.BuyCallBack {
                override fun buySuccess(buyResult: Int) {
                    // A buy result of 0 leaves the loading view up. Any other result dismisses it.
                    if (buyResult != 0) {
                        getLoadingView()?.dismiss()
                    }
                }

                override fun buyFailed(reason: String) {

                }
            }
        )
    }

    fun showLoadingDialog() {
        // The loading dialog is created once and reused on later calls.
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

    fun showCallStartAlert() {
        val alertMsg = videoCallBean?.callStartAlertMsg

        // A null or blank alert message means no reminder popup at all.
        if (alertMsg.isNullOrBlank()) {
            return
        }

        val qmuiPopup = NotificationPopup.create(
            this@PlayVideoNewActivity,
            videoCallBean?.callStartAlertMsg.toString(),
            {},
            {
                // Confirming the reminder goes straight to buying video-call coins.
                buyAndFinish("coinsPerVideoCall", 1, true, true)
            },
            true,
            true,
            "Remaining Time Reminder",
            "Cancel"
        )

        // Any error while attaching the reminder is swallowed, so the call screen keeps running.
        try {
            val window = window
            val decorView = window.decorView

            if (decorView != null) {
                qmuiPopup.U(decorView)
            }
        } catch (e: Exception) {

        }
    }


    override fun showWhatsappInfo(response: WhatsAppResponse) {
        var message = "The girl hasn't update her whatsapp"
        if (response.code == 0) {
            val whatsappData = response.data
            // The number is shown, and coins are deducted, only when the code is 0, the data is
            // non-blank and callMode is not "real". Every other case shows the default message and
            // charges nothing.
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
            autoClose = false,
            isCopy = false
        )

        // A failure to show the popup is only printed, and the screen carries on.
        try {
            qmuiPopup.U(findViewById<ConstraintLayout>(R.id.container_play_new))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun setGirl(q1: Girl?) {
        this.girl = q1
    }


    fun showAlertUserDesc() {
        // A null or empty description hides both the tip and its close button.
        if (!videoCallBean?.alertUserDesc.isNullOrEmpty()) {
            findViewById<AppCompatTextView>(R.id.tip)?.text = videoCallBean?.alertUserDesc
            findViewById<AppCompatTextView>(R.id.tip)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.tip_close)?.visibility = View.VISIBLE
        } else {
            findViewById<AppCompatTextView>(R.id.tip)?.visibility = View.GONE
            findViewById<ImageView>(R.id.tip_close)?.visibility = View.GONE
        }
    }


    override fun updateChatItem(msg: ChatItem, showTime: Boolean) {
        val chatList = findViewById<RecyclerView?>(R.id.chat_list)
        if (chatList?.adapter == null) {
            return
        }
        // The cast throws if chat_list holds any adapter other than PlayChatAdapter. A missing
        // adapter makes this a no-op.
        val adapter = chatList.adapter as PlayChatAdapter
        adapter.updateItem(msg, showTime)
        // This scrolls to the newest item after the update, on the UI thread.
        this.runOnUiThread {
            chatList.scrollToPosition(adapter.itemCount - 1)
        }
    }


    fun setConsumeTime(consumeTime: Long) {
        this.consumeTime = consumeTime
    }

    fun setBlurElapsedSec(i2: Int) {
        this.blurElapsedSec = i2
    }


    fun setIsConnected(z: Boolean) {
        this.isConnected = z
    }


    fun setCoinsPerMin(g0: Int) {
        this.coinsPerMin = g0
    }



    fun isGiftShown(): Boolean {
        return isGiftShown
    }


    fun showConnectedLayout() {
        // 隐藏连接布局
        val connectLayout = findViewById<ConstraintLayout>(R.id.connect_layout)
        // INVISIBLE rather than GONE keeps connect_layout's size in the layout. showImageDetail
        // still uses it as the popup anchor.
        connectLayout?.visibility = View.INVISIBLE

        // 显示播放布局
        val playLayout = findViewById<ConstraintLayout>(R.id.play_layout)
        playLayout?.visibility = View.VISIBLE

        val loadingAnimation = findViewById<LottieAnimationView>(R.id.live_loading2_animation)
        loadingAnimation?.x()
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


    fun setChatAvailable(u2: Boolean) {
        this.isChatEnabled = u2
    }


    fun setRinging(s2: Boolean) {
        this.isRinging = s2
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

    /**
     * This returns callConnected. It does not read the isCallConnected field, which showGiftBoxTip
     * sets.
     */
    fun isCallConnected(): Boolean {
        return callConnected
    }

    fun showQmuiPopup() {
        // Without a girl no profile popup is shown. The listener clears popupWindow on both close
        // and dismiss.
        if (girl == null) {
            return
        }
        val profile = GirlProfile()
        girl?.let {
            profile.setGirl(it)
        }
        val window = VideoCallPopup.create(this, profile, object : ProfileListener {
            override fun onClose() {
                setPopupWindow(null)
            }

            override fun onDismiss() {
                setPopupWindow(null)
            }
        })
        popupWindow = window
        window?.showAtLocation(findViewById<ConstraintLayout>(R.id.container_play_new), Gravity.CENTER, 0, 0)
    }

    fun getCallId(): String? {
        return callId
    }


}
