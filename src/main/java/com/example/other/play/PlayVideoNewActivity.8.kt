package com.example.other.play

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.example.cache.IconUrlCache
import com.example.cache.NoLoadWithDoubleUrlVideo
import com.example.config.CommonConfig
import com.example.config.ImageLoadTracker
import com.example.config.LocaleFormatter
import com.example.config.ToastUtil
import com.example.config.base.BasePayActivity
import com.example.config.follow.FollowModule
import com.example.config.model.Girl
import com.example.config.model.gift.GiftModel
import com.example.config.setSingleClickListener
import com.example.config.view.GiftSpacingDecoration
import com.example.config.view.animation.AnimationStateListener
import com.example.other.R
import com.example.other.game.GameHelper

class PlayVideoNewActivity : BasePayActivity(), ChatView, AnimationStateListener {

    companion object {
        // Intent extra keys
        private lateinit var authorGenderKey: String
        private lateinit var authorIdStrKey: String
        private lateinit var authorUdidKey: String
        private lateinit var authorSgKey: String
        private lateinit var activityTag: String

        private lateinit var argKey: String

        private lateinit var chatIdKey: String
        private lateinit var authorTypeKey: String
        private lateinit var logTag: String
        private lateinit var argsKey: String
        private lateinit var logTag2: String
        private lateinit var logTag3: String
    }

    var presenter: PlayView? = null
    private var hintView: AppCompatTextView? = null

    private var girl: Girl? = null

    private var chatAvailable = false

    private var callMode: String? = null
    private var isBlocked: Boolean = false
    private var authorId: String? = null
    private var currentGirlId: String? = null
    private var roomId: String? = null
    private var avatarUrl: String? = null
    private var sourceChannel: String? = null

    private fun parseIntent() {
        // Defaults to "", so an absent extra counts as blank in the isNullOrBlank checks below.
        authorId = intent.getStringExtra(authorUdidKey) ?: ""
        intent.getBooleanExtra(logTag2, false)
        sourceChannel = intent.getStringExtra(authorSgKey) ?: "author"
        // Runs before the girl extra is read, using only the intent value, which may be "".
        findPresenter()?.onUserBlocked(authorId)

        // A missing girl extra only shows a toast; the let block below is skipped, so girl stays
        // null and bindGirlInfo is not run.
        if (intent.getSerializableExtra(argsKey) == null) {
            ToastUtil.showShort("error data")
        }
        intent.getSerializableExtra(argsKey)?.let {
            // The extra must be a Girl; any other Serializable makes this cast throw
            // ClassCastException.
            val initialGirl = it as Girl
            girl = initialGirl
            if (initialGirl != null) {
                if (!initialGirl.authorId.isNullOrBlank()) {
                    findPresenter()!!.showError(initialGirl.authorId)
                } else if (!authorId.isNullOrBlank()) {
                    findPresenter()!!.showError(initialGirl.udid)
                    initialGirl.authorId = authorId
                }
            }
            // This runs after the copy above, so a girl without authorId gets the intent value;
            // otherwise udid, then "0", is used.
            CommonConfig.getInstance().setNickname(girl?.authorId ?: girl?.udid ?: "0")
            bindGirlInfo()
        }

        intent.getIntExtra(argKey, -1)
        // Defaults to 0 when the extra is absent.
        coinsPerMin = intent.getIntExtra(chatIdKey, 0)
        // Any failure while reading this extra leaves isInterrupted false.
        try {
            isInterrupted = intent.getBooleanExtra("tanchuang", false)
        } catch (t: Throwable) {
            isInterrupted = false
        }

        val source = intent?.getStringExtra(logTag) ?: ""
        this.roomId = source
        callMode = intent.getStringExtra(authorTypeKey) ?: "mock"

        // avatarUrl is set only in these two modes; in every other mode, including the "mock"
        // default, it stays null.
        if ("real" == callMode || "chatGirl" == callMode) {
            avatarUrl = intent.getStringExtra(authorGenderKey) ?: "female"
        }

        isBlocked = intent.getBooleanExtra(activityTag, false)
        intent?.getStringExtra(logTag3)
    }

    private fun cancelConnectTimer() {
        connectTimer?.cancel()
    }


    private var isInterrupted = false
    private var coinsPerMin = 0

    private var connectTimer: CountDownTimer? = null

    private var chatDao: GameHelper? = null

    /**
     * The GameHelper is created once and reused on later calls.
     */
    private fun setupGameViews() {
        if (chatDao == null) {
            chatDao = GameHelper(this)
        }
        // Views absent from the layout are skipped, so they get no click listener.
        findViewById<ImageView?>(R.id.game_box)?.let {
            it.setSingleClickListener {
                openGameBox(this)
            }
        }
        findViewById<ImageView?>(R.id.game_close_iv)?.let {
            it.setSingleClickListener {
                findViewById<ConstraintLayout?>(R.id.lottery_game_root_cl)?.visibility = View.GONE
            }
        }
    }

    private var followModule: FollowModule? = null

    private var qmuiPopup: com.qmuiteam.qmui.widget.popup.b? = null
    private var isCaller: Boolean = false

    private val giftList: ArrayList<GiftModel> = ArrayList()

