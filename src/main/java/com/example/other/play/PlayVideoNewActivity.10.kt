package com.example.other.play

import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.cache.NoLoadWithDoubleUrlVideo
import com.example.config.CommonConfig
import com.example.config.DeviceId
import com.example.config.StatusBarUtils
import com.example.config.SystemUtil
import com.example.config.ThreadUtils
import com.example.config.ToastUtil
import com.example.config.base.BasePayActivity
import com.example.config.base.CallSession
import com.example.config.base.PayCallback
import com.example.config.config.BlurActions
import com.example.config.follow.FollowModule
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.LogKeys
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.net.api.Api
import com.example.config.ApiService
import com.example.config.setSingleClickListener
import com.example.config.view.CannotInputEditText
import com.example.config.view.LiveClockView
import com.example.config.view.RoundOutlineProvider
import com.example.config.view.RoundTextureView
import com.example.config.view.animation.AnimationStateListener
import com.example.other.R
import com.example.other.chat.MsgTipAdapter
import com.example.other.gift.GiftInviteView
import com.example.other.gift.GiftLoader
import com.example.other.gift.StreamInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONException
import org.json.JSONObject

class PlayVideoNewActivity : BasePayActivity(), PlayView, AnimationStateListener {
    lateinit var adapter: MsgTipAdapter
    private val chatManager: StreamInfo = StreamInfo()
    lateinit var presenter: PlayPresenter
    private var callSeconds = 0
    private var blurStartTime: Long = 0

    private var girl: Girl? = null

    private var callId: String? = null
    private var callMode: String? = null
    private var avatarUrl: String? = null

    private var girlListAdapter: GiftLoader? = null
    private var firstGiftView: GiftLoader? = null
    private var delayedRunnable: Runnable? = null
    private var callManager: GiftInviteView? = null
    private var countDownTimer2: CountDownTimer? = null

    private var isCallConnected = false
    private var isCallConnected2 = false
    private var currentIndex = 0

    private fun initView() {
        StatusBarUtils.applyStatusBarStyle(this, findViewById(R.id.info_layout))

        // In "mock" mode the video player is shown in place of the live stream texture; every
        // other mode shows the live stream and hides the player.
        if (callMode == "mock") {
            findViewById<NoLoadWithDoubleUrlVideo?>(R.id.player)?.visibility = View.VISIBLE
            findViewById<TextureView?>(R.id.live_stream_camera)?.visibility = View.GONE
        } else {
            findViewById<NoLoadWithDoubleUrlVideo?>(R.id.player)?.visibility = View.GONE
            findViewById<TextureView?>(R.id.live_stream_camera)?.visibility = View.VISIBLE
        }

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
            // The panel opens even if building the log event throws, because the call sits outside
            // the try block.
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

        // The action depends on the button's exact text. Only "Follow" and "Followed" trigger an
        // update, and any other text does nothing after the interaction flag is set.
        findViewById<TextView?>(R.id.blur_like)?.setSingleClickListener {
            setUserInteracted(true)
            val blurLike = findViewById<TextView?>(R.id.blur_like)
            val text = blurLike?.text.toString()
            if (text == "Follow") {
                getFollowModule()?.updateFollow(FollowModule.FollowType.FOLLOW, getPlayPresenter()?.userId)
            } else if (text == "Followed") {
                getFollowModule()?.updateFollow(FollowModule.FollowType.UNFOLLOW, getPlayPresenter()?.userId)
            }
        }

        findViewById<EditText?>(R.id.input_msg)?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                findViewById<EditText?>(R.id.input_msg)?.isFocusable = true
                findViewById<EditText?>(R.id.input_msg)?.isFocusableInTouchMode = true
                findViewById<EditText?>(R.id.input_msg)?.requestFocus()
                // Returning false lets the EditText still handle the touch itself after focus is
                // re-enabled.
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
                // The send icon tracks whether the field holds any text. A null sequence counts as
                // empty.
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
            val layoutManager = LinearLayoutManager(it.context, LinearLayoutManager.VERTICAL, false)
            it.layoutManager = layoutManager
            // When an adapter is already attached, it is refreshed instead of being replaced by a
            // new PlayChatAdapter.
            if (it.adapter != null) {
                val adapter = (it.adapter as PlayChatAdapter)
                adapter.refresh()
            } else {
                // A missing girl gives an empty author id and nickname.
                it.adapter = PlayChatAdapter(avatarUrl, callMode, girl?.authorId ?: "", girl?.nickname ?: "", object : PlayChatAdapter.ChatListener {
                    override fun onTranslate(msgView: TextView, chatItem: ChatItem) {
                        // Empty bubbles are never sent for translation. The result is delivered on
                        // the main thread to a consumer bound to this message view.
                        if(msgView.text.isNotEmpty()){
                            ApiService.service().translate(Api.sourceLanguage(), listOf(msgView.text.toString()), Api.targetLanguage(), SystemUtil.getLanguageCode()).
                            subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                            subscribe(TranslateConsumer(msgView), TranslateErrorConsumer)
                        }
                    }

                    override fun onImageClicked(msg: ChatItem) {
                      // Only messages of type "image" open the preview.
                      if(msg.msgType == "image"){
                          showImagePreview(msg)
                      }
                    }

                })
            }
            it.setItemViewCacheSize(10)
        }


