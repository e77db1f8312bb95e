/*
 * Launch screen that shows a splash, may show one native ad with a skip countdown, and then opens
 * either the guide or the home screen. onCreate records the status bar height, calls bindViews,
 * which starts a 5-second splash timer, and calls requestAd, which asks a NativeAdsManager for one
 * ad. If the ad arrives first, showAd replaces the splash timer with a 4-second countdown. The
 * splash timer, the countdown, skip clicks and RxBus events all end in navigateNext, which the
 * isFinished flag lets run only once. Lifecycle callbacks flip isPaused and isSplashVisible, and a
 * resume after a pause navigates straight away.
 */
package lover.heart.date.sweet.sweetdate.landing

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import com.airbnb.lottie.LottieAnimationView
import com.example.config.App2
import com.example.config.CommonConfig
import com.example.config.Logger
import com.example.config.setSingleClickListener
import com.example.config.SpUtils
import com.example.config.base.BaseActivity
import com.example.config.config.AppConfigKeys
import com.example.config.log.umeng.log.EventLogger
import com.example.config.log.umeng.log.SensorsLogConst
import com.example.config.model.AdLoadModel
import com.example.config.model.AdModel
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdOptionsView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeAdsManager
import com.google.android.exoplayer2.ui.PlayerView
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.umeet.social.live.chat.R

import lover.heart.date.sweet.sweetdate.HomeActivity
import lover.heart.date.sweet.sweetdate.guide.GuideStartActivity
import com.example.config.ToastUtil
import lover.heart.date.sweet.sweetdate.utils.PushReporter

import org.json.JSONObject

class LandingActivity : BaseActivity() {
    /**
     * Built in onCreate and used by navigateNext for users who have already seen the guide.
     */
    private var homeIntent: Intent? = null
    var adLoadModel: AdLoadModel? = null
    /**
     * Holds whichever timer is current: the splash timer from startAnimationTimer or the ad
     * countdown from showAd, which cancels the earlier one before replacing it.
     */
    private var countdownTimer: CountDownTimer? = null
    private var adContainer: NativeAdLayout? = null

    private var nativeAd: NativeAd? = null
    private var countdownText: TextView? = null
    private var closeLayout: View? = null
    private var animationLayout: ConstraintLayout? = null
    private var adView: RelativeLayout? = null
    private var adChoicesContainer: LinearLayout? = null
    /**
     * Set in onPause and cleared in onResume; the ad countdown's onFinish does not navigate while
     * this is true.
     */
    var isPaused: Boolean = false
    /**
     * One-shot guard: once navigateNext sets it, later navigateNext calls return early, a late ad
     * load is not shown, and showAd skips its countdown.
     */
    private var isFinished: Boolean = false
    private var isNavigating: Boolean = false
    /**
     * True from construction until the first onPause. After that, startAnimationTimer navigates at
     * once instead of waiting.
     */
    private var isSplashVisible: Boolean = false
    private var isJumping: Boolean = false
    private var animationView:LottieAnimationView? = null


    var nextAd: NativeAd? = null
    var adLoaded = false
    companion object {
        /**
         * Key passed to CommonConfig.nextNativeAd2 when an ad is requested over the bus.
         */
        private val PAGE_ID = "startPage"
    }

    /**
     * isSplashVisible starts true, so the first startAnimationTimer call runs the full splash
     * timer.
     */
    init {
        val mSavedInstanceState = Bundle()
        val mSaveMinLongTime = System.currentTimeMillis()
        isSplashVisible = true
    }





    override fun onCreate(savedInstanceState: Bundle?) {
        setSlideBackGroundColor(true)
        super.onCreate(savedInstanceState)

        // On Android P and later, content is laid out under the cutout, and the top inset is read
        // later by applyDisplayCutout. Older versions use the status bar dimension directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val layoutParams = window.attributes
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            window.attributes = layoutParams
            applyDisplayCutout(this)
        } else {
            val statusHeight = getStatusBarHeight(this)
            CommonConfig.getInstance().setStatusBarHeight(statusHeight)
        }
        setContentView(R.layout.activity_new_landing)
        CommonConfig.getInstance().fetchRemoteConfig()
        homeIntent = Intent(this@LandingActivity, HomeActivity::class.java)
        handleLaunchIntent()