    private fun showGiftPanel() {
        // The popup is built only on the first call; later calls refresh the coin count and show
        // the existing popup again.
        if (qmuiPopup == null) {
            val popView = LayoutInflater.from(this).inflate(R.layout.popu_gift_pan, null)
            val giftList = popView.findViewById<RecyclerView>(R.id.gift_list)
            val container = popView.findViewById<View>(R.id.container)
            hintView = popView.findViewById<AppCompatTextView>(R.id.coin_num)
            val recharge = popView.findViewById<AppCompatTextView>(R.id.recharge)

            // Cleared first so rebuilding does not duplicate entries; a null gift list yields an
            // empty panel.
            this.giftList.clear()
            this.giftList.addAll(CommonConfig.getInstance().getGiftModels() ?: listOf())

            // Four columns, scrolling vertically.
            giftList?.layoutManager = GridLayoutManager(this, 4, GridLayoutManager.VERTICAL, false)
            giftList?.adapter = GiftAdapter(
                this.giftList,
                object : GiftAdapter.GiftClickListener {
                    override fun onGiftClick(gift: GiftModel) {
                        sendGift(gift)
                        findQmuiPopup()?.c()
                    }
                })

            giftList?.addItemDecoration(GiftSpacingDecoration(this, 2))

            recharge?.let {
                it.setSingleClickListener {
                    onCameraStateChanged(true)
                    onLoadFinished("coinsBuyGift", 1, true, false, false)
                }
            }

            qmuiPopup = com.qmuiteam.qmui.widget.popup.c.c(
                this,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ).apply {
                M(0)
                T(popView)
                d(true)
                b(0.6f)
                F(false)
                E(3)
                h { }
            }

            container?.let {
                it.setSingleClickListener {
                    findQmuiPopup()?.c()
                }
            }
            popView.let {
                it.findViewById<View?>(R.id.close)?.let {
                    it.setSingleClickListener {
                        findQmuiPopup()?.c()
                    }
                }
            }
        }
        // Set on every call, not only when the popup is built, so the count stays current.
        hintView?.text = CommonConfig.getInstance().getQuotaUsed().toString()
        refreshGiftPanel()
        qmuiPopup?.U(findViewById<ImageView>(R.id.gift_box))
    }

    /**
     * True if either flag is set.
     */
    private fun isRingingOrChatAvailable() = isRinging || chatAvailable

    private var isRinging = false


    private fun hasCallPermissions(): Boolean {
        // Below API 23 permissions are granted at install time, so no runtime check is needed;
        // otherwise both CAMERA and RECORD_AUDIO are required.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) true
        else ContextCompat.checkSelfPermission(
            this, Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    this, Manifest.permission.RECORD_AUDIO
                ) == PackageManager.PERMISSION_GRANTED
    }

    private var lastCallTime = 0L

    private fun bindGirlInfo() {
        IconUrlCache.getInstance().loadIcon(
            girl?.avatarList?.get(0)?.url, girl?.authorId, girl?.avatarList,
            findViewById(R.id.play_icon),
            RequestOptions().transform(CircleCrop())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.girl_blur_round), DrawableTransitionOptions.withCrossFade()
        )
        // The video preview loads only when canAfford returns false; a missing avatar URL passes
        // "".
        if (!CommonConfig.getInstance().canAfford("coinsPerVideoCall")) {
            findViewById<NoLoadWithDoubleUrlVideo>(
                R.id.player
            )?.loadVideo(
                girl?.avatarList?.get(0)?.url ?: "", R.drawable.black_bg, R.drawable.show0
            )
        }
        IconUrlCache.getInstance().loadIconWithCallback(
            girl?.avatarList?.get(0)?.url, girl?.authorId, girl?.avatarList,
            findViewById(R.id.icon),
            RequestOptions().transform(CircleCrop()).placeholder(R.drawable.girl_blur_round).diskCacheStrategy(
                DiskCacheStrategy.ALL
            ), DrawableTransitionOptions.withCrossFade(),
            object : ImageLoadTracker.ResultCallback {
                // The dot animation is shown on success and on failure alike, so it appears
                // whatever happens to the avatar.
                override fun onSuccess() {
                    findViewById<LottieAnimationView>(R.id.dot_animation).visibility = View.VISIBLE
                }

                override fun onFailure() {
                    findViewById<LottieAnimationView>(R.id.dot_animation).visibility = View.VISIBLE
                }
            })
        findViewById<AppCompatTextView>(R.id.author).text = girl?.nickname
        // The id falls back from the girl's authorId to the intent's authorId, then to "-1".
        findViewById<TextView?>(R.id.loading_locale)?.text = LocaleFormatter.formatLocale(
            girl?.locale, girl?.authorId ?: authorId ?: "-1"
        )
        findViewById<AppCompatTextView?>(R.id.live_location)?.text = LocaleFormatter.formatLocale(
            girl?.locale, girl?.authorId ?: authorId ?: "-1"
        )
        // A new random value from 200 to 500 inclusive is shown each time this runs.
        findViewById<AppCompatTextView?>(R.id.live_like)?.text = (200..500).random().toString()
        findViewById<AppCompatTextView?>(R.id.name)?.text = girl?.nickname
        findViewById<AppCompatTextView?>(R.id.age)?.text = "${girl?.age}"
        findViewById<TextView?>(R.id.blur_price)?.text = "${getCoinsPerMinute()} coins/min"
    }
}
