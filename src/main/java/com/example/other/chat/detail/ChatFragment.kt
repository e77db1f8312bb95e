/*
 * Runs the one-to-one chat screen with one author. onCreate copies the arguments into fields and
 * builds a ChatDetailPresenterImpl with this fragment as its view. onViewCreated installs a
 * ChatAdapter on the message list before asking the presenter to load messages, so the presenter's
 * callbacks (insertList, replaceMsg, addMsg, updateSendState and the others) find that adapter to
 * refresh. Outgoing text, image and like messages become ChatItem objects with Gson-encoded
 * content, which the presenter either sends or keeps locally. Coin and VIP pop-ups, the gift
 * panel, WhatsApp unlocking, a live-room mini player, a native ad and the keyboard offset all work
 * on the same fields and views.
 */
package com.example.other.chat.detail

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.example.cache.IconUrlCache
import com.example.config.AnimUtil
import com.example.config.BillingRepository
import com.example.config.App2
import com.example.config.CommonConfig
import com.example.config.ImageLoader
import com.example.config.KeyboardUtils
import com.example.config.Logger
import com.example.config.SpUtils
import com.example.config.SystemUtil
import com.example.config.ThreadUtils
import com.example.config.ToastUtil
import com.example.config.DeviceId
import com.example.config.ViewUtils
import com.example.config.base.BasePayActivity
import com.example.config.base.PayPopupCallback
import com.example.config.base.fragment.BaseFragment
import com.example.config.coin.AddActivity
import com.example.config.config.ChatSource
import com.example.config.config.AppConfigKeys
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.LogKeys
import com.example.config.log.umeng.log.EventLogger
import com.example.config.model.ChatContentModel
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.HistoryListModel
import com.example.config.model.WhatsAppResponse
import com.example.config.model.gift.GiftModel
import com.example.config.ApiService
import com.example.config.setSingleClickListener
import com.example.config.view.BottomPopup
import com.example.config.view.DragLayout
import com.example.config.view.SpaceItemDecoration
import com.example.config.view.gift.MagicFlyLinearLayout
import com.example.config.view.keyboard.AnimationStateListener
import com.example.config.view.keyboard.KeyboardHelper
import com.example.other.ChatImageActivity
import com.example.other.R
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.author.LiveRoomController
import com.example.other.chat.ChatAdapter
import com.example.other.chat.MsgTipAdapter
import com.example.other.play.GiftAdapter
import com.example.other.play.ChatRepository
import com.example.other.play.PlayVideoNewActivity
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import org.json.JSONObject

class ChatFragment : BaseFragment(), ChatDetailView, AnimationStateListener {

    /**
     * Adapter for the horizontal row of quick chat tips. It is assigned in initView, so reading it
     * before the view is set up throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: MsgTipAdapter

    val logTag: String = ChatFragment::class.java.simpleName

    /**
     * Comes from the param1 argument. "0" means none was given, and onCreate treats that as an
     * error unless the page came from the system source.
     */
    var authorId = "0"
        private set
    private var authorName = ""
    private var avatarUrl = ""
    private var description = ""
    /**
     * The code checks for the types "real", "chatGirl" and the default "mock". "real" removes the
     * WhatsApp, video and photo controls and the author detail page. updateAuthor overwrites the
     * value with the type of the loaded Girl, and later calls to initView and loadMessages use the
     * new value.
     */
    var sourceType = "mock"
        private set
    private var gender = "female"
    /**
     * Preferred id for the report menu, the author page and the video call. When it is empty, the
     * report menu and the video call use authorId instead, and openAuthorDetail uses the Girl's
     * udid.
     */
    var udid = ""
        private set
    private var locale = ""
    /**
     * Only "hello" and "like" give the like message a text in sendLikeMsg. An empty value makes
     * sendLikeMsg do nothing at all.
     */
    private var likeAction: String = ""
    /**
     * When non-empty, the back button and the back key set result code 4939 on the activity before
     * going back. The values "video_vertical_1" and "video_vertical_2" also make updateGirlInfo
     * skip its header refresh.
     */
    var fromPage: String = ""
        private set
    /**
     * Read from the param10 argument and passed unchanged to the presenter's constructor.
     */
    private var param10Value = 0
    private var age = 0
    var girl: Girl? = null
        private set
    /**
     * Non-null while the gift hint bubble is up. Its dismiss listener clears it together with
     * giftAnimator, and showGiftHint builds no second bubble while it is set.
     */
    var giftPopup: PopupWindow? = null
    var giftAnimator: AnimatorSet? = null
    /**
     * The delayed gift-hint task queued by insertList. It is kept so that onDestroy can remove it
     * if it has not run yet; the task clears this field itself when it runs.
     */
    var pendingTask: Runnable? = null

    /** Set once the gift hint has been requested on this page. */
    private var giftHintShown = false
    /**
     * Set from the vaccount argument. In this mode initView changes the tip text or hides the
     * get-coin/VIP layout, and it hides the quick-tip row.
     */
    private var feedbackMode = false

    /** Mini player for the girl's live room. */
    private var liveRoomController: LiveRoomController? = null

    /** Entry source passed to [newInstance]. */
    private var entrySource: String? = null

    /** The page's view, inflated once and kept for the page's life. */
    private var contentView: View? = null
    private var adView: NativeAdLayout? = null
    private var boundAd: NativeAd? = null
    private var adContentView: View? = null
    private var adChoicesContainer: LinearLayout? = null
    private var adMediaView: MediaView? = null
    /**
     * tapTimes holds the timestamps of the current run of title taps, at most ten, and tapCount is
     * how many of its slots are in use. Only onTitleTap reads or writes them.
     */
    private var tapCount = 0
    private var tapTimes = LongArray(10)
    var bottomSheet: com.google.android.material.bottomsheet.BottomSheetDialog? = null
    var reportPopup: com.zyyoona7.popup.EasyPopup? = null
    private var buyPopup: BottomPopup? = null
    private var keyboardHelper: KeyboardHelper? = null
    /**
     * Absolute value of the last non-positive height reported to onSoftKeyboardChange. It is added
     * to the next positive height when the chat layout is shifted up.
     */
    private var keyboardHeight = 0
    /**
     * Mirrors the last onSoftKeyboardChange call. showBuyDialog checks it together with
     * KeyboardUtils to decide whether the keyboard must be hidden before the pop-up appears.
     */
    var keyboardVisible = false
        private set
    var presenter: ChatDetailPresenter? = null
        private set
    /**
     * The free-message count shown in the input hint. -1 means no count is shown, and in that
     * state updateMsgTimes accepts any incoming value.
     */
    private var remainingMsgTimes: Int = -1
    /**
     * Backing list handed to GiftAdapter. initGiftPanel clears it and refills it from
     * CommonConfig.
     */
    private val giftList = ArrayList<GiftModel>()
    /**
     * Request codes that select the branch in onActivityResult. openChatImage, openAlbum and
     * openVideoCall each pass the matching code to startActivityForResult.
     */
    private var chatImageRequestCode = 2322
    private val pickImageRequestCode = 232
    private val videoRequestCode = 666
    /**
     * Page name sent as page_url with logged tasks and page shows, and passed to the coin buy
     * dialog.
     */
    private val pageName = "Dialogue"

    /** Shows the buy pop-up for a video call or for unlocking her WhatsApp. */
    private fun showBuyPop(
        buyType: String,
        type: Int,
        isVideoCall: Boolean
    ) {
        // isVideoCall picks the button text and which BillingRepository callback is used. Both
        // branches share the same enough-coins callback, which asks the presenter for the WhatsApp
        // number only when its type is 0 and a Girl is loaded.
        if (isVideoCall) {
            // The price comes from the default coins per minute. For example, a value of 60 gives
            // the label "Video Call (60 coins/min)".
            val btnStr = "Video Call (" + CommonConfig.getInstance().getDefaultCoinsPerMin() + " coins/min)"
            showBuyDialog(
                type, 0, btnStr, "", "", "chat_video_call", authorId.toString(),
                IconUrlCache.getInstance().resolveIconUrl(authorId, girl?.avatarList?.firstOrNull()?.url ?: ""),
                "", "Buy more coins or vip to get her whatsapp~", buyType,
                object : ViewUtils.ClickCallBack {
                    override fun enoughClick(type: Int) {
                        if (type == 0 && girl != null) {
                            presenter?.getWhatsapp(girl!!.authorId.toString())
                        }
                    }
                },
                BuyPopFirstCallback()
            )
        } else {
            // The normal label and the not-enough label are built from the same per-WhatsApp
            // price, so both read alike.
            val btnStr = "Get Whatsapp (" + CommonConfig.getInstance().getCoinsPerWhatsapp() + " coins)"
            val notEnoughBtStr = "Get Whatsapp (" + CommonConfig.getInstance().getCoinsPerWhatsapp() + " coins)"
            showBuyDialog(
                type, 0, btnStr, "Get more coins to get her Whatsapp number", notEnoughBtStr,
                "unlock_whatsapp", authorId.toString(),
                IconUrlCache.getInstance().resolveIconUrl(authorId, girl?.avatarList?.firstOrNull()?.url ?: ""),
                "", "Buy more coins or vip to get her whatsapp~", buyType,
                object : ViewUtils.ClickCallBack {
                    override fun enoughClick(type: Int) {
                        if (type == 0 && girl != null) {
                            presenter?.getWhatsapp(girl!!.authorId.toString())
                        }
                    }
                },
                BuyPopSecondCallback()
            )
        }
    }

    /**
     * Opens the full-screen image page with the tapped message. The ChatItem it returns in the
     * "result" extra is handled by the chatImageRequestCode branch of onActivityResult.
     */
    private fun openChatImage(item: ChatItem) {
        val intent = Intent(activity, ChatImageActivity::class.java)
        intent.putExtra(ChatImageActivity.fromKey(), "chat")
        intent.putExtra("data", item)
        startActivityForResult(intent, chatImageRequestCode)
    }