        findViewById<RecyclerView?>(R.id.chat_tip_recycler_view)?.let {
            val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            it.layoutManager = layoutManager
            adapter = MsgTipAdapter(R.layout.item_chat_tip_layout, null)
            it.adapter = adapter
            adapter.I(CommonConfig.instance.chatIds)

            adapter.z0 { adapter1, view, position ->
                findViewById<EditText>(R.id.input_msg).setText(adapter1.V()[position].toString())
                findViewById<ImageView?>(R.id.send)?.performClick()

                findViewById<LinearLayout?>(R.id.msg_tip)?.visibility = View.GONE
                findViewById<RecyclerView?>(R.id.chat_tip_recycler_view)?.visibility = View.GONE
            }
        }

        findViewById<LinearLayout?>(R.id.msg_tip)?.setSingleClickListener {
            findViewById<RecyclerView?>(R.id.chat_tip_recycler_view)?.visibility = View.VISIBLE
        }

        // The author is bound only when an author id exists.
        girl?.authorId?.let { getPlayPresenter()?.bindAuthor(it) }

        //发表评论
        findViewById<ImageView?>(R.id.send)?.setSingleClickListener {
            val inputMsg1 = findViewById<EditText>(R.id.input_msg)
            // Only a null or zero-length input is rejected. Whitespace-only text is still sent.
            if (inputMsg1.text == null || inputMsg1.text.toString().isEmpty()) {
                ToastUtil.showShort("empty msg")
                return@setSingleClickListener
            }
            val chatItem = ChatItem()
            chatItem.msgType = "text"
            chatItem.fromId = DeviceId.deviceId

            //转换文字
            val chatContentModel = ChatContentModel()
            chatContentModel.type = "text"
            chatContentModel.text = findViewById<EditText?>(R.id.input_msg)?.text?.toString()
            // The message keeps both the model and its JSON form. The JSON is null when no gson
            // instance is configured.
            var json = CommonConfig.instance.gson?.toJson(chatContentModel)
            chatItem.contentModel = chatContentModel
            chatItem.content = json

            val isFreeChat = getPlayPresenter().isFreeChat()
            // Sending is allowed in free chat, when the presenter permits it, or while VIP is
            // active. Free chat uses a separate send path.
            if (isFreeChat || getPlayPresenter().canSendMessage() || CommonConfig.instance.isVipActive()) {
                if (isFreeChat) {
                    getPlayPresenter().sendFreeMessage(chatItem)
                } else {
                    getPlayPresenter().sendMessage(chatItem)
                }
                // The input is cleared and the icon reset only after a message is actually sent.
                findViewById<EditText>(R.id.input_msg).setText("")
                findViewById<ImageView?>(R.id.send)?.setImageResource(R.drawable.btn_send_nomsg)
                if (findViewById<RecyclerView?>(R.id.chat_list)?.adapter != null) {
                    val adapter = findViewById<RecyclerView>(R.id.chat_list).adapter
                    val size = if (adapter is PlayChatAdapter) adapter.itemCount else 0
                    // The size check keeps the scroll target at zero or above. For example, 5
                    // items scroll to position 4.
                    if (size > 0) {
                        findViewById<RecyclerView?>(R.id.chat_list)?.smoothScrollToPosition(size - 1)
                    }
                }
            } else {
                // The pay dialog appears only for a non-VIP user who cannot afford "coinsPerChat",
                // with auto-play at 0 and "chat" in the whitelist. In every other case the unlock
                // dialog opens directly with mode 1.
                if (!CommonConfig.instance.isVipActive() &&
                    !CommonConfig.instance.canAfford("coinsPerChat") && CommonConfig.instance.getAutoPlay() == 0 && CommonConfig.instance.whitelist != null
                    && CommonConfig.instance.whitelist?.contains("chat")!!
                ) {
                    showPayDialog(
                        paySource,
                        findViewById<EditText>(R.id.input_msg),
                        3,
                        object : PayCallback {
                            // Cancelling the pay dialog opens the unlock dialog with mode 0, and
                            // confirming opens it with mode 1.
                            override fun onCancel() {
                                super.onCancel()
                                showChatUnlockDialog(getCurrentGirl()?.authorId!!,getCurrentGirl()?.avatarList?.get(0)?.url ?:"", 0)
                            }

                            override fun onConfirm() {
                                super.onConfirm()
                                showChatUnlockDialog(getCurrentGirl()?.authorId!!,getCurrentGirl()?.avatarList?.get(0)?.url ?:"", 1)
                            }
                        },
                        0,
                        false,
                        null
                    )
                } else {
                    showChatUnlockDialog(getCurrentGirl()?.authorId!!,getCurrentGirl()?.avatarList?.get(0)?.url?:"", 1)
                }
            }

        }

