/*
 * Shows an author's profile page: a header with avatar, stats, voice intro and follow state, a
 * horizontal list of the author's videos, a gift strip, a WhatsApp unlock area and an occasional
 * native ad. onCreate builds the AuthorPresenter and reads the arguments, and onViewCreated wires
 * the listeners and asks the presenter to load data. The presenter then calls back through the
 * AuthorView methods (bindGirlInfo, showVideos, showWhatsapp, showWhatsappInfo, refreshAdapter) to
 * fill the views. Paid actions set a pay-from tag through the base class before opening a pay
 * dialog, and handleNextAction reads that tag to finish the action after payment. RxBus-tagged
 * methods let other screens push unlock, follow and video-call events into the page.
 */
package com.example.other.author

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.example.cache.IconUrlCache
import com.example.config.App2
import com.example.config.BillingRepository
import com.example.config.BlurTransformation
import com.example.config.CommonConfig
import com.example.config.DeviceId
import com.example.config.ImageLoadTracker
import com.example.config.ImageLoader
import com.example.config.LocaleUtil
import com.example.config.Logger
import com.example.config.SpUtils
import com.example.config.SystemUtil
import com.example.config.ThreadUtils
import com.example.config.ToastUtil
import com.example.config.ViewAnimations
import com.example.config.ViewUtils
import com.example.config.base.PayTypeCallback
import com.example.config.base.fragment.BasePayFragment
import com.example.config.coin.AddActivity
import com.example.config.config.AppConfigKeys
import com.example.config.follow.FollowModule
import com.example.config.follow.FollowModel
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.LogKeys
import com.example.config.model.ChatItem
import com.example.config.model.Girl
import com.example.config.model.PlayVideos
import com.example.config.model.Video
import com.example.config.model.WhatsAppResponse
import com.example.config.model.gift.GiftInfo
import com.example.config.model.gift.GiftModel
import com.example.config.dialog.ReportDialog
import com.example.config.setSingleClickListener
import com.example.config.view.DragLayout
import com.example.config.view.ListDividerDecoration
import com.example.other.R
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.newplay.play.PlayActivityNew
import com.example.other.newplay.play.PlayFragment
import com.example.other.play.GiftAdapter
import com.example.other.play.PlayVideoNewActivity
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import kotlin.random.Random

/**
 * Presenter-driven profile view; most public properties have private setters, so only this
 * fragment changes the author identity fields.
 */
class AuthorFragment : BasePayFragment(), AuthorView {
    /**
     * Assigned in onCreate; any lifecycle callback or click that reads it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var presenter: AuthorPresenter

    /**
     * Created at most once, in bindGirlInfo, when the author has a room with a positive playSec;
     * onPause pauses it.
     */
    private var liveHelper: LiveRoomController? = null

    /**
     * Created in onCreate and disposed in onDestroyView; the text-based follow toggle in
     * initClickListeners sends follow and unfollow requests through it.
     */
    var followModule: FollowModule? = null
        private set

    /**
     * Built lazily on the first showGiftPanel call and reused, so its gift list and listeners are
     * fixed from that first build.
     */
    var giftPopup: com.qmuiteam.qmui.widget.popup.QMUIPopup? = null
        private set

    /**
     * Coin balance label inside the gift popup; it is set again from quotaUsed on every
     * showGiftPanel call.
     */
    private var coinNumView: AppCompatTextView? = null
    private val giftModels = ArrayList<GiftModel>()
    /**
     * Starts at "-1", which onViewCreated treats as "no id"; readArguments fills it and
     * bindGirlInfo may replace it with the author's udid for chatGirl authors.
     */
    var authorId: String? = "-1"
        private set
    /**
     * Passed to loadChatGirl for chatGirl authors and to the video call screen; readArguments
     * defaults it to "-1".
     */
    private var udid = ""
    /**
     * A non-blank number from the arguments makes showWhatsapp display it directly, without
     * checking the author's own unlock state.
     */
    private var whatsappNum = ""
    var avatarUrl = ""
        private set
    var nickname = ""
        private set
    /**
     * Stays "0" unless the arguments carry the video id key; it is handed to every loadVideos
     * call.
     */
    private var videoId = "0"
    /**
     * Picks how the follow button is set up: FROM_MATCH_KEY forces "Followed", FROM_SPIN_KEY
     * leaves it mostly alone, and an empty value uses the liked state.
     */
    private var fromSource = ""
    var authorType = ""
        private set
    /**
     * "0" means no age was passed, so bindGirlInfo falls back to the author's own age.
     */
    private var age = "0"
    private var liked = false
    /**
     * Backing list handed to AuthorAdapter and to the player screen; its size decides whether the
     * empty tip or the list is shown.
     */
    private val videos = ArrayList<Video>()
    /**
     * Set when the blurred header image fails to load, so a later bindGirlInfo also reloads the
     * header thumbnail.
     */
    private var needRefresh = false
    /**
     * Refilled in place by setupGiftList; the GiftInfoAdapter built there holds this same list.
     */
    private val giftInfoList = ArrayList<GiftInfo.GiftInfoBean.GiftInfoListBean>()
    /**
     * Replaced by a new player on each voice tap and released in onStop.
     */
    private var voicePlayer = MediaPlayer()
    /**
     * Built once by showUnlockPopup and kept for later calls.
     */
    var unlockPopup: PopupWindow? = null
        private set
    /**
     * Cancelled before each restart and in onDestroyView, so at most one countdown updates the ad
     * close label.
     */
    private var adCountDownTimer: CountDownTimer? = null
    private var nativeAdLayout: NativeAdLayout? = null
    private var adView: View? = null
    /**
     * The ad last registered for interaction; onDestroyView unregisters it so the ad stops holding
     * this fragment's views.
     */
    private var boundAd: NativeAd? = null
    private var mAdChoicesContainer: LinearLayout? = null
    private var mMediaView: MediaView? = null
    /**
     * False from onCreate until onDestroyView; onViewCreated uses it to tell a first view from a
     * recreated one.
     */
    private var destroyed = false
    /**
     * Timestamps of consecutive quick taps for handleSecretClick; ten slots, one per tap in the
     * current run.
     */
    private var clickTimes = LongArray(10)
    private var clickCount = 0

    /**
     * 显示购买弹窗
     * @param reason 购买原因
     * @param buyType 购买类型
     * @param isVideoCall 是否是视频通话（true:视频通话, false:WhatsApp）
     */
    private fun showBuyDialog(reason: String, buyType: Int, isVideoCall: Boolean) {
        // The tag set here is what handleNextAction reads once the purchase completes, so it must
        // be set before the dialog opens.
        setPayFrom(reason)

        // 根据不同类型显示不同的购买弹窗
        if (isVideoCall) {
            showVideoCallBuyDialog(buyType)
        } else {
            showWhatsappBuyDialog(buyType)
        }
    }

    /**
     * 显示视频通话购买弹窗
     */
    private fun showVideoCallBuyDialog(buyType: Int) {
        // Falls back to the configured default rate when the author has none, so the title always
        // shows a number.
        val coinsPerMin = presenter.girl?.coinsPerMin ?: CommonConfig.getInstance().getDefaultCoinsPerMin()
        val title = "Video Call ($coinsPerMin coins/min)"
        val description = ""

        // Passes the empty description as both the not-enough text and the not-enough button text;
        // the reason tag "author_video_call" labels the purchase.
        showPayDialog(
            buyType,
            0,
            title,
            description,
            description,
            "author_video_call",
            authorId?.toString() ?: "-1",
            IconUrlCache.getInstance().resolveIconUrl(authorId ?: "-1", avatarUrl),
            "",
            "Buy more coins or vip to get her whatsapp~",
            0
        )
    }

    /**
     * 显示 WhatsApp 购买弹窗
     */
    private fun showWhatsappBuyDialog(buyType: Int) {
        // Coin price read from config at the moment the dialog opens, so a config change shows up
        // on the next tap.
        val whatsappCoins = CommonConfig.getInstance().getCoinsPerWhatsapp()
        val title = "Get Whatsapp ($whatsappCoins coins)"
        val description = "Get more coins to get her Whatsapp number"

        // The title is reused as the not-enough button text, unlike the video call variant, which
        // passes the empty description.
        showPayDialog(
            buyType,
            0,
            title,
            description,
            title,
            "unlock_whatsapp",
            authorId?.toString() ?: "-1",
            IconUrlCache.getInstance().resolveIconUrl(authorId ?: "-1", avatarUrl),
            "",
            "Buy more coins or vip to get her whatsapp~",
            0
        )
    }

    /**
     * Opens the coin store; no result is read back here, so coin changes are picked up by later
     * balance checks.
     */
    private fun openAddCoinsPage() {
        val intent = Intent(context, AddActivity::class.java)
        startActivity(intent)
    }

