/*
 * Shows a full-screen native ad from CommonConfig and closes itself after a short countdown.
 * initAds first starts a 5001 ms fallback timer that closes the page, then calls loadAd. When
 * CommonConfig's timer is running and it yields a valid ad, bindNativeAd fills the ad container,
 * and loadAd replaces the fallback with a visible 4001 ms countdown and tappable close controls.
 * Otherwise the fallback timer alone ends the page. Close paths go through closeActivity, and
 * onDestroy cancels whichever timer is current.
 */
package lover.heart.date.sweet.sweetdate.landing

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.example.config.CommonConfig
import com.example.config.Logger
import com.example.config.setSingleClickListener
import com.example.config.base.BaseActivity
import com.example.config.log.umeng.log.EventLogger
import com.facebook.ads.AdOptionsView
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdLayout
import com.umeet.social.live.chat.R

class LandingAdActivity : BaseActivity() {

    private var adContainer: NativeAdLayout? = null
    private var nativeAdView: RelativeLayout? = null
    private var closeText: TextView? = null
    private var closeLayout: RelativeLayout? = null
    private var adChoicesContainer: LinearLayout? = null

    /**
     * Set by closeActivity; loadAd adds the close controls and countdown only while it is false.
     */
    private var isDismissed = false
    /**
     * Holds the one current timer, first the fallback from startCountdown and then loadAd's
     * countdown, so onDestroy can cancel either.
     */
    private var countDownTimer: CountDownTimer? = null
    fun loadAd(ignore: String) {
        if (CommonConfig.instance.isTimerRunning()) {
            val nativeAd = CommonConfig.instance.nextNativeAd2(
                placementKey
            )
            // Without a usable ad, no close controls or countdown are set up, and the fallback
            // timer still closes the page.
            if (nativeAd == null || nativeAd.isAdInvalidated) {
                return
            }
            bindNativeAd(nativeAd)

            if (!isDismissed) {
                closeText!!.visibility = View.VISIBLE
                closeText!!?.setSingleClickListener {
                    closeActivity()
                }
                closeLayout!!?.setSingleClickListener {
                    closeActivity()
                }

                // Cancelling the fallback keeps two timers from closing the page; this !! relies
                // on initAds calling startCountdown before loadAd.
                countDownTimer!!.cancel()

                // Integer division gives whole seconds: about 4001 ms left shows 4s and 1999 ms
                // shows 1s, and a first tick that arrives a millisecond late still reads 4s.
                countDownTimer = object : CountDownTimer(4001, 1000) {
                    @SuppressLint("SetTextI18n")
                    override fun onTick(millisUntilFinished: Long) {
                        closeText!!.text = (millisUntilFinished / 1000).toString() + "s"
                        Logger.log("millisUntilFinished", "onTick: $millisUntilFinished")
                    }

                    override fun onFinish() {
                        // CountDownTimer does not tick at zero, so the label is set here before
                        // closing.
                        closeText!!.text = "0s"
                        closeActivity()
                    }
                }.start()
            }
        } else {
            showGoogleAd("s")
        }
    }

    fun showGoogleAd(ignore: String) {

    }
    /**
     * Both flags are raised before finish(), so loadAd and the fallback timer treat the page as
     * closing.
     */
    fun closeActivity(){
        isDismissed = true
        isClosing = true
        finish()
    }
    private var isClosing = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_landing_ad)
        bindViews()
        initAds()
    }

    override fun onDestroy() {
        countDownTimer?.cancel()
        countDownTimer = null
        super.onDestroy()
    }

    private fun bindViews() {
        closeText = findViewById(R.id.close)
        closeLayout = findViewById(R.id.close_layout)
    }

    private fun initAds() {
        startCountdown()
        EventLogger.instance.trackPageShow("landing_ad")
        loadAd("s")

    }
    private fun startCountdown() {
        System.currentTimeMillis()
        // Shows nothing; it only closes the page after 5001 ms unless loadAd cancels and replaces
        // it.
        countDownTimer = object : CountDownTimer(5001, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                if (!isClosing) {
                    closeActivity()
                }
            }
        }.start()
    }
    private fun bindNativeAd(ad: NativeAd) {
        // Drops any earlier view registration of this ad before the new views are registered at
        // the end of this method.
        ad.unregisterView()
        adContainer = findViewById(R.id.native_ad_container)
        adContainer!!.visibility = View.VISIBLE
        nativeAdView = LayoutInflater.from(this).inflate(R.layout.land_ad, adContainer, false) as RelativeLayout
        adContainer!!.addView(nativeAdView)

        adChoicesContainer = findViewById<LinearLayout>(R.id.ad_choices_container)
        val adOptionsView = AdOptionsView(this, ad, adContainer)
        // Emptying the container first leaves exactly one AdOptionsView in it, at index 0.
        adChoicesContainer!!.removeAllViews()
        adChoicesContainer!!.addView(adOptionsView, 0)

        val adIconView = nativeAdView!!.findViewById(R.id.native_ad_icon) as com.facebook.ads.MediaView
        val adTitleTextView = nativeAdView!!.findViewById(R.id.native_ad_title) as TextView
        // adCallToAction holds the native_ad_media MediaView and is passed as the media view to
        // registerViewForInteraction; the call-to-action button is clickableButton.
        val adCallToAction = nativeAdView!!.findViewById(R.id.native_ad_media) as com.facebook.ads.MediaView
        val adSocialContext = nativeAdView!!.findViewById(R.id.native_ad_social_context) as TextView
        val adBodyTextView = nativeAdView!!.findViewById(R.id.native_ad_body) as TextView
        val adSponsoredTextView = nativeAdView!!.findViewById(R.id.native_ad_sponsored_label) as TextView
        val clickableButton = nativeAdView!!.findViewById(R.id.native_ad_call_to_action) as Button

        adTitleTextView.setText(ad.getAdvertiserName())
        adBodyTextView.setText(ad.getAdBodyText())
        adSocialContext.setText(ad.getAdSocialContext())
        // INVISIBLE, not GONE, keeps the button's space in the layout when the ad has no call to
        // action.
        clickableButton.visibility = if (!ad.hasCallToAction()) View.INVISIBLE else View.VISIBLE

        clickableButton.setText(ad.getAdCallToAction())
        adSponsoredTextView.setText(ad.getSponsoredTranslation())

        val clickableViews: MutableList<View> = ArrayList<View>()
        // The config string picks the clickable views: bt adds the button and title, bti also adds
        // the icon, all adds all seven views, and any other value leaves only the button.
        when (CommonConfig.instance.getAdClickable()) {
            "bt" -> {
                clickableViews.add(clickableButton)
                clickableViews.add(adTitleTextView)
            }
            "bti" -> {
                clickableViews.add(clickableButton)
                clickableViews.add(adTitleTextView)
                clickableViews.add(adIconView)
            }
            "all" -> {
                clickableViews.add(clickableButton)
                clickableViews.add(adTitleTextView)
                clickableViews.add(adIconView)
                clickableViews.add(adCallToAction)
                clickableViews.add(adBodyTextView)
                clickableViews.add(adSponsoredTextView)
                clickableViews.add(adSocialContext)
            }
            else -> {
                clickableViews.add(clickableButton)
            }
        }

        ad.registerViewForInteraction(nativeAdView, adCallToAction, adIconView, clickableViews)
    }

    companion object {
        private const val placementKey = "startPage"
    }
}