    private fun showMoreMenu(targetId: String, anchor: View) {
        // Hands this fragment, the target id and the anchor to ShowPopupMenu, which runs later
        // through ThreadUtils.post rather than inside the click itself.
        ThreadUtils.post(ShowPopupMenu(this, targetId, anchor))
    }

    private fun showBlockDialog(targetId: String, anchor: View) {
        // Shows the bottom sheet currently held in bottomSheet, if any, from a posted task.
        ThreadUtils.post(Runnable {
            bottomSheet?.show()
        })
    }

    private fun showReportPopup(targetId: String, anchor: View) {
        ThreadUtils.post(Runnable {
            // A new popup is built from popu_report on every call, so a reason or text chosen
            // earlier never carries over to the next report.
            val popup: com.zyyoona7.popup.EasyPopup? = com.zyyoona7.popup.EasyPopup.create()
                .setContentView(activity, R.layout.popu_report, -1, -1)
                .setFocusAndOutsideEnable(false)
                .apply()
            // Holds the label of the checked radio button. It stays empty until one is picked, and
            // an empty reason blocks the report.
            var reason = ""
            popup?.findViewById<RadioGroup>(R.id.group)?.setOnCheckedChangeListener { group, checkedId ->
                reason = group.findViewById<RadioButton>(checkedId)?.text?.toString() ?: ""
            }
            val editMsg = popup?.findViewById<EditText>(R.id.edit_msg)
            popup?.findViewById<View>(R.id.close)?.setSingleClickListener {
                popup.dismiss()
            }
            popup?.findViewById<View>(R.id.report)?.setSingleClickListener {
                // A target id of "-1" is rejected before the reason is checked. A valid report
                // sends the reason, the optional typed text and the "profile" source through
                // ApiService, then closes the popup.
                if (targetId == "-1") {
                    ToastUtil.showShort("Wrong author information")
                    return@setSingleClickListener
                }
                if (reason.isEmpty()) {
                    ToastUtil.showShort("Please select a reason")
                    return@setSingleClickListener
                }
                ApiService.report(targetId, reason, editMsg?.text?.toString(), "profile")
                popup?.dismiss()
            }
            popup?.showAtLocation(anchor, Gravity.CENTER, 0, 0)
        })
    }

    private fun openRecharge() {
        startActivity(Intent(activity, AddActivity::class.java))
    }