    /**
     * Shows the unlock popup centred over the video list; the popup and its listeners are built
     * only on the first call, so the girlId used by the coin button is the one passed then.
     */
    private fun showUnlockPopup(girlId: String) {
        if (unlockPopup == null) {
            // Inflated without a parent because the PopupWindow, not a layout, hosts the view.
            val contentView = LayoutInflater.from(context).inflate(R.layout.popu_show_ad_request_author, null)
            unlockPopup = PopupWindow(
                contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
            )

            val descView = contentView.findViewById<AppCompatTextView>(R.id.buy_number_et)
            descView.text = "Use coins to view more videos of the girl ~"

            // 观看按钮点击处理
            contentView.findViewById<View>(R.id.ok).setSingleClickListener {
                logUnlockEvent("BUTTON", "Watch_Videos", "REDIRECT")
                unlockPopup!!.dismiss()
            }

            // 使用金币按钮点击处理
            contentView.findViewById<View>(R.id.btn_chat).setSingleClickListener {
                // With enough coins the presenter unlocks the author directly; otherwise the user
                // is sent to the coin store and nothing is unlocked.
                if (presenter.hasEnoughCoins()) {
                    presenter.unlockAuthorWithCoins(girlId)
                } else {
                    openAddCoinsPage()
                }
                logUnlockEvent("BUTTON", "Use_Coins", "REDIRECT")
                unlockPopup!!.dismiss()
            }

            // The window is focusable (last constructor argument true) but outside taps do not
            // dismiss it.
            unlockPopup!!.isOutsideTouchable = false
            unlockPopup!!.setOnDismissListener { }
            // A background drawable is set so the popup window draws transparently behind the
            // inflated layout.
            unlockPopup!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }

        // Anchored to the list; showing needs the fragment's view to exist, since the anchor comes
        // from it.
        unlockPopup!!.showAtLocation(view?.findViewById<RecyclerView>(R.id.list), Gravity.CENTER, 0, 0)
        logUnlockPopShown()
    }