        bindViews()
        requestAd()
    }

    /**
     * Posted to the decor view so rootWindowInsets is read after the view is attached. If the
     * insets are still null, nothing is stored.
     */
    @TargetApi(28)
    fun applyDisplayCutout(activity: Activity) {
        val decorView = activity.window.decorView
        decorView?.post {
            val insets = decorView.rootWindowInsets ?: return@post
            val cutout = insets.displayCutout

            if (cutout == null) {
                // No cutout: fall back to the status bar height
                val statusHeight = getStatusBarHeight(this)
                CommonConfig.getInstance().setStatusBarHeight(statusHeight)
            } else{
                // safeInsetTop is the cutout's top inset in pixels, stored as the status bar
                // height.
                val safeInsetTop = cutout.safeInsetTop
                CommonConfig.getInstance().setStatusBarHeight(safeInsetTop)
            }
        }
    }

    /**
     * Bus event that ends the landing screen unconditionally.
     */
    @Subscribe(tags = [Tag("AD_JUMP")], thread = EventThread.MAIN_THREAD)
    fun adJump(ignore: String) {
        navigateNext()
    }

    /**
     * Navigates only when isJumping is true.
     */
    @Subscribe(tags = [Tag("wvsds")], thread = EventThread.MAIN_THREAD)
    fun newJump(ignore: String) {
        if (isJumping){
            navigateNext()
        }
    }


    @Subscribe(tags = [Tag("2fs2")], thread = EventThread.MAIN_THREAD)
    fun showGoogleAd(ignore: String) {
    }


    /**
     * Bus-driven ad path. It does nothing until CommonConfig reports ready, takes an ad for
     * PAGE_ID and skips it if it is null or invalidated. Otherwise it starts loading with a
     * listener and shows it immediately.
     */
    @Subscribe(tags = [Tag("sfwsgdd")], thread = EventThread.MAIN_THREAD)
    fun loadAd(ignore: String){
        if (!CommonConfig.getInstance().isReady()){
            return
        }
        val ad = CommonConfig.getInstance().nextNativeAd2(PAGE_ID)
        if (ad == null || ad.isAdInvalidated){
            return
        }else{
            val listener = AdListener()
            ad.loadAd(ad.buildLoadAdConfig().withAdListener(listener).build())
            showAd(ad)

        }
    }

    /**
     * Hides the splash animation and binds the ad. If navigation has already begun, it stops
     * there: the countdown, the skip controls and the timer are never started.
     */
    private fun showAd(next: NativeAd) {
        animationLayout!!.visibility = View.GONE
        renderNativeAd(next)

        if (isFinished) return
        countdownText!!.visibility = View.VISIBLE
        closeLayout!!.visibility = View.VISIBLE


        countdownText!!?.setSingleClickListener {
            navigateNext()
        }
        closeLayout!!?.setSingleClickListener {
            navigateNext()
        }
        // Cancels the splash timer, so only this countdown can trigger navigation from now on.
        countdownTimer?.cancel()
        // The extra millisecond makes the first label read 4001 / 1000 = 4s rather than 3s.
        countdownTimer = object : CountDownTimer(4001L, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {
                countdownText!!.text = "${millisUntilFinished / 1000}s"
            }

            override fun onFinish() {
                countdownText!!.text = "0s"
                // Finishing while paused does not navigate. The next onResume restarts
                // startAnimationTimer, which navigates at once because onPause cleared
                // isSplashVisible.
                if (isPaused) return
                navigateNext()
            }
        }
        countdownTimer!!.start()
    }

    /**
     * Looks up the platform's status_bar_height dimension. getIdentifier returns 0 when it is
     * absent, so the height falls back to 0.
     */
    private fun getStatusBarHeight(context: Context) : Int{
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        var statusBarHeight = 0
        if (resourceId > 0) {
            statusBarHeight = context.resources.getDimensionPixelSize(resourceId)
        }
        Logger.log("statusBarHeight", "$statusBarHeight")
        return statusBarHeight
    }
    @SuppressLint("SetTextI18n")
    private fun renderNativeAd(ad: NativeAd) {
        nativeAd = ad
        ad!!.unregisterView()

        // Setting up the Native Ad Container
        adContainer = findViewById(R.id.native_ad_container)
        adContainer!!.visibility = View.VISIBLE
        val inflater = LayoutInflater.from(this)

        // Defining the Native Ad XML Layout
        adView = inflater.inflate(R.layout.land_ad, adContainer, false) as RelativeLayout;

        adContainer!!.addView(adView)

        // Ad choices view
        adChoicesContainer = findViewById(R.id.ad_choices_container)
        val adOptionsView = AdOptionsView(this, ad, adContainer)
        // Clearing first keeps a single AdOptionsView at index 0 when an ad is rendered more than
        // once.
        adChoicesContainer!!.removeAllViews()
        adChoicesContainer!!.addView(adOptionsView, 0)

        val adIcon = adView!!.findViewById<MediaView>(R.id.native_ad_icon)
        val nativeAdTitle = adView!!.findViewById<TextView>(R.id.native_ad_title)
        val adMedia = adView!!.findViewById<MediaView>(R.id.native_ad_media)
        val nativeAdSocialContext = adView!!.findViewById<TextView>(R.id.native_ad_social_context)
        val nativeAdBody = adView!!.findViewById<TextView>(R.id.native_ad_body)
        val sponsoredLabel = adView!!.findViewById<TextView>(R.id.native_ad_sponsored_label)
        val nativeAdCallToAction = adView!!.findViewById<Button>(R.id.native_ad_call_to_action)

        // Setting the Text
        nativeAdTitle.text = ad.advertiserName
        nativeAdBody.text = ad.adBodyText
        nativeAdSocialContext.text = ad.adSocialContext
        nativeAdCallToAction.visibility = if (ad.hasCallToAction()) View.VISIBLE else View.INVISIBLE
        nativeAdCallToAction.text = ad.adCallToAction
        sponsoredLabel.text = ad.sponsoredTranslation

        val clickables = ArrayList<View>()

        // The remote setting chooses which views respond to clicks, each mode adding to the last.
        // "b" is the button only, "bt" adds the title, "bti" adds the icon, and "all" adds all
        // seven views. Any other value falls back to the button.
        val adClickable = CommonConfig.getInstance().getAdClickable()
        when (adClickable) {
            "b" -> {
                clickables.add(nativeAdCallToAction)

            }
            "bt" -> {
                clickables.add(nativeAdCallToAction)
                clickables.add(nativeAdTitle)
            }
            "bti" -> {
                clickables.add(nativeAdCallToAction)
                clickables.add(nativeAdTitle)
                clickables.add(adIcon)
            }
            "all" -> {
                clickables.add(nativeAdCallToAction)
                clickables.add(nativeAdTitle)
                clickables.add(adIcon)
                clickables.add(adMedia)
                clickables.add(nativeAdBody)
                clickables.add(sponsoredLabel)
                clickables.add(nativeAdSocialContext)
            }
            else -> clickables.add(nativeAdCallToAction)
        }

        ad.registerViewForInteraction(adView, adMedia, adIcon, clickables)
    }

    /**
     * Shows the normal splash views, blanks the tip, hides the video group and starts the splash
     * timer. Runs from bindViews and from onResume after a pause.
     */
    private fun showUsualGroup() {
        findViewById<Group>(R.id.landing_usual_group).visibility = View.VISIBLE
        findViewById<TextView>(R.id.landing_tip)?.text = ""
        findViewById<Group>(R.id.exo_group)?.visibility = View.GONE

        startAnimationTimer()
    }

    private fun handleLaunchIntent() {

        // A non-null data URI is treated as a push launch: it is reported and the launch source is
        // set to PUSH. The launch itself is tracked in every case.
        val data = intent.data
        if (data != null) {
            PushReporter.reportOnline(data)
            CommonConfig.setLaunchSource("PUSH")

        }
        EventLogger.instance.trackLaunch()

    }

    private fun startAnimationTimer() {
        // After a pause, the splash is not replayed and the screen moves on straight away.
        if (!isSplashVisible){
            navigateNext()
            return
        }
        // Five seconds plus one millisecond. Ticks are ignored, and only onFinish matters.
        val time = 5001L
        val startTime = System.currentTimeMillis()
        countdownTimer = object : CountDownTimer(time, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                animationView?.pauseAnimation()
                animationView?.cancelAnimation()
                animationView?.removeAllAnimatorListeners()

                // isNavigating is set by navigateNext, so a timer that finishes after navigation
                // has begun does nothing.
                if (isNavigating) return
                navigateNext()
            }
        }
        countdownTimer?.start()
    }

    private fun bindViews() {
        countdownText = findViewById(R.id.close)
        closeLayout = findViewById(R.id.close_layout)
        animationLayout = findViewById(R.id.animation_layout)

        showUsualGroup()
    }

    /**
     * Reads the stored landing placement ID, falling back to the default string. A null or empty
     * value loads no ad.
     */
    private fun requestAd() {
        val defAdId = "YOUR_FB_PLACEMENT_ID"
        val adId: String? = SpUtils.getInstance().getString(AppConfigKeys.ConfigInstance.landingAdIdKey(), defAdId)
        ToastUtil.showIfDebug("load fb landing")
        Logger.log("landing_ad_id", "$adId")
        if (adId == null||adId.isEmpty()) return
        loadNativeAds(adId)

    }

    /**
     * Requests exactly one ad. adLoadModel records the placement, the page and, through AdModel,
     * the manager, so that onDestroy can later detach the listener. beginTime lets both callbacks
     * report the request duration.
     */
    private fun loadNativeAds(adId: String) {

        adLoadModel = AdLoadModel()
        adLoadModel?.placement = adId
        adLoadModel?.adPage = "startPage"

        val manager = NativeAdsManager(App2.AppContext.getContext(), adId, 1)

        val beginTime = System.currentTimeMillis()
        manager.setListener(object : NativeAdsManager.Listener {
            override fun onAdError(adError: AdError?) {

                // Clears CommonConfig's refreshing flag, logs the error message and code, and
                // reports a failed request. The splash timer still handles navigation.
                CommonConfig.getInstance().setRefreshing(false)
                Logger.log("ad_config", "landing_error")
                logLoadFailure("startPage", "" + adError?.errorMessage + adError?.errorCode)

                reportAdFailure(beginTime, adId)
            }


            override fun onAdsLoaded() {
                Logger.log("ad_config", "landing_success")
                reportAdSuccess(beginTime, adId)
                CommonConfig.getInstance().setAdLoadModel(adLoadModel)

                // The ad arrived after navigation started, so App2 is told the ad was skipped and
                // it is not shown.
                if (isFinished) {
                    App2.onLandingAdSkipped()

                    return
                }


                nextAd = manager.nextNativeAd()
                adLoaded = true
                showAd(nextAd!!)

            }
        })

        val adModel = AdModel()
        adModel.placement = adId
        adModel.setAdsManager(manager)
        adLoadModel?.adModel = adModel

        logAdLoading("startPage")

        manager.loadAds()

        // Publishes the model straight after loadAds is called. onAdsLoaded sets it again on
        // success, and onDestroy clears it.
        CommonConfig.getInstance().setAdLoadModel(adLoadModel)
    }

    /**
     * Sends the request duration as a failed task, for example begin 1000 and end 1850 give
     * duration_time 850. JSONObject.put can throw JSONException, which is only printed.
     */
    private fun reportAdFailure(beginTime: Long, placement: String) {
        val endTime = System.currentTimeMillis()
        val intervalTime = endTime - beginTime
        val values = JSONObject()
        try {
            values.put("duration_time", intervalTime)
            values.put("ad_location", "startPage")
            values.put("ad_id", placement)
            values.put("task_result", "fail")
            EventLogger.instance.trackTask(SensorsLogConst.Tasks.AD_REQUEST_TIME, values)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Same payload as reportAdFailure, with task_result set to success.
     */
    private fun reportAdSuccess(beginTime: Long, placement: String) {
        val endTime = System.currentTimeMillis()
        val intervalTime = endTime - beginTime
        val values = JSONObject()
        try {
            values.put("duration_time", intervalTime)
            values.put("ad_id", placement)
            values.put("ad_location", "startPage")
            values.put("task_result", "success")
            EventLogger.instance.trackTask(SensorsLogConst.Tasks.AD_REQUEST_TIME, values)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun logLoadFailure(page: String, reason: String) {
        Logger.log(CommonConfig.getLogTag(), page + "failed," + reason)
        ToastUtil.showIfDebug(page + "failed," + reason)

    }

    private fun logAdLoading(page: String) {
        ToastUtil.showIfDebug("load  $page ad")
        Logger.log(CommonConfig.getLogTag(), "load $page ad")
    }

    /**
     * Stops the current timer and detaches the manager's listener before dropping every reference,
     * so a late load callback cannot reach this destroyed activity. The shared CommonConfig model
     * is cleared as well.
     */
    override fun onDestroy() {
        super.onDestroy()

        Logger.log("onStop", "onDestroy")

        countdownTimer?.cancel()
        countdownTimer = null

        adLoadModel?.adModel?.adsManager?.setListener(null)
        adLoadModel?.adModel?.adsManager = null
        adLoadModel?.adModel = null
        adLoadModel = null
        CommonConfig.getInstance().setAdLoadModel(null)
    }

    /**
     * Pauses the video view if present. Clearing isSplashVisible here makes any later
     * startAnimationTimer navigate at once.
     */
    override fun onPause() {
        findViewById<PlayerView>(R.id.exoView)?.onPause()
        isPaused = true
        isSplashVisible = false
        super.onPause()
    }

    override fun onResume() {
        // Only a resume that follows a pause re-shows the group; the first resume after onCreate
        // skips it. The restarted timer then navigates straight away.
        if (isPaused) {
            showUsualGroup()
            isPaused = false
        }


        super.onResume()

    }

    /**
     * Destroys the bound ad, releases the player and stops the animation when the screen leaves
     * view. The timers keep running.
     */
    override fun onStop() {
        super.onStop()
        Logger.log("onStop", "onStop")

        nativeAd?.destroy()
        findViewById<PlayerView>(R.id.exoView)?.let{
            val exoView = it
            exoView.player?.release()
        }
        nativeAd = null

        animationView?.removeAllAnimatorListeners()
        animationView?.cancelAnimation()
    }

    /**
     * Runs once per activity because of the isFinished guard. When guideShownKey is false, it sets
     * the key and opens GuideStartActivity. Otherwise it opens HomeActivity with the launch
     * intent's extras copied over. Either way the activity finishes.
     */
    fun navigateNext() {
        if (isFinished) return

        isFinished = true
        animationView?.let{
            val animationView = it
            animationView.pauseAnimation()
            animationView.cancelAnimation()
            animationView.removeAllAnimatorListeners()
        }
        isNavigating = true
        val isFrist: Boolean = SpUtils.getInstance().getBoolean(AppConfigKeys.ConfigInstance.guideShownKey(), false)
        if (!isFrist) {
            SpUtils.getInstance().putBoolean2(AppConfigKeys.ConfigInstance.guideShownKey(), true)
            startActivity(Intent(this, GuideStartActivity::class.java))
            finish()
        } else {
            val extras = intent.extras
            if (extras != null) {
                homeIntent?.putExtras(extras)
            }
            startActivity(homeIntent)
            finish()
        }

    }

    class AdListener : NativeAdListener {
        override fun onMediaDownloaded(ad: Ad) {

        }

        override fun onError(ad: Ad, adError: AdError) {
        }

        override fun onAdLoaded(ad: Ad) {

        }

        override fun onLoggingImpression(ad: Ad) {
        }

        override fun onAdClicked(ad: Ad) {
        }

    }
}