        findViewById<ImageView?>(R.id.hang_out)?.setSingleClickListener {
            confirmHangUp()
        }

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
            // Teardown order is: report duration, stop connecting, leave the room with reason
            // "exit", end the call session, then finish.
            reportCallDuration2()
            stopConnecting()
            leaveRoom("exit")
            CallSession.instance.end()
            // Finishing is posted rather than called inline, so it runs after this click handler
            // returns.
            ThreadUtils.postDelayed({
                finish()
            }, 0)
        }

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

            // "chatGirl" buys another call and finishes. "mock" and every other mode start a new
            // video match.
            when(getCallMode()) {
                "chatGirl" -> buyAndFinish("coinsPerVideoCall", 1, true, false)
                "mock" -> startVideoMatch(true)
                else -> startVideoMatch(true)
            }
        }

        // The fake input is shown only when the configured word list contains the current call
        // mode. A null mode is checked as an empty string.
        if (CommonConfig.instance.fakeEditWords != null &&
            CommonConfig.instance.fakeEditWords!!.contains(callMode ?: "")
        ) {
            findViewById<CannotInputEditText?>(R.id.edit_fake)?.visibility = View.VISIBLE
            findViewById<CannotInputEditText?>(R.id.edit_fake)?.setSingleClickListener {
                onFakeInputClicked()
            }
        } else {
            findViewById<CannotInputEditText?>(R.id.edit_fake)?.visibility = View.GONE
        }

        // The local preview is clipped to a rounded outline with radius 30.
        findViewById<RoundTextureView>(R.id.live_user_camera).outlineProvider = RoundOutlineProvider(30f)
        findViewById<RoundTextureView>(R.id.live_user_camera).clipToOutline = true
        findViewById<AppCompatTextView?>(R.id.live_free_time)?.text = "00:00"
        // The local camera starts 2000 ms after view setup, not immediately.
        ThreadUtils.postDelayed({
            setupLocalCamera()
        }, 2000)

        girlListAdapter = GiftLoader(findViewById(R.id.layout_second_gift))
        firstGiftView = GiftLoader(findViewById(R.id.layout_first_gift))
        // Both loaders are registered with the stream info object, the first-gift loader before
        // the second.
        chatManager.addGiftLoader(firstGiftView!!)
        girlListAdapter?.let { chatManager.addGiftLoader(it) }

        // Closing the tip hides it together with its close button and shows the link that brings
        // it back. The next listener reverses this.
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

        findViewById<ImageView?>(R.id.whatapp_need_coin)?.setSingleClickListener(action = WhatsappUnlockClickAction(this))

        findViewById<ImageView?>(R.id.hide_blur_iv)?.outlineProvider = RoundOutlineProvider(30f)
        findViewById<ImageView?>(R.id.hide_blur_iv)?.clipToOutline = true

        findViewById<CheckBox?>(R.id.hide_camera)?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                // Hiding the camera swaps the preview for the blurred image. The server is told
                // about blur on or off only when both product code and pay id are non-empty, and
                // its reply and errors are ignored.
                if (isChecked) {
                    findViewById<RoundTextureView?>(R.id.live_user_camera)?.visibility = View.INVISIBLE
                    findViewById<ImageView?>(R.id.hide_blur_iv)?.visibility = View.VISIBLE
                    val productCode = CommonConfig.instance.productCode
                    if (!productCode.isNullOrEmpty()) {
                        val payId = CommonConfig.instance.payId
                        if (!payId.isNullOrEmpty()) {
                            ApiService.service()
                                .videoCallblur(productCode, payId, BlurActions.blurOn())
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
                            ApiService.service()
                                .videoCallblur(productCode, payId, BlurActions.blurOff())
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(IgnoreResponseConsumerB, IgnoreErrorConsumerB)
                        }
                    }
                }
            }
        })

        findViewById<LiveClockView?>(R.id.clock_view)?.setSingleClickListener {
            onClockClicked()
        }

        // The invite view is created last, once all other views in the layout have been set up.
        callManager = GiftInviteView(findViewById(R.id.gift_invite_root))

    }

}