    /**
     * Builds one click event under the "unlock_more_works_pop" task with the given element, name
     * and action; a failure while building or sending is printed and dropped.
     */
    private fun logUnlockEvent(type: String, name: String, action: String) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put(LogKeys.clickElement, type)
            jsonObject.put(LogKeys.clickName, name)
            jsonObject.put(LogKeys.clickAction, action)
            jsonObject.put("page_url", AUTHOR_PAGE_KEY)
            jsonObject.put("task_name", "unlock_more_works_pop")
            EventLogger.instance.trackClick(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reports that the unlock popup was shown, tagged with this page.
     */
    private fun logUnlockPopShown() {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("page_url", AUTHOR_PAGE_KEY)
            EventLogger.instance.trackTask(SensorsLogConst.Tasks.UNLOCK_MORE_WORKS_POP, jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Hands the player the whole video list plus the tapped index, so the player can page from
     * that video; a missing author counts as unlocked.
     */
    private fun openPlayActivity(item: Video, position: Int) {
        if (context != null) {
            val bundle = Bundle()
            bundle.putSerializable(PlayFragment.ARG_PARAM_LIST, PlayVideos(videos))
            bundle.putSerializable(PlayFragment.ARG_DATA, presenter.girl)
            bundle.putBoolean(PlayFragment.ARG_LOCKED, presenter.girl?.locked ?: false)
            bundle.putInt(PlayFragment.ARG_POSITION, position)
            bundle.putString(PlayFragment.ARG_PARAM_AUTHORID, authorId)
            bundle.putString(PlayFragment.ARG_PARAM_AU_TYPE, authorType)
            val intent = Intent(context, PlayActivityNew::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    /**
     * Presenter entry point that builds the same bundle as openPlayActivity; the video argument is
     * not read, only the position.
     */
    override fun playVideo(video: Video, position: Int) {
        if (context != null) {
            val bundle = Bundle()
            bundle.putSerializable(PlayFragment.ARG_PARAM_LIST, PlayVideos(videos))
            bundle.putSerializable(PlayFragment.ARG_DATA, presenter.girl)
            bundle.putBoolean(PlayFragment.ARG_LOCKED, presenter.girl?.locked ?: false)
            bundle.putInt(PlayFragment.ARG_POSITION, position)
            bundle.putString(PlayFragment.ARG_PARAM_AUTHORID, authorId)
            bundle.putString(PlayFragment.ARG_PARAM_AU_TYPE, authorType)
            val intent = Intent(context, PlayActivityNew::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    /**
     * Opens the chat screen with id, nickname, first avatar and the full author object; only
     * chatGirl and mock authors get the gender key.
     */
    private fun openChatDetail(girl: Girl) {
        val intent = Intent(context, ChatDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putString(ChatDetailActivity.getIdKey(), girl.authorId)
        bundle.putString(ChatDetailActivity.getNicknameKey(), girl.nickname)
        bundle.putString(ChatDetailActivity.getAvatarKey(), girl.avatarList?.firstOrNull()?.url)
        bundle.putSerializable(ChatDetailActivity.getGirlKey(), girl)
        bundle.putString(ChatDetailActivity.getTypeKey(), authorType)
        if ("chatGirl" == authorType) {
            bundle.putString(ChatDetailActivity.getGenderKey(), "female")
        } else if ("mock" == authorType) {
            bundle.putString(ChatDetailActivity.getGenderKey(), "female")
        }

        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * Logs the tap first, then starts the video call screen with this page's name as both the
     * author extra and the page url.
     */
    private fun openVideoCallPage(girl: Girl) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put(LogKeys.clickElement, "BUTTON")
            jsonObject.put(LogKeys.clickName, "video_call")
            jsonObject.put(LogKeys.clickAction, "REDIRECT")
            jsonObject.put("page_url", AUTHOR_PAGE_KEY)
            jsonObject.put("author_id_str", authorId)
            EventLogger.instance.trackClick(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val intent = Intent(context, PlayVideoNewActivity::class.java)

        intent.putExtra(PlayVideoNewActivity.ARG_EXTRA_DATA, girl)
        intent.putExtra(PlayVideoNewActivity.ARG_EXTRA_INFO, -1)
        intent.putExtra(PlayVideoNewActivity.AUTHOR_EXTRA, AUTHOR_PAGE_KEY)
        intent.putExtra(PlayVideoNewActivity.AUTHOR_ID_STR, authorId)
        intent.putExtra(PlayVideoNewActivity.AUTHOR_UDID, udid)
        intent.putExtra(PlayVideoNewActivity.AUTHOR_TYPE, authorType)
        intent.putExtra(PlayVideoNewActivity.AUTHOR_GENDER, "female")
        intent.putExtra(PlayVideoNewActivity.PAGE_URL, AUTHOR_PAGE_KEY)
        startActivity(intent)
    }


    /**
     * Installs the adapter on first use over this fragment's own list, then adds each new page of
     * videos; the empty check reads that same list.
     */
    override fun showVideos(videos: ArrayList<Video>) {
        val listView = view?.findViewById<RecyclerView>(R.id.list)
        if (listView != null) {
            var adapter = listView.adapter
            if (adapter == null) {
                // Needs the author to be loaded, because the adapter takes a non-null author.
                adapter = AuthorAdapter(this.videos, presenter.girl!!, object : AuthorAdapter.AdapterListener {

                    // Lets the presenter decide how to open the video, then logs the card tap with
                    // the video's tag names.
                    override fun introVideo(item: Video, position: Int) {
                        presenter.openVideo(item, position)

                        // 日志记录
                        val jsonObject = JSONObject()
                        try {
                            jsonObject.put(LogKeys.clickElement, "CARD")
                            jsonObject.put(LogKeys.clickAction, "REDIRECT")
                            jsonObject.put("video_id", item.id)
                            jsonObject.put("page_url", AUTHOR_PAGE_KEY)

                            val tags = JSONArray()
                            // A null or empty tag list still sends an empty JSON array, so the
                            // tag_name field is always present.
                            if (item.tagList != null && item.tagList.size > 0) {
                                for (i in 0 until item.tagList.size) {
                                    tags.put(item.tagList[i].name)
                                }
                            }

                            jsonObject.put("tag_name", tags)
                            jsonObject.put("card_type", "video_card")
                            EventLogger.instance.trackClick(jsonObject)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onPlayVideoClicked(item: Video, position: Int) {
                        openPlayActivity(item, position)
                    }

                    // This adapter shows the coin unlock popup; the adapter from setupVideoList
                    // replaces it and uses the VIP and pay dialog path.
                    override fun unlockVideo(authorId: String) {
                        showUnlockPopup(authorId)
                        val jsonObject = JSONObject()
                        try {
                            jsonObject.put(LogKeys.clickElement, "CARD")
                            jsonObject.put(LogKeys.clickName, "unlock_the_video")
                            jsonObject.put("page_url", AUTHOR_PAGE_KEY)
                            jsonObject.put("author_id_str", authorId)
                            EventLogger.instance.trackClick(jsonObject)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
                view?.findViewById<RecyclerView>(R.id.list)?.adapter = adapter
            }
            (adapter as AuthorAdapter).addData(videos)
        }

        // Toggles between list and empty tip; with zero videos the tip wins.
        if (this.videos.size != 0) {
            view?.findViewById<RecyclerView>(R.id.list)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.empty_tip)?.visibility = View.GONE
        } else {
            view?.findViewById<RecyclerView>(R.id.list)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.empty_tip)?.visibility = View.VISIBLE
        }
    }

    /**
     * Read by bindGirlInfo to decide whether to reload the header thumbnail.
     */
    fun setNeedRefresh(needRefresh: Boolean) {
        this.needRefresh = needRefresh
    }

    /**
     * show coins buy pop window
     */
    override fun showBuyPop(
        myBuyType: String,
        type: Int,
        showGaitPuring: Boolean,
        showUnlockPuring: Boolean
    ) {
        // Picks texts by purchase kind: "coinsBuyGift" gives "Send gift" with gift wording; any
        // other value gives the video call texts with the per-minute price.
        var btText = ""

        val isGiftBuy = when (myBuyType) {
            "coinsBuyGift" -> {
                btText = "Send gift"
                true
            }

            else -> {
                btText = "Continue Video Call "
                false
            }
        }
        var btStr = "Get more coins to get her wonderful video"
        if (isGiftBuy) {
            btStr = "Get more coins to send a gift"
        }
        var gitDesc = "more gift more happy"
        // For the call case the price line uses the author's rate or the configured default, for
        // example 60 gives "Live chat cost (60 coins/min)".
        if (!isGiftBuy) {
            val coinsPerMin =
                presenter.girl?.coinsPerMin ?: CommonConfig.getInstance().getDefaultCoinsPerMin()
            gitDesc = "Live chat cost ($coinsPerMin coins/min)"
        }
        // Uses the full overload with callbacks; authorId is asserted non-null here.
        showPayDialog(
            type,
            0,
            btText,
            btStr,
            gitDesc,
            if (isGiftBuy) "buy_live_gift" else "unlock_live_video",
            authorId!!,
            avatarUrl,
            "",
            if (isGiftBuy) "Buy more coins to unlock gift" else "Buy more coins or vip to continue video call~",
            myBuyType,
            object : ViewUtils.ClickCallBack {
                // Buy types 0 and 2 finish the host activity on this callback; type 1, used by the
                // gift path, leaves the page open.
                override fun enoughClick(buyType: Int) {
                    if (buyType == 0 || buyType == 2) {
                        activity?.finish()
                    }
                }
            },
            object : BillingRepository.BuyCallBack {
                // Purchase results are ignored here; follow-up work goes through handleNextAction.
                override fun buySuccess(amount: Int) {}
                override fun buyFailed(reason: String) {}
            }
        )
    }

    /**
     * Pay dialog for play
     *
     * @param type
     * @param popType
     */
    fun showPayDialog(
        type: Int,
        popType: Int,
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
        // Shows nothing while the host activity is finishing or destroyed, so no popup is attached
        // to a dying window.
        if (!activity?.isFinishing!!) {
            if (!activity?.isDestroyed!!) {
                // The built dialog is stored in the base class so getPayPopup can show it and the
                // base can track it.
                setPayPopup(
                    ViewUtils.createCoinBuyDialog(
                        activity!!,
                        "view_play",
                        type,
                        popType,
                        buyType,
                        clickCallBack,
                        object : ViewUtils.PopDismissListener {
                            // Forwards the dismissal to the base class handler.
                            override fun onDismiss() {
                                onPayPopDismiss()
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
                        buyLabelStr, -1
                    )
                )
                // Anchored at the bottom of action_layout; any error while showing is swallowed,
                // leaving the dialog stored but not visible.
                try {
                    getPayPopup()?.showPop(
                        view?.findViewById<ConstraintLayout>(R.id.action_layout),
                        Gravity.BOTTOM,
                        0,
                        0
                    )
                } catch (ignore: Throwable) {
                }
            }
        }
    }

    /**
     * Counts author page resumes and shows a native ad on every Nth one, N being the configured
     * times: a stored count of 4 becomes 5, and with times 5 the ad shows because 5 % 5 is 0.
     */
    private fun maybeShowAd() {
        val config = CommonConfig.getInstance()
        val adCount = config.getAuthorAdCount()
        val nextCount = adCount + 1
        // The count is saved before the check, so every resume advances it even when no ad is
        // available.
        config.setAuthorAdCount(nextCount)
        Logger.log("ad_test", "3,ad:$adCount")
        val fbAdSwitch = CommonConfig.getInstance().getFbAdSwitch()
        if (fbAdSwitch != null && nextCount % fbAdSwitch.times == 0) {
            if (fbAdSwitch.adsManager != null) {
                // Takes the next prepared ad from the shared config; when none is ready the slot
                // is skipped until the next Nth resume.
                val nativeAd0 = CommonConfig.getInstance().nextFbAd()
                if (nativeAd0 != null) {
                    showNativeAd(nativeAd0)
                }
            }
        }
    }


    /**
     * Reveals the ad area and starts the countdown first, then binds the ad; those first steps
     * happen even if the container, ad or context is missing and the method returns early.
     */
    private fun showNativeAd(nativeAd: NativeAd?) {
        val mAdLayout = view?.findViewById<FrameLayout>(R.id.ad_layout)
        if (mAdLayout != null) {
            mAdLayout.visibility = View.VISIBLE
        }
        startAdCountdown()
        nativeAdLayout = view?.findViewById(R.id.native_ad_container)
        if (nativeAdLayout == null) return
        if (nativeAd == null) return
        if (context == null) return
        // Drops any earlier registration before binding the ad again.
        nativeAd.unregisterView()
        nativeAdLayout!!.visibility = View.VISIBLE
        nativeAdLayout!!.setBackgroundColor(Color.parseColor("#ffffff"))
        // Removes the previously inflated ad view so repeated calls do not stack layouts.
        adView?.let { nativeAdLayout!!.removeView(it) }
        adView = LayoutInflater.from(context)
            .inflate(R.layout.land_ad, nativeAdLayout, false)
        adView!!.setBackgroundColor(Color.parseColor("#ffffff"))
        nativeAdLayout!!.addView(adView)
        mAdChoicesContainer = adView!!.findViewById(R.id.ad_choices_container)
        if (mAdChoicesContainer != null) {
            mAdChoicesContainer!!.removeAllViews()
            // The ad choices view goes first in its container, which is cleared first so only one
            // is present.
            mAdChoicesContainer!!.addView(
                AdOptionsView(context, nativeAd, nativeAdLayout),
                0
            )
        }
        val nativeAdIcon = adView!!.findViewById<MediaView>(R.id.native_ad_icon)
        val nativeAdTitle = adView!!.findViewById<TextView>(R.id.native_ad_title)
        val nativeAdBody = adView!!.findViewById<TextView>(R.id.native_ad_body)
        val nativeAdSocialContext = adView!!.findViewById<TextView>(R.id.native_ad_social_context)
        val nativeAdCallToAction = adView!!.findViewById<Button>(R.id.native_ad_call_to_action)
        mMediaView = adView!!.findViewById(R.id.native_ad_media)
        nativeAdSocialContext.text = nativeAd.adSocialContext
        nativeAdCallToAction.text = nativeAd.adCallToAction
        // INVISIBLE rather than GONE keeps the button's space when the ad has no call to action.
        nativeAdCallToAction.visibility = if (nativeAd.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdBody.text = nativeAd.adBodyText
        nativeAdTitle.text = nativeAd.advertiserName
        val clickableViews: MutableList<View> = ArrayList()
        // each character of the configured string selects which ad views are clickable; 'a' means all
        for (c in CommonConfig.getInstance().getNativeAdClickArea()) {
            when (c) {
                'a' -> {
                    clickableViews.add(nativeAdCallToAction)
                    clickableViews.add(nativeAdTitle)
                    clickableViews.add(nativeAdIcon)
                    clickableViews.add(nativeAdBody)
                    if (mMediaView != null) {
                        clickableViews.add(mMediaView!!)
                    }
                }
                'b' -> clickableViews.add(nativeAdCallToAction)
                'i' -> clickableViews.add(nativeAdIcon)
                't' -> {
                    clickableViews.add(nativeAdTitle)
                    clickableViews.add(nativeAdBody)
                }
            }
            // 'a' already adds every view, so the scan stops there.
            if (c == 'a') break
        }
        // Only the listed views take clicks; the media and icon views are passed separately for
        // rendering.
        nativeAd.registerViewForInteraction(nativeAdLayout, mMediaView, nativeAdIcon, clickableViews)
        // Kept so onDestroyView can unregister it.
        boundAd = nativeAd
    }

    /**
     * Shows the close and skip controls and runs a four-second countdown; closing, skipping or the
     * timer ending all hide the ad area and bounce the WhatsApp coin icon once.
     */
    private fun startAdCountdown() {
        view?.findViewById<RelativeLayout>(R.id.close_layout)?.apply {
            visibility = View.VISIBLE
        }
        view?.findViewById<RelativeLayout>(R.id.close_layout)?.apply {
            setSingleClickListener {
                view?.findViewById<FrameLayout>(R.id.ad_layout)?.apply {
                    visibility = View.GONE
                }
                // The bounce runs one repeat to draw attention back to the WhatsApp unlock icon
                // after the ad goes away.
                ViewAnimations.createBounceAnimator(view?.findViewById<ImageView>(R.id.whatapp_need_coin), 1.0f)?.apply {
                    repeatCount = 1
                    start()
                }
            }
        }

        view?.findViewById<TextView>(R.id.skip)?.apply {
            visibility = View.VISIBLE
        }
        view?.findViewById<TextView>(R.id.skip)?.apply {
            setSingleClickListener {
                view?.findViewById<FrameLayout>(R.id.ad_layout)!!.visibility = View.GONE
                ViewAnimations.createBounceAnimator(view?.findViewById<ImageView>(R.id.whatapp_need_coin), 1.0f)?.apply {
                    repeatCount = 1
                    start()
                }
            }
        }

        // Cancels a countdown left from an earlier ad so two timers do not write the label.
        adCountDownTimer?.cancel()
        // 4001 ms with 1000 ms steps: the first tick reports about 4001 ms, shown as "4s", then
        // about 3s, 2s and 1s before onFinish.
        adCountDownTimer = object : CountDownTimer(4001L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                view?.findViewById<TextView>(R.id.ad_close)?.apply {
                    // Integer division drops the milliseconds, so 2999 ms shows "2s".
                    text = (millisUntilFinished / 1000).toString() + "s"
                }
            }

            // The finish step writes "0s", hides the ad area and bounces the icon, the same
            // outcome as a manual close.
            @SuppressLint("SetTextI18n")
            override fun onFinish() {
                view?.findViewById<TextView>(R.id.ad_close)?.apply {
                    text = "0s"
                }
                view?.findViewById<FrameLayout>(R.id.ad_layout)?.apply {
                    visibility = View.GONE
                }
                ViewAnimations.createBounceAnimator(view?.findViewById<ImageView>(R.id.whatapp_need_coin), 1.0f)?.apply {
                    repeatCount = 1
                    start()
                }
            }
        }
        adCountDownTimer!!.start()
    }

    /**
     * Builds the follow module and presenter, loads the passed author, reads the arguments and
     * reports the page view, in that order.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reset here so a recreated fragment starts as not destroyed.
        destroyed = false
        followModule = FollowModule(AUTHOR_PAGE_KEY)
        // The presenter gets the source tag from the arguments, an empty string when none is
        // given.
        presenter = AuthorPresenterImpl(AuthorRepository.getInstance(), this, arguments?.getString(ARG_FROM_KEY, "") ?: "")
        if (arguments?.get(ARG_DATA_KEY) != null) {
            presenter.girl = arguments?.get(ARG_DATA_KEY) as Girl
            // roomInfo is cleared on the passed author, so bindGirlInfo starts no live preview
            // from the argument copy alone.
            presenter.girl?.roomInfo = null
        }
        // Runs after the author is set, because its fallbacks read from presenter.girl.
        readArguments()
        // Put calls are outside a try here, so a JSON error would propagate out of onCreate.
        val jsonObject = JSONObject()
        jsonObject.put("author_id_str", authorId)
        jsonObject.put("page_url", AUTHOR_PAGE_KEY)
        EventLogger.instance.trackPageShow(jsonObject)
    }

    /**
     * Each field prefers its argument, then the author object, then a default; for example with no
     * name argument and an author nickname of "Ann", nickname becomes "Ann".
     */
    private fun readArguments() {
        if (arguments == null) return
        // Only a present key overrides the "0" default; getString with a default of "-1" applies
        // when the key maps to a non-string.
        if (arguments?.get(ARG_VIDEO_ID_KEY) != null) {
            videoId = arguments?.getString(ARG_VIDEO_ID_KEY, "-1") ?: "-1"
        }
        avatarUrl = arguments?.getString(ARG_AUTHOR_AVATAR_KEY) ?: presenter.girl?.avatarList?.firstOrNull()?.url ?: ""
        nickname = arguments?.getString(ARG_AUTHOR_NAME_KEY) ?: presenter.girl?.nickname ?: ""
        fromSource = arguments?.getString(ARG_FROM_KEY, "") ?: ""
        authorId = arguments?.getString(ARG_AUTHOR_ID_KEY) ?: presenter.girl?.authorId ?: "-1"
        udid = arguments?.getString(ARG_AUTHOR_UDID_KEY) ?: presenter.girl?.udid ?: "-1"
        age = arguments?.getString(ARG_AUTHOR_AGE_KEY, "0") ?: "0"
        whatsappNum = arguments?.getString(UNLOCK_WHATSAPP_NUM_KEY, "") ?: ""
        authorType = arguments?.getString(ARG_AUTHOR_TYPE_KEY, "") ?: ""
        liked = arguments?.getBoolean(ARG_AUTHOR_LIKED_KEY, false) ?: false
        // chatGirl authors get the argument id copied onto the author object so later reads of
        // girl.authorId match.
        if ("chatGirl" == authorType) {
            val girl = presenter.girl
            if (girl != null) {
                girl.authorId = authorId
            }
        }
    }

    /**
     * The inflated view is kept in contentView and handed back on later calls, so a recreated view
     * reuses the same widgets and their old listeners.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_author, container, false)
        }
        return contentView
    }


    /**
     * show gift panel
     */
    private fun showGiftPanel() {
        if (giftPopup == null) {
            val contentView: View = LayoutInflater.from(context).inflate(R.layout.popu_gift_pan, null as ViewGroup?)
            val list = contentView.findViewById<RecyclerView>(R.id.gift_list)
            val containerLay = contentView.findViewById<View>(R.id.container)
            coinNumView = contentView.findViewById<AppCompatTextView>(R.id.coin_num)
            val rechareg = contentView.findViewById<AppCompatTextView>(R.id.recharge)
            // The gift catalogue is copied from config only when the popup is first built.
            giftModels.clear()
            val temp = CommonConfig.getInstance().giftList
            if (temp != null) {
                giftModels.addAll(temp)
            }

            // Four gifts per row, scrolling vertically.
            list?.layoutManager = GridLayoutManager(context, 4, RecyclerView.VERTICAL, false)
            list?.adapter = GiftAdapter(
                giftModels,
                object : GiftAdapter.GiftClickListener {
                    override fun onGiftClick(gift: GiftModel) {
                        var value = "sucess"
                        // A gift costing more than the coin balance opens the gift buy dialog
                        // instead of sending: with 50 coins, a 100-coin gift logs "fail".
                        if (CommonConfig.getInstance().quotaUsed < gift.coins) {
                            showBuyPop("coinsBuyGift", 1, true, false)
                            value = "fail"
                        } else {
                            // With enough coins the presenter sends the gift; the panel closes
                            // either way below.
                            presenter.sendGift(authorId, authorType, gift)
                        }
                        val jsonObject = JSONObject()
                        try {
                            jsonObject.put(LogKeys.clickName, gift.name)
                            jsonObject.put(LogKeys.clickElement, "CARD")
                            jsonObject.put(LogKeys.clickAction, "OPEN")
                            jsonObject.put(LogKeys.authorIdStr, authorId)
                            // The gift event is logged as page "live_chat" with the send result in
                            // "library".
                            jsonObject.put("page_url", "live_chat")
                            jsonObject.put("library", value)
                            EventLogger.instance.trackClick(jsonObject)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        giftPopup?.dismiss()
                    }
                })
            rechareg?.setSingleClickListener {
                startActivity(Intent(activity, AddActivity::class.java))
            }

            // The popup is configured once here with no arrow, dimmed background and dismissal on
            // outside taps.
            val popup = com.qmuiteam.qmui.widget.popup.QMUIPopups.popup(context, -1, -1)
            popup.preferredDirection(0)
            popup.view(contentView)
            popup.dismissIfOutsideTouch(true)
            popup.dimAmount(0.6f)
            popup.arrow(false)
            popup.animStyle(3)
            popup.onDismiss(PopupWindow.OnDismissListener { })
            giftPopup = popup
            // Tapping the popup's outer container or its close view dismisses it.
            if (containerLay != null) {
                containerLay.setSingleClickListener {
                    giftPopup?.dismiss()
                }
            }
            val close = contentView.findViewById<View>(R.id.close)
            if (close != null) {
                close.setSingleClickListener {
                    giftPopup?.dismiss()
                }
            }
        }

        // Refreshed on each show so the balance reflects coins spent or bought since the last
        // show.
        coinNumView?.text = CommonConfig.getInstance().quotaUsed.toString()

        // Hides the keyboard before showing so it does not cover the panel.
        hideKeyboard()
        giftPopup?.show(view!!.findViewById<ConstraintLayout>(R.id.action_layout))
    }

    /**
     * Fills the horizontal gift strip: a null or empty list shows the config catalogue with the
     * adapter's enabled flag true, while a non-empty list from the author is shown as is with the
     * flag false.
     */
    private fun setupGiftList(gifts: List<GiftInfo.GiftInfoBean.GiftInfoListBean>?) {
        giftInfoList.clear()
        var setEnabled = true
        if (gifts != null) {
            if (gifts.isEmpty()) {
                val temp = CommonConfig.getInstance().giftList
                if (temp != null) {
                    for (gift in temp) {
                        // Maps each catalogue gift to an info entry, with its coin price stored as
                        // the count.
                        val infoList = GiftInfo.GiftInfoBean.GiftInfoListBean()
                        infoList.name = gift.name
                        infoList.num = gift.coins
                        giftInfoList.add(infoList)
                    }
                }
            } else {
                setEnabled = false
                giftInfoList.addAll(gifts)
            }
        } else {
            val temp = CommonConfig.getInstance().giftList
            if (temp != null) {
                for (gift in temp) {
                    val infoList = GiftInfo.GiftInfoBean.GiftInfoListBean()
                    infoList.name = gift.name
                    infoList.num = gift.coins
                    giftInfoList.add(infoList)
                }
            }
        }
        // Layout manager, adapter and divider are each set through a fresh lookup of the same
        // view.
        view?.findViewById<RecyclerView>(R.id.gift_list)?.let {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }
        view?.findViewById<RecyclerView>(R.id.gift_list)?.let {
            it.adapter = GiftInfoAdapter(
                giftInfoList,
                object : GiftInfoAdapter.ClickListener {}, setEnabled
            )
        }
        view?.findViewById<RecyclerView>(R.id.gift_list)?.let {
            // Adds the divider only once, so repeated binds do not stack spacing.
            if (it.itemDecorationCount == 0) {
                it.addItemDecoration(ListDividerDecoration(context, RecyclerView.HORIZONTAL))
            }
        }
    }

    /**
     * Installs a new AuthorAdapter over the shared video list on every call, replacing the adapter
     * that showVideos may have created.
     */
    private fun setupVideoList() {
        view?.findViewById<RecyclerView>(R.id.list)?.let {
            it.adapter = AuthorAdapter(videos, presenter.girl!!, object : AuthorAdapter.AdapterListener {
                override fun introVideo(item: Video, position: Int) {
                    presenter.openVideo(item, position)
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put(LogKeys.clickElement, "CARD")
                        jsonObject.put(LogKeys.clickAction, "REDIRECT")
                        jsonObject.put("video_id", item.id)
                        jsonObject.put("page_url", AUTHOR_PAGE_KEY)
                        val tagArray = JSONArray()
                        if (item.tagList != null && item.tagList.size > 0) {
                            for (i in 0 until item.tagList.size) {
                                tagArray.put(item.tagList[i].name)
                            }
                        }
                        jsonObject.put("tag_name", tagArray)
                        jsonObject.put("card_type", "video_card")
                        EventLogger.instance.trackClick(jsonObject)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onPlayVideoClicked(item: Video, position: Int) {
                    openPlayActivity(item, position)
                }

                override fun unlockVideo(authorId: String) {
                    // VIP users unlock straight away through the presenter without any dialog.
                    if (CommonConfig.getInstance().isVipActive()) {
                        presenter.unlockAuthor(authorId)
                    } else {
                        // Set before any dialog so handleNextAction unlocks the author after a
                        // successful payment.
                        setPayFrom("unlockAuthor")
                        // Pay mode 0 first asks the user to pick a pay type; the first option
                        // opens the dialog with type 0, the second with type 1.
                        if (CommonConfig.getInstance().getUnlockVideoPayMode() == 0) {
                            showPayTypeChooser(
                                getUnlockVideoPayOptions(), 4, object : PayTypeCallback {
                                    override fun onFirstOption() {
                                        super.onFirstOption()
                                        showPayDialog(
                                            0,
                                            0,
                                            "Unlock All",
                                            "",
                                            "Unlock All",
                                            "unlock_the_video",
                                            authorId.toString(),
                                            IconUrlCache.getInstance().resolveIconUrl(authorId ?: "-1", avatarUrl),
                                            "",
                                            "Unlock her secret moments need VIP membership~",
                                            0
                                        )
                                    }

                                    override fun onSecondOption() {
                                        super.onSecondOption()
                                        showPayDialog(
                                            1,
                                            0,
                                            "Unlock All",
                                            "",
                                            "Unlock All",
                                            "unlock_the_video",
                                            authorId.toString(),
                                            IconUrlCache.getInstance().resolveIconUrl(authorId ?: "-1", avatarUrl),
                                            "",
                                            "Unlock her secret moments need VIP membership~",
                                            0
                                        )
                                    }
                                }, 1
                            )
                        } else {
                            // Any other pay mode skips the chooser and opens the type 1 dialog.
                            showPayDialog(
                                1,
                                0,
                                "Unlock All",
                                "",
                                "Unlock All",
                                "unlock_the_video",
                                authorId.toString(),
                                IconUrlCache.getInstance().resolveIconUrl(authorId ?: "-1", avatarUrl),
                                "",
                                "Unlock her secret moments need VIP membership~",
                                0
                            )
                        }
                    }
                    // Logged for every unlock tap, whether the user is VIP or not.
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put(LogKeys.clickElement, "CARD")
                        jsonObject.put(LogKeys.clickName, "unlock_the_video")
                        jsonObject.put("page_url", AUTHOR_PAGE_KEY)
                        jsonObject.put("author_id_str", authorId)
                        EventLogger.instance.trackClick(jsonObject)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        }
    }

    /**
     * Loads the header thumbnail from the author's first avatar, or from the argument avatar when
     * the author has none, with an error drawable on failure.
     */
    private fun loadThumb() {
        val thumb = view?.findViewById<ImageView>(R.id.thumb)
        if (thumb != null) {
            val url = presenter.girl?.avatarList?.firstOrNull()?.url ?: avatarUrl
            IconUrlCache.getInstance().loadIcon(
                url,
                presenter.girl?.authorId,
                presenter.girl?.avatarList,
                thumb,
                RequestOptions()
                    .error(R.drawable.error)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.DATA),
                DrawableTransitionOptions()
            )
        }
    }

    /**
     * Pauses the live preview before the base pause runs.
     */
    override fun onPause() {
        if (liveHelper != null) {
            liveHelper!!.pause()
        }
        super.onPause()
    }

    /**
     * Each resume may show an ad, per the counter in maybeShowAd.
     */
    override fun onResume() {
        super.onResume()
        maybeShowAd()
    }

    /**
     * Releases the voice player; the next voice tap creates a new one.
     */
    override fun onStop() {
        super.onStop()
        voicePlayer.release()
    }

    /**
     * Syncs the follow button with the author's liked flag and hands the author to the existing
     * adapter; without an adapter only the button changes.
     */
    override fun refreshAdapter() {
        val girl = presenter.girl
        if (girl != null) {
            if (girl.liked) {
                showFollowedButton()
            } else {
                showFollowButton()
            }
        }
        view?.findViewById<RecyclerView>(R.id.list)?.let {
            val adapter = it.adapter
            if (adapter != null) {
                (adapter as AuthorAdapter).refreshGirl(presenter.girl!!)
            }
        }
    }


    /**
     * Presenter callback after a follow succeeds.
     */
    override fun showFollowedState() {
        showFollowedButton()
    }

    /**
     * Fills every header field from the loaded author and installs listeners that depend on it;
     * nothing happens while the author is null.
     */
    override fun bindGirlInfo() {
        val girl = presenter.girl
        if (girl != null) {
            val roomInfo = girl.roomInfo
            // A live preview starts only once per fragment and only when the room has a positive
            // playSec.
            if (roomInfo != null && roomInfo.playSec > 0 && liveHelper == null) {
                liveHelper = LiveRoomController()
                liveHelper!!.bind(
                    view?.findViewById<TextureView>(R.id.live_textureview),
                    view?.findViewById<DragLayout>(R.id.live_draglayout),
                    activity,
                    roomInfo
                ) {
                    presenter.girl?.let {
                        openVideoCallPage(it)
                    }
                }
                liveHelper?.start()
            }
            // From here chatGirl authors are addressed by udid; follow, report, chat and pay
            // requests that read authorId use that value.
            authorId = when (authorType) {
                "chatGirl" -> {
                    girl.udid
                }
                else -> {
                    girl.authorId
                }
            }

            // A null showSelfRank leaves the rank badge as the layout set it.
            girl.showSelfRank?.let {
                view?.findViewById<ImageView>(R.id.profile_rank)?.visibility = if (it) View.VISIBLE else View.GONE
            }
            // The voice row appears only with a non-blank URL; otherwise it is INVISIBLE so the
            // row keeps its space.
            if (girl.voice != null && !girl.voice?.voiceUrl.isNullOrBlank()) {
                view?.findViewById<LinearLayout>(R.id.info3)?.visibility = View.VISIBLE
                // A positive duration shows the label, which reads "voice" rather than the
                // duration value.
                if ((girl.voice?.duration ?: 0L) > 0L) {
                    view?.findViewById<TextView>(R.id.duration_tv)?.apply {
                        visibility = View.VISIBLE
                    }
                    view?.findViewById<TextView>(R.id.duration_tv)?.apply {
                        text = "voice"
                    }
                } else {
                    view?.findViewById<TextView>(R.id.duration_tv)?.apply {
                        visibility = View.GONE
                    }
                }
                view?.findViewById<LinearLayout>(R.id.info3)?.run {
                    setSingleClickListener {
                        view?.findViewById<LottieAnimationView>(R.id.voice_animation)?.apply {
                            playAnimation()
                        }
                        try {
                            // Releases any earlier player so repeated taps never play two clips at
                            // once.
                            voicePlayer.release()
                            voicePlayer = MediaPlayer()
                            voicePlayer.setDataSource(presenter.girl?.voice?.voiceUrl)
                            // Preparation is asynchronous; playback starts in the prepared
                            // callback.
                            voicePlayer.prepareAsync()
                            voicePlayer.setOnPreparedListener { voicePlayer.start() }
                            // On completion the animation stops and jumps to its last frame.
                            voicePlayer.setOnCompletionListener {
                                view?.findViewById<LottieAnimationView>(R.id.voice_animation)?.apply {
                                    cancelAnimation()
                                }
                                view?.findViewById<LottieAnimationView>(R.id.voice_animation)?.apply {
                                    setProgress(1f)
                                }
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            } else {
                view?.findViewById<LinearLayout>(R.id.info3)?.visibility = View.INVISIBLE
            }

            // Authors not marked free show their per-minute rate; free ones hide the coin row and
            // show " Free " in the price label.
            if (!girl.showFree) {
                view?.findViewById<TextView>(R.id.girl_coin_peer_minute)?.apply {
                    text = "${girl.coinsPerMin ?: CommonConfig.getInstance().getDefaultCoinsPerMin()}\t"
                }
            } else {
                view?.findViewById<LinearLayout>(R.id.ll_coin)?.apply {
                    visibility = View.GONE
                }
                view?.findViewById<AppCompatTextView>(R.id.price)?.apply {
                    text = " Free "
                }
            }
            view?.findViewById<AppCompatTextView>(R.id.girl_name)?.apply {
                text = girl.nickname
            }

            // A non-blank description wins; otherwise the text is built from activeTime, with 0
            // and 1 both giving the "a minutes" wording and a value such as 5 spliced into the
            // sentence.
            if (!girl.description.isNullOrBlank()) {
                girl.description?.let { description ->
                    view?.findViewById<AppCompatTextView>(R.id.girl_desc)?.apply {
                        text = description
                    }
                }
            } else {
                if (girl.activeTime == 0L || girl.activeTime == 1L) {
                    view?.findViewById<AppCompatTextView>(R.id.girl_desc)?.apply {
                        text = "Active a minutes ago"
                    }
                } else {
                    view?.findViewById<AppCompatTextView>(R.id.girl_desc)?.apply {
                        text = "Active " + girl.activeTime + "minutes ago"
                    }
                }
            }
            // Set when the blurred header failed, so the plain thumbnail is loaded instead.
            if (needRefresh) {
                loadThumb()
            }
            view?.findViewById<AppCompatTextView>(R.id.location)?.apply {
                // Location text comes from the author's locale together with the author id.
                text = LocaleUtil.getLocationText(girl.locale, authorId)
            }

            view?.findViewById<AppCompatTextView>(R.id.reply)?.apply {
                text = "${girl.replyRate}%"
            }
            view?.findViewById<AppCompatTextView>(R.id.level)?.apply {
                text = "Lv${girl.level}"
            }
            view?.findViewById<AppCompatTextView>(R.id.coin)?.apply {
                text = "${presenter.girl?.coinsPerMin ?: CommonConfig.getInstance().getDefaultCoinsPerMin()} coins/min"
            }
            // prefer the age passed in the arguments
            if (age.isNotBlank() && "0" != age) {
                view?.findViewById<AppCompatTextView>(R.id.age)?.apply {
                    text = age
                }
            } else {
                if (girl.age == 0) {
                    // The random age is stored on the author object, so later binds of the same
                    // object show the same number.
                    girl.age = Random.nextInt(21, 31)
                    view?.findViewById<AppCompatTextView>(R.id.age)?.apply {
                        text = girl.age.toString()
                    }
                } else {
                    view?.findViewById<AppCompatTextView>(R.id.age)?.apply {
                        text = girl.age.toString()
                    }
                }
            }

            // A null gift list falls back to the config catalogue inside setupGiftList.
            setupGiftList(girl.giftInfo?.giftInfoList)

            // Match entries always show "Followed"; spin entries show it only when the like view
            // exists; other non-empty sources leave the button as it is.
            if (FROM_MATCH_KEY == fromSource) {
                showFollowedButton()
            } else if (FROM_SPIN_KEY == fromSource) {
                if (view?.findViewById<TextView>(R.id.like) != null) {
                    showFollowedButton()
                }
            } else if ("" == fromSource) {
                if (girl.liked) {
                    if (view?.findViewById<TextView>(R.id.like) != null) {
                        showFollowedButton()
                    }
                } else {
                    // Unfollowed authors from a normal entry get a listener that logs the like and
                    // asks the presenter to follow; it replaces the text-based toggle set in
                    // initClickListeners.
                    view?.findViewById<TextView>(R.id.like)?.let {
                        showFollowButton()
                        it.setSingleClickListener {
                            val jsonObject = JSONObject()
                            try {
                                jsonObject.put(LogKeys.clickName, "like")
                                jsonObject.put(LogKeys.clickElement, "BUTTON")
                                jsonObject.put(LogKeys.clickAction, "LIKE")
                                jsonObject.put("author_id_str", authorId)
                                jsonObject.put("page_url", AUTHOR_PAGE_KEY)
                                jsonObject.put("page_url_parameter", "author_id=" + authorId)
                                EventLogger.instance.trackClick(jsonObject)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            presenter.follow(authorId, nickname)
                        }
                    }
                }
            }

            view?.findViewById<TextView>(R.id.like_num)?.apply {
                text = "" + girl.likeCount
            }
            // Reports the author under the "profile" source, using "-1" when the id is null.
            view?.findViewById<ImageView>(R.id.report)?.let {
                it.setSingleClickListener {
                    activity?.supportFragmentManager?.let { fragmentManager ->
                        ReportDialog.newInstance(authorId ?: "-1", "profile").show(fragmentManager, "ReportDialog")
                    }
                }
            }

            // This message listener checks for a loaded author and shows a toast when there is
            // none; initClickListeners sets its own listener on the same view after its call into
            // this method.
            view?.findViewById<LinearLayout>(R.id.message)?.let {
                it.setSingleClickListener {
                    if (presenter.girl == null) {
                        ToastUtil.showShort("Load ad failed ,please try again")
                    } else {
                        val intent = Intent(context, ChatDetailActivity::class.java)
                        val bundle = Bundle()
                        // Uses the possibly reassigned authorId, so chatGirl authors open chat by
                        // udid.
                        bundle.putString(ChatDetailActivity.getIdKey(), authorId!!)
                        bundle.putString(ChatDetailActivity.getNicknameKey(), presenter.girl?.nickname)
                        bundle.putString(
                            ChatDetailActivity.getAvatarKey(),
                            presenter.girl?.avatarList?.firstOrNull()?.url
                        )
                        bundle.putSerializable(ChatDetailActivity.getGirlKey(), presenter.girl)
                        bundle.putString(ChatDetailActivity.getTypeKey(), authorType)
                        if ("chatGirl" == authorType) {
                            bundle.putString(ChatDetailActivity.getGenderKey(), "female")
                        } else if ("mock" == authorType) {
                            bundle.putString(ChatDetailActivity.getGenderKey(), "female")
                        }

                        intent.putExtras(bundle)
                        startActivity(intent)

                        val jsonObject = JSONObject()
                        try {
                            jsonObject.put(LogKeys.clickName, "message")
                            jsonObject.put(LogKeys.clickElement, "BUTTON")
                            jsonObject.put(LogKeys.clickAction, "REDIRECT")
                            jsonObject.put("author_id_str", authorId)
                            jsonObject.put("page_url", AUTHOR_PAGE_KEY)
                            jsonObject.put("page_url_parameter", "author_id=" + authorId)
                            EventLogger.instance.trackClick(jsonObject)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            // Runs last so the video adapter sees the author as bound above.
            setupVideoList()
        }
    }

    /**
     * The text "Follow" is also the state the toggle in initClickListeners reads, so these texts
     * must match the strings it compares against.
     */
    fun showFollowButton() {
        view?.findViewById<TextView>(R.id.like)?.let {
            it.setBackgroundResource(R.drawable.icon_profile_like_background)
        }
        view?.findViewById<TextView>(R.id.like)?.apply {
            text = "Follow"
        }
    }

    /**
     * Sets the "Followed" text that the toggle treats as the unfollow case.
     */
    fun showFollowedButton() {
        view?.findViewById<TextView>(R.id.like)?.let {
            it.setBackgroundResource(R.drawable.icon_profile_unlike_background)
        }
        view?.findViewById<TextView>(R.id.like)?.apply {
            text = "Followed"
        }
    }

    /**
     * init and bind ui click listener
     */
    fun initClickListeners() {
        view?.findViewById<ImageView>(R.id.gift_close)?.let {
            it.setSingleClickListener {
                view?.findViewById<ConstraintLayout>(R.id.gift_send_layout)?.apply {
                    visibility = View.GONE
                }
            }
        }

        view?.findViewById<TextView>(R.id.send_gift)?.let {
            it.setSingleClickListener {
                showGiftPanel()
            }
        }

        // Plain click listener, so every tap counts toward the quick-tap run in handleSecretClick.
        view?.findViewById<AppCompatTextView>(R.id.girl_name)?.setOnClickListener {
            handleSecretClick(2)
        }
        contentView

        view?.findViewById<ImageView>(R.id.back)?.let {
            it.setSingleClickListener {
                activity?.onBackPressed()
            }
        }

        view?.findViewById<ImageView>(R.id.profile_rank)?.let {
            it.setSingleClickListener {
                RxBus.get().post("CHARGE_RANK_JUMP", presenter.girl)
            }
        }
        // The private tip does something only for a locked author: VIP unlocks at once, others get
        // the type 0 unlock dialog.
        view?.findViewById<AppCompatTextView>(R.id.private_tip)?.let {
            it.setSingleClickListener {
                if (presenter.girl != null && presenter.girl!!.locked) {
                    if (CommonConfig.getInstance().isVipActive()) {
                        presenter.unlockAuthor(authorId)
                    } else {
                        showPayDialog(
                            0,
                            0,
                            "Unlock All",
                            "",
                            "Unlock All",
                            "unlock_the_video",
                            presenter.girl?.authorId?.toString() ?: "-1",
                            IconUrlCache.getInstance().resolveIconUrl(
                                presenter.girl?.authorId ?: "-1",
                                presenter.girl?.avatarList?.firstOrNull()?.url ?: "-1"
                            ),
                            "",
                            "Unlock her secret moments need VIP membership~",
                            0
                        )
                    }
                }
            }
        }

        // Argument nickname fills the name and gift hint before the author loads, so the header is
        // not blank while loading.
        if (nickname.isNotEmpty()) {
            view?.findViewById<AppCompatTextView>(R.id.girl_name)?.apply {
                text = nickname
            }

            view?.findViewById<AppCompatTextView>(R.id.gift_send_tips)?.apply {
                text = "If you send gifts,\n${nickname} will see your messages first!"
            }
        }

        // Loads the round avatar from the argument URL; the author's avatar list is passed along
        // with it.
        if (avatarUrl.isNotEmpty()) {
            IconUrlCache.getInstance().loadIcon(
                avatarUrl,
                authorId,
                presenter.girl?.avatarList,
                view!!.findViewById<ImageView>(R.id.girl_icon),
                RequestOptions()
                    .transform(CircleCrop())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.hunt10),
                DrawableTransitionOptions.withCrossFade()
            )
        }

        // Match entries bind right away when the author is known, which runs bindGirlInfo twice
        // because of the call below.
        if (FROM_MATCH_KEY == fromSource) {
            showFollowedButton()
            if (presenter.girl != null) {
                bindGirlInfo()
            }
        } else if (FROM_SPIN_KEY == fromSource) {

        } else if ("" == fromSource) {

            Logger.log("fuck", liked.toString() + " ~ " + presenter.girl?.liked.toString())
            // The argument flag sets the button first, then the author's own liked flag below
            // decides the final state.
            if (liked) {
                showFollowedButton()
            } else {
                showFollowButton()
            }

            if (presenter.girl != null && presenter.girl!!.liked) {
                showFollowedButton()
            } else {
                showFollowButton()
            }

            // Toggles by reading the button text, so follow and unfollow match what the user sees;
            // bindGirlInfo may replace this listener.
            view?.findViewById<TextView>(R.id.like)?.let {
                it.setSingleClickListener {
                    when (view?.findViewById<TextView>(R.id.like)?.text.toString()) {
                        "Follow" -> {
                            followModule?.updateFollow(FollowModule.FollowType.FOLLOW, authorId ?: "-1")
                        }

                        "Followed" -> {
                            followModule?.updateFollow(FollowModule.FollowType.UNFOLLOW, authorId ?: "-1")
                        }
                    }
                }
            }
        }

        // Binding here lets a passed author fill the page before any network result arrives.
        if (presenter.girl != null) {
            bindGirlInfo()
        }

        val model = avatarUrl

        // Loads a blurred copy of the argument avatar into the thumb; on failure the flag is set
        // and the plain thumbnail is loaded 100 ms later if the author is known.
        ImageLoader.with(App2.AppContext.getContext()).load(BlurTransformation(model)).listener(object :
            ImageLoadTracker(authorId?.toLongOrNull(), model, null) {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                setNeedRefresh(true)
                if (presenter.girl != null) {
                    ThreadUtils.postDelayed(
                        Runnable {
                            loadThumb()
                        },
                        100L
                    )
                }
                // Returns the tracker's own result so its failure handling still runs.
                return super.onLoadFailed(e, model, target, isFirstResource)
            }
        }).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(view!!.findViewById<ImageView>(R.id.thumb))

        // Horizontal layout manager set before the first adapter is installed.
        view?.findViewById<RecyclerView>(R.id.list)?.let {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        }

        // Installed after the bindGirlInfo call above, so this listener replaces bindGirlInfo's
        // until bindGirlInfo runs again; it does nothing while the author is null.
        view?.findViewById<LinearLayout>(R.id.message)?.let {
            it.setSingleClickListener {
                presenter.girl?.let { girl ->
                    openChatDetail(girl)
                    val jsonObject = JSONObject()
                    try {
                        jsonObject.put(LogKeys.clickName, "message")
                        jsonObject.put(LogKeys.clickElement, "BUTTON")
                        jsonObject.put(LogKeys.clickAction, "REDIRECT")
                        jsonObject.put("author_id_str", authorId)
                        jsonObject.put("page_url", AUTHOR_PAGE_KEY)
                        jsonObject.put("page_url_parameter", "author_id=" + authorId)
                        EventLogger.instance.trackClick(jsonObject)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        // Video call opens only once the author is loaded.
        view?.findViewById<ConstraintLayout>(R.id.video_call)?.let {
            it.setSingleClickListener {
                presenter.girl?.let { girl ->
                    openVideoCallPage(girl)
                }
            }
        }

        // Shows the rate again even without a loaded author, using the configured default.
        view?.findViewById<TextView>(R.id.girl_coin_peer_minute)?.apply {
            text = "${presenter.girl?.coinsPerMin ?: CommonConfig.getInstance().getDefaultCoinsPerMin()}\t"
        }
    }

    /**
     * Chooses the WhatsApp area state: argument number shown, author unlocked without a number
     * hidden, author unlocked with a number shown, otherwise the locked coin icon with a pay flow.
     */
    override fun showWhatsapp(girl: Girl) {

        if (!whatsappNum.isNullOrBlank()) {
            view?.findViewById<FrameLayout>(R.id.whatsapp_info)?.apply {
                visibility = View.VISIBLE
            }
            view?.findViewById<LinearLayout>(R.id.whatapp_account_layout)?.apply {
                visibility = View.VISIBLE
            }
            view?.findViewById<LinearLayout>(R.id.whatapp_account_layout)?.let {
                // An empty click listener is attached to the account row.
                it.setSingleClickListener { }
            }
            view?.findViewById<TextView>(R.id.whatapp_account)?.apply {
                text = whatsappNum.toString()
            }
        } else {
            // Unlocked but no number: the area becomes INVISIBLE and keeps its space.
            if (girl.unLockWhatsappNum && girl.whatsAppNum.isNullOrBlank()) {
                view?.findViewById<FrameLayout>(R.id.whatsapp_info)?.apply {
                    visibility = View.INVISIBLE
                }
                return
            }
            if (girl.unLockWhatsappNum && !girl.whatsAppNum.isNullOrBlank()) {
                view?.findViewById<FrameLayout>(R.id.whatsapp_info)?.apply {
                    visibility = View.VISIBLE
                }
                view?.findViewById<LinearLayout>(R.id.whatapp_account_layout)?.apply {
                    visibility = View.VISIBLE
                }
                view?.findViewById<LinearLayout>(R.id.whatapp_account_layout)?.let {
                    it.setSingleClickListener { }
                }
                view?.findViewById<TextView>(R.id.whatapp_account)?.apply {
                    text = girl.whatsAppNum.toString()
                }
                return
            }
            // Locked case: area visible, account row gone, coin icon visible and bounced once.
            view?.findViewById<FrameLayout>(R.id.whatsapp_info)?.apply {
                visibility = View.VISIBLE
            }
            view?.findViewById<LinearLayout>(R.id.whatapp_account_layout)?.apply {
                visibility = View.GONE
            }
            view?.findViewById<ImageView>(R.id.whatapp_need_coin)?.apply {
                visibility = View.VISIBLE
            }
            ViewAnimations.createBounceAnimator(view?.findViewById<ImageView>(R.id.whatapp_need_coin), 1.0f)?.apply {
                repeatCount = 1
                start()
            }

            view?.findViewById<ImageView>(R.id.whatapp_need_coin)?.setSingleClickListener {
                // Tag read by handleNextAction, which fetches the number after payment.
                setPayFrom("coinsPerWhatsapp")

                // The chooser appears only when the tag is not skipped, the scene list exists and
                // contains "whatsapp", and the WhatsApp pay mode is 0; otherwise the direct type 1
                // dialog follows.
                if (!CommonConfig.getInstance().skipPayTypeChooser(getPayFrom()) &&
                    CommonConfig.getInstance().getPayChooserScenes() != null
                ) {
                    if (CommonConfig.getInstance().getPayChooserScenes()?.contains("whatsapp")!! &&
                        CommonConfig.getInstance().getWhatsappPayMode() == 0
                    ) {
                        showPayTypeChooser(
                            getWhatsappPayOptions(),
                            2,
                            object : PayTypeCallback {
                                override fun onFirstOption() {
                                    super.onFirstOption()
                                    showBuyDialog("coinsPerWhatsapp", 0, false)
                                }

                                override fun onSecondOption() {
                                    super.onSecondOption()
                                    showBuyDialog("coinsPerWhatsapp", 1, false)
                                }
                            },
                            2
                        )
                        // Leaves the click handler so the direct dialog below does not also open.
                        return@setSingleClickListener
                    }
                }
                showPayDialog(
                    1,
                    0,
                    "Get Whatsapp (" + CommonConfig.getInstance().getCoinsPerWhatsapp() + " coins)",
                    "Get more coins to get her Whatsapp number",
                    "Get Whatsapp (" + CommonConfig.getInstance().getCoinsPerWhatsapp() + " coins)",
                    "unlock_whatsapp",
                    authorId?.toString() ?: "-1",
                    IconUrlCache.getInstance().resolveIconUrl(authorId ?: "-1", avatarUrl),
                    "",
                    "Buy more coins or vip to get her whatsapp~",
                    0
                )
            }
        }
    }

    /**
     * Sizes the top gap to the status bar, wires listeners, then starts loading: chatGirl by udid,
     * a first view by author id, and a recreated view only when it still has no videos.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.gap_line1).apply {
            layoutParams.height = CommonConfig.getInstance().getStatusBarHeight()
        }
        initClickListeners()
        // chatGirl authors load by udid with page 1 instead of by author id.
        if (authorType.isNotBlank() && authorType == "chatGirl") {
            presenter.loadChatGirl(udid, 1)
        } else if (!destroyed) {
            // A "-1" id falls back to the passed author's id; with neither, nothing is loaded.
            if (authorId != "-1") {
                presenter.loadVideos(authorId, videoId)
            } else {
                if (presenter.girl != null) {
                    presenter.loadVideos(presenter.girl!!.authorId, videoId)
                }
            }
        } else {
            // On a recreated view the presenter's paging is reset before loading again.
            if (videos.size == 0 && presenter.girl != null) {
                presenter.resetPage()
                presenter.loadVideos(authorId, videoId)
            }
        }
    }


    /**
     * Shows the number when the response code is 0 and data is non-blank, and records the unlock
     * in config; any other response hides the area and shows a toast.
     */
    override fun showWhatsappInfo(whatsAppResponse: WhatsAppResponse) {
        if (whatsAppResponse.code == 0 && !whatsAppResponse.data.isNullOrBlank()) {
            CommonConfig.getInstance().addUnlockedRecord("coinsPerWhatsapp", authorId.toString())
            view?.findViewById<FrameLayout>(R.id.whatsapp_info)?.apply {
                visibility = View.VISIBLE
            }
            view?.findViewById<LinearLayout>(R.id.whatapp_account_layout)?.apply {
                visibility = View.VISIBLE
            }
            view?.findViewById<TextView>(R.id.whatapp_account)?.apply {
                text = whatsAppResponse.data.toString()
            }
        } else {
            ToastUtil.showShort("The girl hasn't update her whatsapp")
            view?.findViewById<FrameLayout>(R.id.whatsapp_info)?.apply {
                visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Leaves the list alone if videos were already shown.
     */
    override fun showEmptyView() {
        if (videos.size == 0) {
            view?.findViewById<RecyclerView>(R.id.list)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.empty_tip)?.visibility = View.VISIBLE
        }
    }

    /**
     * Marks the view destroyed, unregisters the ad and after the base call stops the countdown and
     * disposes the follow module.
     */
    override fun onDestroyView() {
        destroyed = true
        boundAd?.unregisterView()
        boundAd = null
        super.onDestroyView()
        adCountDownTimer?.cancel()
        if (followModule != null) {
            followModule!!.dispose()
        }
    }

    /**
     * Detaches the presenter only when the fragment itself is destroyed, not on view teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detach()
    }

    override fun showToast(s: String) {
        ToastUtil.showShort(s)
    }

    /**
     * Hides the soft keyboard using the host window's token.
     */
    fun hideKeyboard() {
        val imm =
            context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(activity?.window?.decorView?.windowToken, 0)
    }

    /**
     * Counts taps less than 500 ms apart; the tenth tap shows "success" and either flips the
     * debug-info flag (type 1) or sets the debug key and copies the device id plus stored info to
     * the clipboard (type 2).
     */
    fun handleSecretClick(clickType: Int) {
        val time = System.currentTimeMillis()
        if (clickTimes[0] == 0L) {
            clickTimes[0] = time
            clickCount = 1
        } else if (time - clickTimes[clickCount - 1] > 500) {
            clickTimes = LongArray(10)
            clickTimes[0] = time
            clickCount = 1
        } else {
            clickTimes[clickCount] = time
            clickCount++
            if (clickCount == 10) {
                // The timestamp array is cleared, so the next tap takes the first branch and
                // starts counting again.
                ToastUtil.showShort("success")
                clickTimes = LongArray(10)
                when (clickType) {
                    1 -> {
                        CommonConfig.getInstance().setShowDebugInfo(!CommonConfig.getInstance().isShowDebugInfo())
                    }

                    2 -> {
                        SpUtils.getInstances().putBoolean2(AppConfigKeys.Debug.enableKey(), true)
                        val copyStr = DeviceId.deviceId + "\n" + SpUtils.getInstances().getString(
                            AppConfigKeys.Sp.copyInfoKey(),
                            ""
                        )
                        SystemUtil.copyToClipboard(copyStr, context!!)
                    }
                }
            }
        }
    }

    /**
     * Runs the follow-up for the last pay-from tag: "unlockAuthor" unlocks the author and
     * "coinsPerWhatsapp" fetches the number; other tags do nothing.
     */
    override fun handleNextAction() {
        when (getPayFrom()) {
            "unlockAuthor" -> {
                presenter.unlockAuthor(authorId)
            }

            "coinsPerWhatsapp" -> {
                presenter.getWhatsapp(authorId)
            }
        }
    }

    /**
     * Pushes the changed author into the existing video adapter; without an adapter nothing
     * happens.
     */
    override fun updateGirlInAdapter(girl: Girl) {
        val listView = view?.findViewById<RecyclerView>(R.id.list)
        if (listView != null) {
            val adapter = listView.adapter
            if (adapter != null) {
                (adapter as AuthorAdapter).updateGirl(girl)
            }
        }
    }

    /**
     * Page name "author", matching AUTHOR_PAGE_KEY.
     */
    override fun getPageName(): String {
        return "author"
    }

    /**
     * No chat messages are handled on this page.
     */
    override fun onMessageReceived(msg: ChatItem, flag: Boolean) {
    }

    /**
     * No values are handled on this page.
     */
    override fun onValueReceived(value: String) {
    }

    /**
     * Subscribed to "UPDATE_TASK" with an empty body.
     */
    @Subscribe(tags = [Tag("UPDATE_TASK")], thread = EventThread.MAIN_THREAD)
    fun updateTimes(ignore: String) {
    }

    /**
     * When the unlocked id equals this page's author id, the author is marked unlocked and the
     * video adapter refreshed.
     */
    @Subscribe(tags = [Tag("UNLOCK_GIRL")], thread = EventThread.MAIN_THREAD)
    fun updateUnlock(girlId: String) {
        if (girlId == authorId.toString()) {
            presenter.girl?.let {
                it.locked = false
                updateGirlInAdapter(it)
            }
        }
    }


    /**
     * Simulates a tap on the video call button, so the same null-author check applies.
     */
    @Subscribe(tags = [Tag("RANK_TO_VIDEO_CALL")], thread = EventThread.MAIN_THREAD)
    fun toVideoall(s: String) {
        view?.findViewById<ConstraintLayout>(R.id.video_call)?.performClick()
    }

    /**
     * Shows the follow result message and sets the button to match the reported state.
     */
    @Subscribe(tags = [Tag("FOLLOW_EVENT")], thread = EventThread.MAIN_THREAD)
    fun showFollowState(followModel: FollowModel) {
        ToastUtil.showShort(followModel.followMessage)
        if (followModel.followState) {
            showFollowedButton()
        } else {
            showFollowButton()
        }
    }

    /**
     * Argument keys read by readArguments and onCreate, plus source values and this page's name
     * used in logs and extras.
     */
    companion object {
        val ARG_DATA_KEY = "arg_data"
        val ARG_FROM_KEY = "arg_from"
        val FROM_MATCH_KEY = "from_match"
        val FROM_SPIN_KEY = "from_spin"
        val ARG_AUTHOR_ID_KEY = "arg_author_id"
        val ARG_AUTHOR_NAME_KEY = "ARG_AUTHOR_NAME"
        val ARG_AUTHOR_AVATAR_KEY = "arg_author_avator"
        val ARG_AUTHOR_TYPE_KEY = "ARG_AUTHOR_TYPE"
        val ARG_VIDEO_ID_KEY = "ARG_VIDEO_ID"
        val ARG_AUTHOR_UDID_KEY = "ARG_AUTHOR_UDID"
        val ARG_AUTHOR_AGE_KEY = "ARG_AUTHOR_AGE"
        val ARG_AUTHOR_LIKED_KEY = "ARG_AUTHOR_LIKED"
        val UNLOCK_WHATSAPP_NUM_KEY = "unLockWhatsappNum"
        val AUTHOR_PAGE_KEY = "author"

        /**
         * Callers pass the argument bundle built with the keys above; a null bundle leaves
         * defaults such as authorId "-1".
         */
        fun newInstance(bundle: Bundle?): AuthorFragment {
            val fragment = AuthorFragment()
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