    private fun openAuthorDetail() {
        // Real authors have no detail page, so the method returns before building anything.
        if (sourceType == "real") return
        val bundle = Bundle()
        bundle.putString(AuthorFragment.ARG_AUTHOR_AGE_KEY, age.toString())
        bundle.putString(AuthorFragment.ARG_AUTHOR_ID_KEY, authorId)
        bundle.putString(
            AuthorFragment.ARG_AUTHOR_UDID_KEY,
            if (udid.isEmpty()) girl?.udid else udid
        )
        bundle.putString(AuthorFragment.ARG_AUTHOR_AVATAR_KEY, avatarUrl)
        bundle.putString(AuthorFragment.ARG_AUTHOR_NAME_KEY, authorName)
        bundle.putBoolean(AuthorFragment.ARG_AUTHOR_LIKED_KEY, girl?.liked ?: false)
        bundle.putSerializable(AuthorFragment.ARG_DATA_KEY, girl)
        if (!sourceType.isBlank()) {
            bundle.putString(AuthorFragment.ARG_AUTHOR_TYPE_KEY, sourceType)
        }
        // The number is forwarded only when its view is visible and holds non-blank text, which is
        // the case after updateAuthor or showWhatsapp has filled it. Reading view with !! requires
        // the page to still have its view.
        val whatappAccount: TextView = view!!.findViewById(R.id.whatapp_account)
        if (whatappAccount.visibility == View.VISIBLE && !whatappAccount.text.isNullOrBlank()) {
            bundle.putString(AuthorFragment.UNLOCK_WHATSAPP_NUM_KEY, whatappAccount.text.toString())
        }
        val intent = Intent(activity, AuthorDetailActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    private fun openVideoCall(targetGirl: Girl) {
        // The click is logged first. A failure while building the JSON is printed and does not
        // stop the call from opening.
        val obj = JSONObject()
        try {
            obj.put(LogKeys.clickElement, "BUTTON")
            obj.put(LogKeys.clickName, "video_call")
            obj.put(LogKeys.clickAction, "REDIRECT")
            obj.put("page_url", "Dialogue")
            obj.put("author_id_str", authorId)
            EventLogger.instance.trackClick(obj)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val intent = Intent(activity, PlayVideoNewActivity::class.java).apply {
            putExtra(PlayVideoNewActivity.ARG_EXTRA_DATA, targetGirl)
            putExtra(PlayVideoNewActivity.ARG_EXTRA_INFO, -1)
            putExtra("from_chat", true)
            putExtra(PlayVideoNewActivity.PAGE_URL, "Dialogue")
            // call_time comes from the presenter and is 0 when there is no presenter.
            putExtra("call_time", presenter?.getCallTime() ?: 0)
            // A blank type is sent as "mock", the same value the field starts with.
            if (sourceType.isBlank()) {
                putExtra(PlayVideoNewActivity.AUTHOR_TYPE, "mock")
            } else {
                putExtra(PlayVideoNewActivity.AUTHOR_TYPE, sourceType)
            }
            // Gender and the string id are added only for "real" and "chatGirl" authors.
            if (sourceType == "real" || sourceType == "chatGirl") {
                putExtra(PlayVideoNewActivity.AUTHOR_GENDER, gender)
                putExtra(PlayVideoNewActivity.AUTHOR_ID_STR, authorId)
            }
            putExtra(PlayVideoNewActivity.AUTHOR_EXTRA, "chatDetail")
            putExtra(PlayVideoNewActivity.PAGE_URL, "Dialogue")

            // Falls back to authorId when udid is empty. For example, udid "" with authorId "42"
            // sends "42".
            putExtra(
                PlayVideoNewActivity.AUTHOR_UDID,
                if (udid.isEmpty()) authorId else udid
            )
        }
        // Started for result so that a RESULT_OK return makes onActivityResult rebuild the view
        // and reload the messages.
        startActivityForResult(intent, videoRequestCode)
    }

    private fun showGirlAvatar(iconView: ImageView) {
        // Chooses among several loads. A Girl with no avatars gets the default icon. A real author
        // gets avatarUrl, or the default icon when it is blank. Any other author is loaded through
        // IconUrlCache from the first avatar.
        val avatars = girl?.avatarList
        if (avatars.isNullOrEmpty()) {
            ImageLoader.with(App2.AppContext.getContext())
                .load(R.drawable.default_icon)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .transform(CircleCrop())
                .error(R.drawable.default_icon)
                .into(iconView)
            return
        }
        if (sourceType == "real") {
            if (avatarUrl.isBlank()) {
                ImageLoader.with(App2.AppContext.getContext()).load(R.drawable.default_icon)
                    .error(R.drawable.default_icon).skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(
                        DrawableTransitionOptions.withCrossFade()
                    ).transform(CircleCrop()).into(iconView)
            } else {
                ImageLoader.with(App2.AppContext.getContext()).load(avatarUrl).error(R.drawable.default_icon)
                    .skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .transform(CircleCrop()).into(iconView)
            }
        } else {
            if (girl?.avatarList.isNullOrEmpty().not()) {
                // IconUrlCache gets the first avatar's url (avatarUrl when that url is null), the
                // author id and the whole list, with an error image, a circle crop and a
                // cross-fade.
                IconUrlCache.getInstance().loadIcon(
                    girl?.avatarList?.firstOrNull()?.url ?: avatarUrl,
                    authorId,
                    girl?.avatarList,
                    iconView,
                    RequestOptions().error(R.drawable.error).skipMemoryCache(false)
                        .transform(CircleCrop()).diskCacheStrategy(DiskCacheStrategy.ALL),
                    DrawableTransitionOptions.withCrossFade()
                )
            } else {
                if (avatarUrl.isBlank()) {
                    ImageLoader.with(App2.AppContext.getContext()).load(R.drawable.default_icon)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false)
                        .transform(CircleCrop()).into(iconView)
                } else {
                    ImageLoader.with(App2.AppContext.getContext()).load(avatarUrl)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(false)
                        .transform(CircleCrop()).into(iconView)
                }
            }
        }
    }

    /** Ten quick taps on the title switch on debug mode and copy the user info. */
    private fun onTitleTap() {
        // Taps more than 500 ms apart restart the run. Taps at 0, 300 and 900 ms leave a single
        // tap counted from 900, because the gap from 300 to 900 is 600 ms. The first tap after a
        // reset finds slot 0 empty and only records itself.
        val now = System.currentTimeMillis()
        if (tapTimes[0] == 0L) {
            tapTimes[0] = now
            tapCount = 1
            return
        }
        // Compares the new tap with the previous one, which sits at index tapCount - 1.
        if (now - tapTimes[tapCount - 1] > 500) {
            tapTimes = LongArray(10)
            tapTimes[0] = now
            tapCount = 1
            return
        }
        tapTimes[tapCount++] = now
        // On the tenth quick tap the array is cleared. tapCount stays at 10, but the next tap
        // finds slot 0 empty and starts a new run with a count of 1.
        if (tapCount == 10) {
            ToastUtil.showShort("success")
            tapTimes = LongArray(10)
            // Turns on the stored debug flag and copies the device id and the stored API token,
            // one per line, to the clipboard.
            SpUtils.getInstances().putBoolean2(AppConfigKeys.Debug.enableKey(), true)
            activity?.let {
                SystemUtil.copyToClipboard(
                    DeviceId.deviceId + "\n" + SpUtils.getInstances().getString(AppConfigKeys.ApiConfig.getTokenKey()),
                    it
                )
            }
        }
    }

    /**
     * Logs a "gift" click, refreshes the balance label from quotaUsed, shows the gift panel and
     * hides the keyboard. It does not open the recharge page.
     */
    private fun openAddCoins() {
        val obj = JSONObject()
        try {
            obj.put(LogKeys.clickElement, "BUTTON")
            obj.put(LogKeys.clickName, "gift")
            obj.put(LogKeys.clickAction, "REDIRECT")
            obj.put("page_url", "Dialogue")
            obj.put("author_id_str", authorId)
            EventLogger.instance.trackClick(obj)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        view?.findViewById<AppCompatTextView>(R.id.coin_num)?.text =
            CommonConfig.getInstance().quotaUsed.toString()
        view?.findViewById<ConstraintLayout>(R.id.gift_pan_layout)?.visibility =
            View.VISIBLE
        activity?.let { KeyboardUtils.hideSoftInput(it) }
    }

    /**
     * Scrolls only when the list holds a ChatAdapter with at least one item. With 5 items it
     * scrolls to position 4.
     */
    private fun scrollToBottomRecycler() {
        val recyclerView = view?.findViewById<RecyclerView>(R.id.list)
        if (recyclerView != null && recyclerView.adapter != null) {
            val chatAdapter = view?.findViewById<RecyclerView>(R.id.list)?.adapter as? ChatAdapter
            val count = chatAdapter?.itemCount ?: 0
            if (count > 0) {
                view?.findViewById<RecyclerView>(R.id.list)?.smoothScrollToPosition(count - 1)
            }
        }
    }

    private fun sendGiftItem(model: GiftModel) {
        val result: String
        // A gift is sent only when the balance covers its price. A balance of 100 sends a 100-coin
        // gift, while 99 opens the recharge page instead. The outcome string is logged in the
        // "library" field.
        if (CommonConfig.getInstance().quotaUsed >= model.coins) {
            presenter?.sendGift(model)
            result = "sucess"
        } else {
            startActivity(Intent(activity, AddActivity::class.java))
            result = "fail"
        }
        val obj = JSONObject()
        try {
            obj.put(LogKeys.clickName, model.name)
            obj.put(LogKeys.clickElement, "CARD")
            obj.put(LogKeys.clickAction, "OPEN")
            obj.put("author_id_str", girl?.authorId)
            obj.put("page_url", "Dialogue")
            obj.put("library", result)
            obj.put("page_url_parameter", authorId)
            EventLogger.instance.trackClick(obj)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun showNoCoinPopu() {
        // The input is made unfocusable before the pop-up appears. Touching the input later makes
        // it focusable again through the edit_msg touch listener in initView.
        view?.findViewById<AppCompatEditText>(R.id.edit_msg)?.isFocusable = false
        val buyReason = presenter?.getBuyReason() ?: ""
        val girlIcon = girl?.avatarList?.firstOrNull()?.url ?: ""
        showBuyDialog(
            1,
            0,
            "Buy Coins to Chat (10 coins/message)",
            "",
            "",
            buyReason,
            authorId.toString(),
            IconUrlCache.getInstance().resolveIconUrl(authorId, girlIcon),
            "",
            "Buy more coins or vip to chat with her~ ",
            "coinsPerChat",
            object : ViewUtils.ClickCallBack {
                override fun enoughClick(type: Int) {
                }
            },
            NoCoinPopupCallback())
    }

    override fun closeTranslate() {
        view?.findViewById<ImageView>(R.id.translate_switch)
            ?.setImageResource(R.drawable.translateoff)
        // Requires the page to have its view and the list adapter to be a ChatAdapter. The adapter
        // then draws the messages without translation.
        val listView: RecyclerView = view!!.findViewById(R.id.list)
        listView.adapter?.let {
            (it as ChatAdapter).setTranslateOpen(false)
        }
    }

    /** Shows the buy pop-up above the message list, after hiding the soft keyboard if it is open. */
    fun showBuyDialog(
        type: Int,
        index: Int,
        btnStr: String,
        notEnoughStr: String,
        notEnoughBtStr: String,
        buyReason: String,
        author_id: String,
        girlIconUrl: String,
        checkBoxStr: String,
        buyLabelStr: String,
        buyType: String,
        clickCallBack: ViewUtils.ClickCallBack,
        buyCallBack: BillingRepository.BuyCallBack
    ) {
        // Nothing is built for a finishing activity. Otherwise the pop-up is created with the
        // presenter's call time (0 without a presenter), and its dismiss listener clears buyPopup
        // through onPopupDismiss.
        if (activity?.isFinishing == true) {
            return
        }
        buyPopup = activity?.let {
            ViewUtils.createCoinBuyDialog(
                it,
                pageName,
                type,
                index,
                buyType,
                clickCallBack,
                object : ViewUtils.PopDismissListener {
                    override fun onDismiss() {
                        onPopupDismiss()
                    }
                },
                buyCallBack,
                btnStr,
                notEnoughStr,
                notEnoughBtStr,
                buyReason,
                author_id,
                girlIconUrl,
                checkBoxStr,
                buyLabelStr,
                presenter?.getCallTime() ?: 0
            )
        }
        // Any error while showing the pop-up is caught and dropped without logging.
        try {
            val fragmentActivity = activity
            if (fragmentActivity != null && fragmentActivity.supportFragmentManager != null) {
                if (activity?.isFinishing != true && activity?.isDestroyed != true) {
                    activity?.let {
                        // With the keyboard down, the pop-up is shown at once, anchored to the
                        // bottom of the list, and the method returns. With the keyboard up, it is
                        // hidden first and the pop-up is shown 300 ms later.
                        if (!keyboardVisible && !KeyboardUtils.isSoftInputVisible(it)) {
                            buyPopup?.show(
                                view?.findViewById<RecyclerView>(R.id.list),
                                Gravity.BOTTOM,
                                0,
                                0
                            )
                            return
                        }
                        Logger.log(logTag, "KeyboardUtils.isSoftInputVisible")
                        KeyboardUtils.hideSoftInput(it)
                        ThreadUtils.postDelayed(Runnable {
                            buyPopup?.show(view?.findViewById<RecyclerView>(R.id.list), Gravity.BOTTOM, 0, 0)
                        }, 300L)
                    }
                }
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Shows a hint bubble above the gift icon.
     * It is shown at most once per page and at most once a minute.
     */
    fun showGiftHint() {
        // giftHintShown is set before the other checks. A call blocked by an open bubble or by the
        // one-minute gap therefore still uses up this page's single try.
        if (giftHintShown) return
        giftHintShown = true
        if (giftPopup != null) return

        val now = System.currentTimeMillis()
        // lastGiftClickTime lives in the companion object, so the gap of giftHintInterval spans
        // every ChatFragment in the process. A hint shown at time t blocks hints on all pages
        // until t + 60000 ms.
        if (now - lastGiftClickTime <= giftHintInterval) {
            return
        }
        lastGiftClickTime = now

        val anchor = TextView(activity).apply {
            text = "Send gifts for quickly reply"
            setTextColor(Color.parseColor("#201E1E"))
            setPadding(0, 0, 0, QMUIDisplayHelper.dp2px(activity, 5))
            gravity = Gravity.CENTER
            layoutParams = ViewGroup.LayoutParams(
                QMUIDisplayHelper.dp2px(activity, 264), QMUIDisplayHelper.dp2px(activity, 68)
            )
            setBackgroundResource(R.drawable.icon_gift_animation_bg)
        }

        // The window is sized like the bubble, 264 by 68 dp.
        giftPopup = PopupWindow(
            QMUIDisplayHelper.dp2px(activity, 264),
            QMUIDisplayHelper.dp2px(activity, 68)
        )
        giftPopup?.contentView = anchor
        giftPopup?.setOnDismissListener {
            Logger.log(logTag, "onDismiss")
            giftAnimator?.cancel()
            giftAnimator = null
            giftPopup = null
        }

        if (activity?.isFinishing != true && activity?.isDestroyed != true) {
            val location = IntArray(2)
            view!!.findViewById<ImageView>(R.id.gift).getLocationOnScreen(location)
            try {
                // Places the bubble above the gift icon, moved left by 5/8 of its width. At 3 px
                // per dp the bubble is 792 by 204 px, so an icon at x 900, y 2000 puts the bubble
                // at x 405, y 1796.
                giftPopup?.showAtLocation(
                    view?.findViewById<ImageView>(R.id.gift),
                    Gravity.NO_GRAVITY,
                    location[0] - (giftPopup?.width ?: 0) * 5 / 8,
                    location[1] - (giftPopup?.height ?: 0)
                )
                // The shake repeats 5 times, and the bubble is dismissed when the set ends. Its
                // dismiss listener then clears both fields.
                val animator = AnimUtil.shake(anchor, 3, 800)!!
                animator.repeatCount = 5
                giftAnimator = AnimatorSet()
                giftAnimator?.play(animator)
                giftAnimator?.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        if (activity?.isFinishing != true && activity?.isDestroyed != true) {
                            try {
                                giftPopup?.dismiss()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                giftAnimator = null
                                giftPopup = null
                            }
                        } else {
                            // When the activity is gone the popup is not dismissed; only the
                            // reference is dropped.
                            giftPopup = null
                        }
                    }
                })

                giftAnimator?.start()
            } catch (e: Exception) {
                // A failure while showing or animating cancels the animator and clears both
                // fields, so a later call is not blocked by a leftover giftPopup.
                e.printStackTrace()
                giftAnimator?.cancel()
                giftAnimator = null
                giftPopup = null
            }
        } else {
            // With a finishing or destroyed activity nothing is shown and giftPopup is cleared.
            giftPopup = null
        }
    }

    override fun openTranslate() {
        ToastUtil.showShort("translation feature enabled")
        view?.findViewById<ImageView>(R.id.translate_switch)
            ?.setImageResource(R.drawable.translateon)
        val listView: RecyclerView = view!!.findViewById(R.id.list)
        listView.adapter?.let {
            (it as ChatAdapter).setTranslateOpen(true)
        }
    }

    override fun updateCoins() {
        // The update is posted on the coin label itself, so it runs on the main thread whatever
        // thread called updateCoins. quotaUsed is read when the post runs, not when updateCoins is
        // called.
        view?.findViewById<AppCompatTextView>(R.id.coin_num)?.post {
            view?.findViewById<AppCompatTextView>(R.id.coin_num)?.text =
                CommonConfig.getInstance().quotaUsed.toString()
        }
    }

    override fun setTranslateState(open: Boolean) {
        if (open) {
            view?.findViewById<ImageView>(R.id.translate_switch)
                ?.setImageResource(R.drawable.translateon)
        } else {
            view?.findViewById<ImageView>(R.id.translate_switch)
                ?.setImageResource(R.drawable.translateoff)
        }
    }

    fun handleHistory(targetId: String?, page: Int, data: HistoryListModel) {
        // Passes the target, the page and the history data straight to the presenter.
        presenter?.handleHistory(targetId, page, data)
    }

    /** True when her last text message is older than 30 seconds. */
    fun needGiftHint(items: List<ChatItem>): Boolean {
        if (items.isEmpty()) return false
        val item =
            items.findLast { it.msgType == "text" } ?: return false
        // True only when the last text item was sent by the current user, whose fromId equals
        // DeviceId.deviceId, and sendTime is more than 30 000 ms in the past. An empty list or
        // one with no text item gives false.
        return item.fromId == DeviceId.deviceId && item.sendTime + 30 * 1000 < System.currentTimeMillis()
    }

    fun clearUnread(targetId: String?, count: Int?) {
        presenter?.clearUnread(targetId, count)
    }

    fun finishChat() {
        // Clears the current chat index to -1 before finishing the activity. handleBackPressed
        // does the same on a normal back.
        CommonConfig.getInstance().setCurrentChatIndex(-1)
        activity?.finish()
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("BLOCK_GIRL")])
    fun blockSuccess(expireTime: String) {
        // Handles the "BLOCK_GIRL" event by showing a toast.
        ToastUtil.showShort("Block her success")
    }

    override fun showWhatsapp(response: WhatsAppResponse) {
        // The number is shown only for code 0, non-blank data and an author that is not real, and
        // the unlock is then recorded for authorId under "coinsPerWhatsapp". Every other case,
        // including a real author who has a number, shows a toast and hides the WhatsApp area.
        if (response.code == 0) {
            val data = response.data
            if (!data.isNullOrBlank() && sourceType != "real") {
                view?.findViewById<FrameLayout>(R.id.whatsapp_lay)?.visibility = View.VISIBLE
                view?.findViewById<ImageView>(R.id.whatapp_need_coin)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(R.id.whatapp_account_layout)?.visibility =
                    View.VISIBLE
                view?.findViewById<TextView>(R.id.whatapp_account)?.text =
                    response.data.toString()
                view?.findViewById<LinearLayout>(R.id.whatapp_account_layout)
                    ?.setSingleClickListener { }
                CommonConfig.getInstance().addUnlockedRecord("coinsPerWhatsapp", authorId.toString())
                return
            }
        }
        ToastUtil.showShort("The girl hasn't update her whatsapp")
        view?.findViewById<FrameLayout>(R.id.whatsapp_lay)?.visibility = View.GONE
    }

    override fun updateSendState(msg: ChatItem, success: Boolean) {
        // Acts only when the list has an adapter; the cast expects the ChatAdapter that initView
        // installs.
        val recyclerView = view?.findViewById<RecyclerView>(R.id.list)
        if (recyclerView != null && recyclerView.adapter != null) {
            val listView: RecyclerView = view!!.findViewById(R.id.list)
            val chatAdapter = listView.adapter as ChatAdapter
            // Only the refresh goes through ThreadUtils.runOnUiThread. The lookup and
            // updateSendState run on the caller's thread.
            chatAdapter.updateSendState(msg, success)
            ThreadUtils.post(Runnable { chatAdapter.notifyDataSetChanged() })
        }
    }

    override fun replaceMsg(itemList: List<ChatItem>, needReArrange: Boolean) {
        // needReArrange makes the presenter reload every message for the current type instead of
        // redrawing. Otherwise a gift hint may be shown, and then the list is redrawn on a posted
        // task.
        if (needReArrange) {
            ToastUtil.showIfDebug("need arrange again")
            presenter?.loadMessages(sourceType)
        } else {
            if (needGiftHint(itemList)) {
                showGiftHint()
            }
            val listAdapter = view?.findViewById<RecyclerView>(R.id.list)?.adapter
            if (listAdapter != null) {
                val chatAdapter = listAdapter as ChatAdapter
                ThreadUtils.post(Runnable { chatAdapter.notifyDataSetChanged() })
            }
        }
        Logger.log("11", "replaceMsg")
    }

    override fun insertList(historyList: ArrayList<ChatItem>) {
        // Unlike the other list callbacks, the hint waits 1 s. The task is kept in pendingTask,
        // which the task clears itself and which onDestroy removes if the task is still queued.
        if (needGiftHint(historyList)) {
            val task = Runnable {
                showGiftHint()
                pendingTask = null
            }
            pendingTask = task
            ThreadUtils.postDelayed(task, 1000L)
        }
        Logger.log("11", "insertList")
        val listAdapter = view?.findViewById<RecyclerView>(R.id.list)?.adapter
        if (listAdapter != null) {
            val chatAdapter = listAdapter as ChatAdapter
            ThreadUtils.post(Runnable { chatAdapter.notifyDataSetChanged() })
        }
    }

    override fun insertLatestMsg(data: List<ChatItem>, needReArrange: Boolean) {
        // Follows the same flow as replaceMsg and appendLatestMsg.
        if (needReArrange) {
            ToastUtil.showIfDebug("need arrange again")
            presenter?.loadMessages(sourceType)
        } else {
            if (needGiftHint(data)) {
                showGiftHint()
            }
            val listAdapter = view?.findViewById<RecyclerView>(R.id.list)?.adapter
            if (listAdapter != null) {
                val chatAdapter = listAdapter as ChatAdapter
                ThreadUtils.post(Runnable { chatAdapter.notifyDataSetChanged() })
            }
        }
        Logger.log("11", "insertLatestMsg")
    }

    override fun openAlbum() {
        // A PICK intent for any image type. The chosen Uri comes back in the pickImageRequestCode
        // branch of onActivityResult.
        val intent = Intent()
        intent.action = "android.intent.action.PICK"
        intent.type = "image/*" // 查看类型
        startActivityForResult(intent, pickImageRequestCode)
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("LIKE_GIRL")])
    fun likeSuccess(expireTime: String) {
        // Marks the loaded Girl as liked, so a later openAuthorDetail passes liked as true.
        girl?.liked = true
        ToastUtil.showShort("Like her success")
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("LOAD_LATEST_MSG")])
    fun loadMsg(content: String) {
        // Any "LOAD_LATEST_MSG" event makes the presenter load the latest messages.
        presenter?.loadLatestMessages()
    }

    override fun sendLikeMsg() {
        // Builds one like message between prepareLikeMessage and finishLikeMessage. With an
        // authorName of X, "hello" gives "Hi,X! Nice to meet u!". Any other non-empty action sends
        // a like message with no text set.
        if (likeAction.isNotEmpty()) {
            presenter?.prepareLikeMessage()
            val chatItem = ChatItem().apply { fromId = "-1" }
            val contentModel = ChatContentModel().apply {
                chatItem.msgType = "like"
                setType("like")
                when (likeAction) {
                    "hello" -> setText("Hi," + authorName + "! Nice to meet u!")
                    "like" -> setText("Hi," + authorName + "! I liked you! Could u be my girl?")
                }
            }
            // content holds the model's Gson JSON, or null when CommonConfig has no Gson instance.
            // The model object is also attached to the item directly.
            val gson = CommonConfig.getInstance().gson
            val content = gson?.toJson(contentModel)
            chatItem.setContentModel(contentModel)
            chatItem.content = content
            presenter?.sendMessage(chatItem)
            presenter?.finishLikeMessage()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // -1 is Activity.RESULT_OK. The picked Uri becomes an image message, sent when the
            // presenter allows it and otherwise only added locally. A chat task is logged in both
            // cases.
            requestCode == pickImageRequestCode && resultCode == -1 && data != null -> {
                val uri = data.data

                val chatItem = ChatItem().apply {
                    msgType = "image"
                    fromId = "-1"
                }
                val contentModel = ChatContentModel().apply {
                    setImageUrl(uri.toString())
                    setType("image")
                }
                val gson = CommonConfig.getInstance().gson
                val content = gson?.toJson(contentModel)
                chatItem.setContentModel(contentModel)
                chatItem.content = content

                val canSend = presenter?.canSend() ?: false
                if (canSend) {
                    presenter?.sendMessage(chatItem)
                } else {
                    presenter?.addLocalMessage(chatItem)
                }

                val obj = JSONObject()
                try {
                    obj.put("author_id_str", authorId)
                    obj.put("page_url", pageName)
                    EventLogger.instance.trackTask(
                        SensorsLogConst.Tasks.CHAT,
                        obj
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // This branch does not check the result code. Any return that carries a "result"
            // ChatItem updates both the presenter's copy and the row in the list.
            requestCode == chatImageRequestCode && data != null -> {
                val result =
                    data.getSerializableExtra("result") as ChatItem?
                if (result != null) {
                    presenter?.updateMessage(result)
                    view?.findViewById<RecyclerView>(R.id.list)?.adapter?.let {
                        (it as ChatAdapter).updateItem(result)
                    }
                }
            }
            // After a video call that returns RESULT_OK, the view is set up again and the
            // presenter refreshes status and reloads the messages. Nothing happens when there is
            // no presenter.
            requestCode == videoRequestCode && resultCode == -1 -> {
                presenter?.let {
                    initView()
                    it.setNeedRefresh(true)
                    it.refreshStatus()
                    it.loadMessages(sourceType)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Logger.log(logTag, "onCreate")
        // A missing param1 gives "0", which ends the chat unless the page was opened from the
        // system source. entrySource is only set by newInstance; it is not kept in the arguments.
        authorId = arguments?.getString(param1Key) ?: "0"
        if (authorId == "0") {
            ToastUtil.showShort("wrong id")
            if (entrySource != ChatSource.systemSource()) {
                finishChat()
                return
            }
        }
        // Each optional argument is read only when its key is present, so otherwise the field
        // keeps its default. A key that is present with a null string falls back as written: ""
        // for most fields, "mock" for type.
        if (arguments?.containsKey(dataKey) == true) {
            girl = arguments?.getSerializable(dataKey) as Girl?
        }
        if (arguments?.containsKey(ageKey) == true) {
            age = arguments?.getInt(ageKey, 0) ?: 0
        }
        if (arguments?.containsKey(localeKey) == true) {
            locale = arguments?.getString(localeKey) ?: ""
        }
        if (arguments?.containsKey(descKey) == true) {
            description = arguments?.getString(descKey) ?: ""
        }
        if (arguments?.containsKey(param2Key) == true) {
            authorName = arguments?.getString(param2Key) ?: ""
        }
        if (arguments?.containsKey(param3Key) == true) {
            avatarUrl = arguments?.getString(param3Key) ?: ""
        }
        if (arguments?.containsKey(param10Key) == true) {
            param10Value = arguments?.getInt(param10Key, 0) ?: 0
        }
        if (arguments?.containsKey(typeKey) == true) {
            sourceType = arguments?.getString(typeKey) ?: "mock"
        }
        if (arguments?.containsKey(genderKey) == true) {
            gender = arguments?.getString(genderKey) ?: ""
        }
        if (arguments?.containsKey(udidKey) == true) {
            udid = arguments?.getString(udidKey) ?: ""
        }
        if (arguments?.containsKey(vaccountKey) == true) {
            feedbackMode = arguments?.getBoolean(vaccountKey) ?: false
        }

        // Built only after the arguments are read, because it takes the id, name, avatar and
        // param10 value at construction.
        presenter = ChatDetailPresenterImpl(
            ChatRepository.getInstance(),
            this,
            authorId.toString(),
            authorName,
            avatarUrl,
            param10Value
        )
        if (arguments?.containsKey(fromKey) == true) {
            fromPage = arguments?.getString(fromKey) ?: "default"
        }
        // likeAction is set only for a non-blank value. A blank value keeps "", and sendLikeMsg
        // then does nothing.
        if (arguments?.containsKey(likeKey) == true) {
            val like = arguments?.getString(likeKey)
            if (like.isNullOrBlank().not()) {
                likeAction = arguments?.getString(likeKey) ?: ""
            }
        }
        // Without a Girl argument, one is made from the separate fields, so setGirl always
        // receives a non-null Girl.
        if (girl == null) {
            girl = Girl(authorId, avatarUrl, authorName, age, locale, description)
            girl?.gender = gender
            girl?.type = sourceType
        }
        presenter?.setGirl(girl!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The same view is returned on every call. onViewCreated then runs initView again on that
        // view, setting up its listeners and the list adapter afresh.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_chat, container, false)
        }
        return contentView
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the gift fly layout, the native ad binding and the keyboard helper, removes any
        // queued gift hint, then releases the upload manager.
        contentView?.findViewById<MagicFlyLinearLayout>(R.id.fly_layout)?.release()
        boundAd?.unregisterView()
        boundAd = null
        keyboardHelper?.release()
        val task = pendingTask
        if (task != null) {
            ThreadUtils.removeCallbacks(task)
            pendingTask = null
        }
        com.dayi.aliyunuploadsdk.UploadManager.getInstance().release()
    }

    override fun onPause() {
        // The live player is paused before super.onPause. Removing the keyboard listener stops
        // onSoftKeyboardChange calls while the page is paused.
        liveRoomController?.pause()
        super.onPause()
        Logger.log(logTag, "onPause")
        keyboardHelper?.setListener(null)
    }

    override fun onResume() {
        super.onResume()
        // The helper is created and started only on the first resume; later resumes just attach
        // this fragment as its listener again. Every resume logs a page show and asks the
        // presenter to refresh status.
        if (keyboardHelper == null) {
            keyboardHelper = activity?.let { KeyboardHelper(it) }
            keyboardHelper?.start()
        }
        keyboardHelper?.setListener(this)
        Logger.log(logTag, "onResume")

        val obj = JSONObject()
        try {
            obj.put("author_id_str", authorId)
            obj.put("page_url", pageName)
            EventLogger.instance.trackPageShow(obj)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        presenter?.refreshStatus()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the current Girl under the same data key that onCreate reads from the arguments.
        outState.putSerializable(dataKey, girl)
        Logger.log(logTag, "onSaveInstanceState-1")
    }

    override fun onStop() {
        // Messages are saved before the presenter is stopped.
        presenter?.saveMessages()
        presenter?.stop()
        super.onStop()
        Logger.log(logTag, "onStop")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first, because it installs the ChatAdapter that the load callbacks
        // refresh.
        initView()
        presenter?.loadMessages(sourceType)
        presenter?.loadAuthorInfo(sourceType)
        val prefs = SpUtils.getInstances()
        // The ad loads when the stored count plus one exceeds the threshold. A count of 2 with a
        // threshold of 2 gives 3 > 2, so the ad loads. The count is only read here.
        if (prefs.getInt(AppConfigKeys.SpKeys.chatAdCountKey(), 0) + 1 > CommonConfig.getInstance().getChatAdThreshold()) {
            loadFbAd()
        }
        initGiftPanel()
        // A non-blank SYSMSG argument is added as a local text message once the list exists.
        if (arguments?.containsKey(sysMsgKey) == true) {
            val sysMsg = arguments?.getString(sysMsgKey)
            if (!sysMsg.isNullOrBlank()) {
                val message = arguments?.getString(sysMsgKey)
                if (message != null) {
                    addSystemMessage(message)
                }
            }
        }
    }

    override fun updateAuthor(girlInfo: Girl) {
        // Replaces the Girl and sourceType with the loaded info and redraws the header and the
        // adapter. Then it puts the WhatsApp area in one of three states.
        girl = girlInfo
        sourceType = girlInfo.type
        updateGirlInfo(girlInfo)
        // Start the live room mini player once.
        val roomInfo = girlInfo.roomInfo
        // Started only when the room has play seconds and no controller exists yet. The
        // controller's callback opens a video call with whichever Girl is current at that moment.
        if (roomInfo != null && roomInfo.getPlaySec() > 0 && liveRoomController == null) {
            liveRoomController = LiveRoomController()
            liveRoomController?.bind(
                view?.findViewById<TextureView>(R.id.live_textureview),
                view?.findViewById<DragLayout>(R.id.live_draglayout),
                activity,
                roomInfo
            ) {
                girl?.let { openVideoCall(it) }
            }
            liveRoomController?.start()
        }
        // Unlocked with no number hides the area. Unlocked with a number shows the number, for
        // non-real authors only. Not unlocked shows the coin icon with a short scale animation and
        // an unlock click for non-real authors, and hides the area for real ones.
        if (girlInfo.unLockWhatsappNum && girlInfo.whatsAppNum.isNullOrBlank()) {
            view?.findViewById<FrameLayout>(R.id.whatsapp_lay)?.visibility = View.GONE
            return
        }
        if (girlInfo.unLockWhatsappNum && !girlInfo.whatsAppNum.isNullOrBlank()) {
            if (sourceType != "real") {
                view?.findViewById<FrameLayout>(R.id.whatsapp_lay)?.visibility = View.VISIBLE
                view?.findViewById<ImageView>(R.id.whatapp_need_coin)?.visibility = View.GONE
                view?.findViewById<LinearLayout>(R.id.whatapp_account_layout)?.visibility =
                    View.VISIBLE
                view?.findViewById<LinearLayout>(R.id.whatapp_account_layout)
                    ?.setSingleClickListener { }
                view?.findViewById<TextView>(R.id.whatapp_account)?.text =
                    girlInfo.whatsAppNum.toString()
            }
            return
        }
        if (sourceType != "real") {
            view?.findViewById<FrameLayout>(R.id.whatsapp_lay)?.visibility =
                View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.whatapp_account_layout)?.visibility =
                View.GONE
            view?.findViewById<ImageView>(R.id.whatapp_need_coin)?.visibility =
                View.VISIBLE
            val scaleAnimator =
                AnimUtil.scale(view?.findViewById<ImageView>(R.id.whatapp_need_coin), 1f)
            if (scaleAnimator != null) {
                scaleAnimator.repeatCount = 1
                scaleAnimator.start()
            }
            view?.findViewById<ImageView>(R.id.whatapp_need_coin)
                ?.setSingleClickListener(block = UpdateAuthorWhatsappClick(this))
        } else {
            val whatsappLay: FrameLayout = view!!.findViewById(R.id.whatsapp_lay)
            whatsappLay.visibility = View.GONE
        }
    }

    fun initView() {
        // Real authors get no WhatsApp, video or photo controls, and all other authors get all
        // three. This also runs after a video call, so visibility follows the current sourceType.
        if (sourceType == "real") {
            view?.findViewById<FrameLayout>(R.id.whatsapp_lay)?.visibility =
                View.GONE
            view?.findViewById<ImageView>(R.id.video)?.visibility =
                View.GONE
            view?.findViewById<ImageView>(R.id.photo)?.visibility =
                View.GONE
        } else {
            view?.findViewById<FrameLayout>(R.id.whatsapp_lay)?.visibility =
                View.VISIBLE
            view?.findViewById<ImageView>(R.id.video)?.visibility =
                View.VISIBLE
            view?.findViewById<ImageView>(R.id.photo)?.visibility =
                View.VISIBLE
        }

        view?.findViewById<ImageView>(R.id.back)
            ?.setSingleClickListener {
                // The back button and the back key share the same rule: a non-empty fromPage sets
                // result 4939 before onBackPressed.
                if (fromPage.isNotEmpty()) {
                    activity?.setResult(4939)
                }
                activity?.onBackPressed()
            }

        view?.findViewById<ImageView>(R.id.report)
            ?.setSingleClickListener {
                val back: ImageView = view!!.findViewById(R.id.back)
                // The more menu uses udid when present, otherwise authorId, and is anchored to the
                // back button.
                if (!udid.isNullOrBlank()) {
                    showMoreMenu(udid, back)
                } else {
                    showMoreMenu(authorId, back)
                }
            }

        // In feedback mode, a name containing "Feedback" keeps the layout but hides its coin and
        // VIP buttons and shows a help text; any other name hides the layout. Outside feedback
        // mode the tip states the free count and the price, e.g. 3 free chances and then 10 coins
        // per message.
        if (feedbackMode) {
            if (authorName.contains("Feedback")) {
                view?.findViewById<TextView>(R.id.get_coin)?.visibility =
                    View.GONE
                view?.findViewById<TextView>(R.id.get_vip)?.visibility =
                    View.GONE
                view?.findViewById<AppCompatTextView>(R.id.tip)?.text =
                    "If have any questions, you can feedback here and we will help to solve your problems."
            } else {
                view?.findViewById<ConstraintLayout>(R.id.get_layout)?.visibility =
                    View.GONE
            }
        } else {
            val freeTimes = CommonConfig.getInstance().getFreeChatCount(sourceType)
            view?.findViewById<AppCompatTextView>(R.id.tip)?.text =
                "You have $freeTimes free chances to send message. After that 1 message cost ${
                    CommonConfig.getInstance().getCoinsPerMessage()
                } coins. Become VIP to enjoy unlimited messages for free."
        }

        // The system entry hides the get layout whatever the branch above did.
        if (entrySource == ChatSource.systemSource()) {
            view?.findViewById<ConstraintLayout>(R.id.get_layout)?.visibility =
                View.GONE
        }

        view?.findViewById<ImageView>(R.id.close_tip)
            ?.setSingleClickListener {
                view?.findViewById<AppCompatTextView>(R.id.tip)?.visibility =
                    View.GONE
                view?.findViewById<ConstraintLayout>(R.id.get_layout)?.visibility =
                    View.GONE
                it.visibility = View.GONE
                view?.findViewById<ImageView>(R.id.close_tip)?.visibility =
                    View.GONE
                view?.findViewById<AppCompatTextView>(R.id.tip)?.visibility =
                    View.GONE
            }

        // Consumes only the ACTION_UP of the back key. Other keys return false and pass on.
        view?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                if (fromPage.isNotEmpty()) {
                    activity?.setResult(4939)
                }
                activity?.onBackPressed()
                true
            } else {
                false
            }
        }
        view?.findViewById<TextView>(R.id.title_top)?.text = authorName

        view?.findViewById<TextView>(R.id.title_top)
            ?.setSingleClickListener {
                onTitleTap()
            }

        view?.findViewById<ImageView>(R.id.translate_switch)
            ?.setSingleClickListener {
                // The logged action is the state being switched to: "ON" when translation is off
                // right now.
                val obj = JSONObject()
                try {
                    obj.put(LogKeys.clickName, "translate")
                    obj.put(LogKeys.clickElement, "SWITCH")
                    obj.put(
                        LogKeys.clickAction,
                        if (presenter?.isTranslateOpen() == true) "OFF" else "ON"
                    )
                    obj.put("page_url", "Dialogue")
                    obj.put("author_id_str", authorId)
                    obj.put("page_url_parameter", authorId)
                    EventLogger.instance.trackClick(obj)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                presenter?.toggleTranslate()
            }

        // The header avatar is loaded here from the argument fields and loaded again by
        // updateGirlInfo once the author info arrives.
        val icon: ImageView = view!!.findViewById(R.id.icon)
        showGirlAvatar(icon)

        view?.findViewById<ConstraintLayout>(R.id.info_layout)
            ?.setSingleClickListener {
                openAuthorDetail()
            }

        view?.findViewById<TextView>(R.id.get_vip)
            ?.setSingleClickListener {
                openRecharge()
            }

        view?.findViewById<TextView>(R.id.get_coin)
            ?.setSingleClickListener {
                openRecharge()
            }

        // The ChatAdapter takes a copy of the author fields and the translate flag at this moment.
        // Later changes reach it through setGirl and setTranslateOpen.
        val listView = view?.findViewById<RecyclerView>(R.id.list)
        if (listView != null) {
            listView.layoutManager = LinearLayoutManager(listView.context)
            listView.adapter = ChatAdapter(
                authorId.toString(),
                avatarUrl,
                authorName,
                age,
                locale,
                description,
                girl,
                { item: ChatItem -> openChatImage(item) },
                presenter?.isTranslateOpen() ?: false,
                sourceType,
                gender
            ).apply { listener = InitViewItemListener(this@ChatFragment) }
            // Touching the list drops input focus and hides the keyboard and the gift panel.
            // Returning false lets the list still scroll.
            listView.setOnTouchListener { _, _ ->
                view?.findViewById<AppCompatEditText>(R.id.edit_msg)?.isFocusable = false
                activity?.let { KeyboardUtils.hideSoftInput(it) }
                hideGiftPanel()
                false
            }
            // When the list's bottom edge moves up, it scrolls toward the end, with itemCount
            // passed as the target.
            listView.addOnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
                if (bottom < oldBottom) {
                    val listAdapter = view?.findViewById<RecyclerView>(R.id.list)?.adapter
                    if (listAdapter != null) {
                        val recyclerView: RecyclerView = view!!.findViewById(R.id.list)
                        recyclerView.layoutManager?.smoothScrollToPosition(
                            view?.findViewById<RecyclerView>(R.id.list),
                            null,
                            listAdapter.itemCount
                        )
                    }
                }
            }
        }

        view?.findViewById<ImageView>(R.id.gift)
            ?.setSingleClickListener {
                resetInputPanel()
                openAddCoins()
            }

        view?.findViewById<ImageView>(R.id.whatapp_need_coin)
            ?.setSingleClickListener(block = InitViewWhatsappClick(this))

        view?.findViewById<ImageView>(R.id.video)
            ?.setSingleClickListener(block = VideoCallClick(this))

        view?.findViewById<ImageView>(R.id.photo)
            ?.setSingleClickListener {
                // Both storage permissions must be granted before the presenter picks an image.
                // Errors from the permission stream are ignored.
                RxPermissions(this)
                    .request(
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"
                    )
                    .subscribe(Consumer<Boolean> { granted ->
                        if (granted) {
                            presenter?.pickImage()
                        } else {
                            ToastUtil.showShort("We need Storage permission")
                        }
                    }, Consumer<Throwable> { })
            }

        // Touching the input makes it focusable again after showNoCoinPopu or the list touch
        // turned that off. It also hides the gift panel and scrolls to the bottom 300 ms later.
        // Returning false lets the EditText handle the touch.
        view?.findViewById<AppCompatEditText>(R.id.edit_msg)?.setOnTouchListener { _, event ->
            Logger.log(
                "edit_msg",
                "Touch:" + event.action
            )
            view?.findViewById<AppCompatEditText>(R.id.edit_msg)?.isFocusable = true
            hideGiftPanel()
            view?.findViewById<AppCompatEditText>(R.id.edit_msg)?.isFocusableInTouchMode = true
            ThreadUtils.postDelayed(Runnable { scrollToBottomRecycler() }, 300L)
            false
        }

        view?.findViewById<ImageView>(R.id.send)
            ?.setSingleClickListener {
                val editMsg: AppCompatEditText = view!!.findViewById(R.id.edit_msg)
                if (editMsg.text != null) {
                    val editMsgText: AppCompatEditText = view!!.findViewById(R.id.edit_msg)
                    if (editMsgText.text.toString().isNotEmpty()) {
                        val chatItem = ChatItem()
                        chatItem.msgType = "text"
                        chatItem.fromId = "-1"
                        val contentModel = ChatContentModel()
                        contentModel.setType("text")
                        contentModel.setText(
                            view?.findViewById<AppCompatEditText>(R.id.edit_msg)?.text?.toString()
                        )
                        val gson = CommonConfig.getInstance().gson
                        val content = gson?.toJson(contentModel)
                        chatItem.setContentModel(contentModel)
                        chatItem.content = content
                        // If canSend is true, the message is sent. Otherwise, with no free
                        // messages and no active VIP, either a pay chooser or the no-coin pop-up
                        // appears, and the text stays in the box. With free messages or VIP but
                        // canSend false, the message is only added locally.
                        val canSend = presenter?.canSend() ?: false
                        if (!canSend) {
                            val currentPresenter = presenter
                            if ((currentPresenter == null || !currentPresenter.hasFreeMessages()) &&
                                !CommonConfig.getInstance().isVipActive()
                            ) {
                                var showPayPopup = false
                                // The pay chooser is used only once for the "chat" scene: when VIP
                                // is off, chat is not unlocked, the scenes include "chat" and no
                                // pay pop-up has been counted yet. A null presenter counts as
                                // having no free messages.
                                if (!CommonConfig.getInstance().isVipActive() &&
                                    !CommonConfig.getInstance().isUnlocked("coinsPerChat") &&
                                    CommonConfig.getInstance().getPayChooserScenes() != null
                                ) {
                                    val inChatScene =
                                        CommonConfig.getInstance().getPayChooserScenes()?.contains("chat")!!
                                    if (inChatScene && CommonConfig.getInstance().getPayPopupCount() == 0) {
                                        showPayPopup = true
                                    }
                                }
                                if (showPayPopup) {
                                    val payActivity = activity as? BasePayActivity
                                    if (payActivity != null) {
                                        val payType = payActivity.getPayPopupType()
                                        val editText: AppCompatEditText =
                                            view!!.findViewById(R.id.edit_msg)
                                        // Only a host that is a BasePayActivity shows the chooser;
                                        // its coin and VIP choices open the buy pop-up with type 0
                                        // or 1. With any other host nothing appears, and the click
                                        // still ends here.
                                        payActivity.showPayPopup(
                                            payType,
                                            editText,
                                            3,
                                            object : PayPopupCallback {
                                                override fun onBuyCoins() {
                                                    super.onBuyCoins()
                                                    showBuyPop("coinsPerChat", 0, false)
                                                }

                                                override fun onBuyVip() {
                                                    super.onBuyVip()
                                                    showBuyPop("coinsPerChat", 1, false)
                                                }
                                            },
                                            0,
                                            false,
                                            null
                                        )
                                    }
                                    return@setSingleClickListener
                                }
                                showNoCoinPopu()
                                return@setSingleClickListener
                            }
                        }
                        if (canSend) {
                            presenter?.sendMessage(chatItem)
                        } else {
                            presenter?.addLocalMessage(chatItem)
                        }
                        val obj = JSONObject()
                        try {
                            obj.put("author_id_str", authorId)
                            obj.put("page_url", pageName)
                            EventLogger.instance.trackTask(SensorsLogConst.Tasks.CHAT, obj)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // After a send or local add, the box is cleared, the send icon reset and
                        // the list scrolled.
                        view!!.findViewById<AppCompatEditText>(R.id.edit_msg).setText("")
                        view?.findViewById<ImageView>(R.id.send)
                            ?.setImageResource(R.drawable.btn_send_nomsg)
                        scrollToBottomRecycler()
                        return@setSingleClickListener
                    }
                }
                // Reached only when the box is empty, since every other path returns earlier.
                ToastUtil.showShort("empty msg")
            }

        view?.findViewById<AppCompatEditText>(R.id.edit_msg)
            ?.apply {
                setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        resetInputPanel()
                    }
                }
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        charSequence: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                        Logger.log(
                            "edit_msg",
                            "beforeTextChanged:" + charSequence?.toString()
                        )
                    }

                    override fun onTextChanged(
                        charSequence: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                        Logger.log("edit_msg", "onTextChanged:" + charSequence?.toString())
                        val send =
                            this@ChatFragment.view?.findViewById<ImageView>(R.id.send)
                        // The send icon shows whether the box holds any text.
                        if ((charSequence?.length ?: 0) > 0) {
                            send?.setImageResource(R.drawable.btn_send_msg)
                        } else {
                            send?.setImageResource(R.drawable.btn_send_nomsg)
                        }
                    }

                    override fun afterTextChanged(editable: Editable?) {}
                })
            }

        // The tip row shows only when tips exist and the page is not in feedback mode.
        val chatTips = CommonConfig.getInstance().getChatTips()
        val llMsgTip: LinearLayout = view!!.findViewById(R.id.msg_tip)
        llMsgTip.visibility =
            if (!chatTips.isNullOrEmpty() && !feedbackMode) View.VISIBLE else View.GONE

        val tipListView = view?.findViewById<RecyclerView>(R.id.chat_tip_recycler_view)
        if (tipListView != null) {
            tipListView.layoutManager = LinearLayoutManager(
                activity,
                RecyclerView.HORIZONTAL,
                false
            )
            adapter = MsgTipAdapter(R.layout.item_chat_tip_layout, null)
            tipListView.adapter = adapter
            adapter.setList(CommonConfig.getInstance().getChatTips())
            // Tapping a tip puts its text in the box and presses send, so it goes through the same
            // coin checks; the tip row is then hidden. The position is looked up in CommonConfig's
            // current tip list.
            adapter.setOnItemClickListener(object : com.chad.library.adapter.base.listener.OnItemClickListener {
                override fun onItemClick(quickAdapter: BaseQuickAdapter<*, *>, itemView: View, position: Int) {
                    this@ChatFragment.view!!.findViewById<AppCompatEditText>(R.id.edit_msg)
                        .setText(CommonConfig.getInstance().getChatTips()[position])
                    this@ChatFragment.view?.findViewById<ImageView>(R.id.send)?.performClick()
                    this@ChatFragment.view?.findViewById<LinearLayout>(R.id.msg_tip)?.visibility =
                        View.GONE
                    this@ChatFragment.view?.findViewById<RecyclerView>(R.id.chat_tip_recycler_view)?.visibility =
                        View.GONE
                }
            })
        }

        // Tapping the collapsed row shows the tip list again.
        view?.findViewById<LinearLayout>(R.id.msg_tip)?.setSingleClickListener {
            view?.findViewById<RecyclerView>(R.id.chat_tip_recycler_view)?.visibility =
                View.VISIBLE
        }
    }

    override fun onSoftKeyboardChange(
        height: Int,
        orientation: Int
    ) {
        Logger.log(logTag, "onKeyboardHeightChanged height:$height")
        // Any keyboard change closes the gift hint while the activity is alive.
        if (activity?.isFinishing == false && activity?.isDestroyed == false) {
            giftPopup?.dismiss()
        }
        // A positive height shifts the chat layout up by that height plus keyboardHeight. A report
        // of -48 stores 48, so a later height of 800 moves the layout by -848. A report of 0
        // resets the extra to 0.
        if (height > 0) {
            keyboardVisible = true
            view!!.findViewById<ConstraintLayout>(R.id.chat_layout)
                .animate().translationY(-(height + keyboardHeight).toFloat())
                .setDuration(0L)
                .start()
        } else {
            keyboardVisible = false
            keyboardHeight = Math.abs(height)
            Logger.log(logTag, "xHeight:$keyboardHeight")
            view!!.findViewById<ConstraintLayout>(R.id.chat_layout)
                .animate().translationY(0f).setDuration(0L).start()
        }
    }

    /** Closes the gift panel if it is open; returns true when the back press was handled. */
    fun handleBackPressed(): Boolean {
        val giftPanLayout: ConstraintLayout = view!!.findViewById(R.id.gift_pan_layout)
        if (giftPanLayout.visibility == View.VISIBLE) {
            val giftPanel: ConstraintLayout = view!!.findViewById(R.id.gift_pan_layout)
            giftPanel.visibility = View.GONE
            return true
        }
        // Leaving the chat clears the current chat index, as finishChat does.
        CommonConfig.getInstance().setCurrentChatIndex(-1)
        return false
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("SHOW_BUY_POP")])
    fun showBuyView(msg: String) {
        // The "SHOW_BUY_POP" event reuses the no-coin pop-up.
        showNoCoinPopu()
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("SHOW_GIFT_HINT_CHAT_DETAIL")])
    fun showGiftEvent(arg: String) {
        showGiftHint()
    }

    override fun addMsg(msg: ChatItem) {
        // Appends through the adapter and scrolls to its new last item. With 8 items after adding,
        // it scrolls to position 7.
        val listAdapter = view?.findViewById<RecyclerView>(R.id.list)?.adapter
        if (listAdapter != null) {
            val chatAdapter = listAdapter as ChatAdapter
            chatAdapter.addMessage(msg)
            view?.findViewById<RecyclerView>(R.id.list)
                ?.smoothScrollToPosition(chatAdapter.getData().size - 1)
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("NEW_MESSAGE_AUTHOR_ID")])
    fun update(content: String) {
        // The content must split on "_" into exactly two parts, and the first must equal authorId.
        // With authorId "123", "123_abc" calls onNewMessage("abc"); "124_abc", "123_a_b" and blank
        // text are ignored. Errors are swallowed.
        if (content.trim().isNotEmpty()) {
            try {
                val session = content.split("_")
                if (session.isNotEmpty() && session.size == 2) {
                    val did = session[0]
                    val aid = session[1]
                    if (did.isNotBlank() && did == authorId.toString()) {
                        presenter?.onNewMessage(aid)
                    }
                }
            } catch (e: Throwable) {
            }
        }
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("REMAIN_MSG_TIME")])
    fun updateMsgTimes(time: String) {
        // Once a count is shown, larger values are ignored, so the count only goes down. From 5,
        // "7" is ignored and "3" updates the hint. "0" or any negative value clears the hint and
        // resets to -1, after which any value is accepted. Text that is not a number makes
        // Integer.parseInt throw NumberFormatException, which is not caught here.
        if (Integer.parseInt(time) > remainingMsgTimes && remainingMsgTimes != -1) {
            return
        }

        val editText = view?.findViewById<AppCompatEditText>(R.id.edit_msg)
        if (Integer.parseInt(time) > 0) {
            editText?.hint =
                this.getString(R.string.chat_message_free_remain_time, time)

            this.remainingMsgTimes = Integer.parseInt(time)
        } else if (Integer.parseInt(time) < 0) {

            editText?.hint = ""

            this.remainingMsgTimes = -1
        } else if (Integer.parseInt(time) == 0) {
            editText?.hint = ""
            this.remainingMsgTimes = -1
        }
    }

    override fun updateMsg(msg: ChatItem) {
        presenter?.updateMessage(msg)

        view?.findViewById<RecyclerView>(R.id.list)?.adapter?.let {
            (it as ChatAdapter).updateItem(msg)
        }
    }

    override fun appendLatestMsg(
        data: List<ChatItem>,
        needReArrange: Boolean
    ) {
        // Follows the same flow as replaceMsg and insertLatestMsg.
        if (needReArrange) {
            ToastUtil.showIfDebug("need arrange again")
            presenter?.loadMessages(sourceType)
        } else {
            if (needGiftHint(data)) {
                showGiftHint()
            }
            val listAdapter = view?.findViewById<RecyclerView>(R.id.list)?.adapter
            if (listAdapter != null) {
                val chatAdapter = listAdapter as ChatAdapter
                ThreadUtils.post(Runnable { chatAdapter.notifyDataSetChanged() })
            }
        }
        Logger.log("11", "insertLatestMsg")
    }

    fun addSystemMessage(sysMsg: String) {
        // Empty text is skipped. The message gets fromId "-1" and is only added locally through
        // the presenter, never sent.
        if (sysMsg.isEmpty()) return
        val chatItem = ChatItem().apply { fromId = "-1" }
        val contentModel = ChatContentModel().apply {
            chatItem.msgType = "text"
            setType("text")
            setText(sysMsg)
        }
        val gson = CommonConfig.getInstance().gson
        val content = gson?.toJson(contentModel)
        chatItem.setContentModel(contentModel)
        chatItem.content = content

        presenter?.addLocalMessage(chatItem)
    }

    private fun resetInputPanel() {}

    /** The view [id] of this page, or null while the page has no view. */
    fun <T : View> findViewCached(id: Int): T? = view?.findViewById(id)

    /** Shows the photo of [msg] unlocked: its price is cleared in the list and the database. */
    fun showItemDetail(msg: ChatItem) {
        // Returns without a change when Gson is missing or the content parses to null. Otherwise
        // the price is set to 0, the JSON is rewritten and updateMsg updates both the presenter
        // and the list.
        val gson = CommonConfig.getInstance().gson ?: return
        val content = gson.fromJson(msg.content, ChatContentModel::class.java) ?: return
        content.setCoins(0)
        msg.content = gson.toJson(content)
        msg.setContentModel(content)
        updateMsg(msg)
    }

    /** The block confirmation was closed: the next one is built afresh. */
    fun onBlockDismiss() {
        reportPopup = null
    }

    fun onBlockPopupShown() {
        // Hides the soft keyboard when the block pop-up appears.
        activity?.let { KeyboardUtils.hideSoftInput(it) }
    }

    private fun onPopupDismiss() {
        // Called from the buy dialog's dismiss listener; showBuyDialog builds a new dialog the
        // next time.
        buyPopup = null
    }

    override fun showGift(gift: GiftModel) {
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("HIDE_POPUP")])
    fun hidePop(content: String) {
    }

    private fun updateGirlInfo(girl: Girl?) {
        // Skipped when the page came from video_vertical_1 or video_vertical_2. Otherwise the
        // avatar is loaded again through IconUrlCache, the title is set to the nickname and the
        // adapter gets the new Girl.
        if (fromPage != "video_vertical_1" && fromPage != "video_vertical_2") {
            val requestOptions = RequestOptions().skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .transform(CircleCrop())
            view?.findViewById<ImageView>(R.id.icon)?.let {
                IconUrlCache.getInstance().loadIcon(
                    girl?.avatarList?.firstOrNull()?.url,
                    girl?.authorId,
                    girl?.avatarList,
                    it,
                    requestOptions,
                    DrawableTransitionOptions()
                )
            }
            view?.findViewById<TextView>(R.id.title_top)?.text = girl?.nickname
            view?.findViewById<RecyclerView>(R.id.list)?.adapter?.let {
                (it as ChatAdapter).setGirl(girl)
            }
        }
    }

    private fun loadFbAd() {
        // The next ad is taken from CommonConfig only when the ad switch and its adsManager both
        // exist.
        val facebookAdsConfig = CommonConfig.getInstance().getFbAdSwitch()
        if (facebookAdsConfig != null && facebookAdsConfig.adsManager != null) {
            val ad = CommonConfig.getInstance().nextFbAd()
            if (ad != null) {
                showNativeAd(ad)
            }
        }
    }

    private fun hideGiftPanel() {
        view?.findViewById<ConstraintLayout>(R.id.gift_pan_layout)?.visibility = View.GONE
    }

    private fun showNativeAd(nativeAd: NativeAd?) {
        // Inflates fb_ad_banner into the container and fills the texts and the AdChoices view. It
        // registers the chosen clickable views and keeps the ad in boundAd so that onDestroy can
        // unregister it.
        adView = contentView?.findViewById<NativeAdLayout>(R.id.native_banner_ad_container)
        if (adView != null && nativeAd != null) {
            nativeAd.unregisterView()
            adView!!.visibility = View.VISIBLE
            adContentView = LayoutInflater.from(activity).inflate(R.layout.fb_ad_banner, adView, false)
            adView!!.addView(adContentView)
            adChoicesContainer =
                adContentView!!.findViewById<LinearLayout>(R.id.ad_choices_container)
            adChoicesContainer?.let {
                it.removeAllViews()
                it.addView(AdOptionsView(activity, nativeAd, adView), 0)
            }
            val nativeAdIcon: MediaView = adContentView!!.findViewById(R.id.native_ad_icon)
            val nativeAdTitle: TextView = adContentView!!.findViewById(R.id.native_ad_title)
            val nativeAdBody: TextView = adContentView!!.findViewById(R.id.native_ad_body)
            val nativeAdSocialContext: TextView =
                adContentView!!.findViewById(R.id.native_ad_social_context)
            val nativeAdCallToAction: Button =
                adContentView!!.findViewById(R.id.native_ad_call_to_action)
            adMediaView = adContentView!!.findViewById<MediaView>(R.id.native_ad_media)
            nativeAdSocialContext.text = nativeAd.adSocialContext
            nativeAdCallToAction.text = nativeAd.adCallToAction
            nativeAdCallToAction.visibility =
                if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
            nativeAdTitle.text = nativeAd.advertiserName
            nativeAdBody.text = nativeAd.adBodyText
            val clickableViews = ArrayList<View>()
            // Each letter of the config marks clickable parts: t = texts, i = icon, b = button, a = all.
            loop@ for (item in CommonConfig.getInstance().getNativeAdClickArea()) {
                // For example, "ti" makes the title, body and icon clickable. "ta" lists the title
                // and body twice, since 'a' adds every view and then stops the loop. Any other
                // letter is ignored.
                when (item) {
                    't' -> {
                        clickableViews.add(nativeAdTitle)
                        clickableViews.add(nativeAdBody)
                    }
                    'i' -> clickableViews.add(nativeAdIcon)
                    'b' -> clickableViews.add(nativeAdCallToAction)
                    'a' -> {
                        clickableViews.add(nativeAdCallToAction)
                        clickableViews.add(nativeAdTitle)
                        clickableViews.add(nativeAdIcon)
                        clickableViews.add(nativeAdBody)
                        if (adMediaView != null) {
                            clickableViews.add(adMediaView!!)
                        }
                        break@loop
                    }
                }
            }
            nativeAd.registerViewForInteraction(adView, nativeAdIcon, clickableViews)
            boundAd = nativeAd
        }
    }

    /** Fills the gift panel and sets up its recharge button. */
    private fun initGiftPanel() {
        // Clearing first keeps repeated calls from duplicating gifts, and a null config list
        // leaves the panel empty. Gifts are laid out four per row, and tapping one runs
        // sendGiftItem.
        giftList.clear()
        val gifts = CommonConfig.getInstance().giftList
        if (gifts != null) {
            giftList.addAll(gifts)
        }
        view?.findViewById<RecyclerView>(R.id.gift_list)?.layoutManager =
            GridLayoutManager(activity, 4, GridLayoutManager.VERTICAL, false)
        view?.findViewById<RecyclerView>(R.id.gift_list)?.adapter =
            GiftAdapter(giftList, object : GiftAdapter.GiftClickListener {
                override fun onGiftClick(gift: GiftModel) {
                    sendGiftItem(gift)
                }
            })
        view?.findViewById<RecyclerView>(R.id.gift_list)
            ?.addItemDecoration(SpaceItemDecoration(SystemUtil.dp2px(2f), SystemUtil.dp2px(2f)))
        view?.findViewById<AppCompatTextView>(R.id.coin_num)?.text =
            CommonConfig.getInstance().quotaUsed.toString()
        view?.findViewById<AppCompatTextView>(R.id.recharge)
            ?.setSingleClickListener {
                val obj = JSONObject()
                try {
                    obj.put(LogKeys.clickName, "recharge")
                    obj.put(LogKeys.clickElement, "BUTTON")
                    obj.put(LogKeys.clickAction, "OPEN")
                    obj.put("author_id_str", girl?.authorId)
                    obj.put("page_url", "Dialogue")
                    obj.put("page_url_parameter", authorId)
                    EventLogger.instance.trackClick(obj)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                startActivity(Intent(activity, AddActivity::class.java))
            }
    }

    /**
     * Argument keys for the Bundle read in onCreate, plus the gift-hint timing shared by the whole
     * process.
     */
    companion object {
        val param1Key = "param1"
        val param2Key = "param2"
        val param3Key = "param3"
        val param10Key = "param10"
        private const val fromKey = "from"

        private const val dataKey = "data"
        private const val ageKey = "age"
        val localeKey = "locale"
        val descKey = "desc"
        private const val typeKey = "type"
        private const val genderKey = "gender"
        private const val udidKey = "udid"
        private const val vaccountKey = "vaccount"
        private const val likeKey = "like"

        private const val sysMsgKey = "SYSMSG"

        /**
         * One minute, in milliseconds.
         */
        private const val giftHintInterval = 60L * 1000L
        /**
         * A static field, so the last hint time is shared by every instance until the process
         * ends.
         */
        private var lastGiftClickTime = 0L

        /**
         * These helpers let code outside the class call private methods of a given fragment.
         */
        fun triggerAuthorDetail(fragment: ChatFragment) = fragment.openAuthorDetail()

        fun triggerChatImage(fragment: ChatFragment, item: ChatItem) = fragment.openChatImage(item)

        fun triggerVideoCall(fragment: ChatFragment, girl: Girl) = fragment.openVideoCall(girl)

        fun triggerBuyPopup(fragment: ChatFragment, buyType: String, type: Int, isVideoCall: Boolean) =
            fragment.showBuyPop(buyType, type, isVideoCall)

        /** Asks before blocking [label]. */
        fun triggerConfirmDialog(fragment: ChatFragment, label: String, anchor: View) =
            ThreadUtils.post(ShowBlockConfirm(fragment, label, anchor))

        fun triggerReportPopup(fragment: ChatFragment, label: String, anchor: View) =
            fragment.showReportPopup(label, anchor)

        fun loadAvatarView(fragment: ChatFragment, icon: ImageView) = fragment.showGirlAvatar(icon)

        /**
         * entrySource is stored on the instance, not in the bundle, so onCreate and initView see
         * it only on instances made here.
         */
        fun newInstance(bundle: Bundle?, source: String?): ChatFragment {
            val fragment = ChatFragment()
            fragment.arguments = bundle
            fragment.entrySource = source
            return fragment
        }
    }
}
