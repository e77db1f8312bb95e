/*
 * Shows a payment page in a web view and closes with result code 2000 once navigation reaches a
 * success path. onCreate reads the extras, sets up the header, configures the web view and builds
 * the chrome and web clients. It hands both clients to SPWebHelper and then loads the URL. A
 * matching navigation starts a five-second countdown and shows a success popup, and either the
 * countdown ending or the popup's OK button finishes the activity. Back presses, activity results
 * and permission results pass through the web view or helper first.
 */
package com.example.config.coin

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.webkit.JsResult
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.example.config.ApiService
import com.example.config.R
import com.example.config.SpUtils
import com.example.config.StatusBarUtils
import com.example.config.SystemUtil
import com.example.config.base.BaseActivity
import com.example.config.config.AppConfigKeys
import com.example.config.model.SkuModel
import com.example.config.setSingleClickListener
import com.example.config.view.loading.AVLoadingIndicatorView
import com.hwangjr.rxbus.RxBus
import com.ushareit.easysdk.web.util.SPWebHelper
import com.ushareit.easysdk.web.view.SPBaseChromeClient
import com.ushareit.easysdk.web.view.SPBaseWebViewClient
import com.ushareit.easysdk.web.view.SPWebView
import com.zyyoona7.popup.EasyPopup
import io.reactivex.disposables.Disposable
import me.jessyan.autosize.utils.AutoSizeUtils

class PayWebActivity : BaseActivity() {
    /**
     * From the "URL" extra. The page loads only when it is non-null.
     */
    private var url: String? = null
    /**
     * From the "PARAMS" extra. Its id goes into the report, and ifSpecial decides whether a
     * special purchase is recorded.
     */
    var sku: SkuModel? = null
        private set
    private var id: String? = null
    private var disposable: Disposable? = null
    /**
     * startCountDown replaces it. The OK button and onDestroy cancel it so onFinish cannot run
     * afterwards.
     */
    var countDownTimer: CountDownTimer? = null
        private set

    private var webHelper: SPWebHelper? = null
    private var payType: String? = null
    private var title: String? = null

    private var webViewClient: SPBaseWebViewClient? = null
    private var chromeClient: SPBaseChromeClient? = null
    /**
     * Kept so the countdown's onFinish can dismiss the popup before finishing.
     */
    private var successPopup: EasyPopup? = null

    fun setPaid(paid:Boolean){
    }

    fun setupViews() {
        // A null or blank title leaves the layout's default header text.
        title?.let {
            if(it.isNotBlank()){
                val tvTitle = findViewById<TextView>(R.id.tv_title)
                tvTitle.text = it
            }
        }
        findViewById<AVLoadingIndicatorView>(R.id.loading).setIndicator("BallScaleIndicator")
        findViewById<AVLoadingIndicatorView>(R.id.loading).show()
        findViewById<ImageView>(R.id.iv_back)?.apply {
            this?.setSingleClickListener {
                finish()
            }
        }

        // String templates turn null into the text "null". With no SKU, the third argument is the
        // literal "null".
        ApiService.report("${payType}","${id}", "${sku?.id}")
    }

    fun startCountDown(){
        // Cancelling first keeps repeated success navigations from leaving several timers that
        // would each finish the activity.
        countDownTimer?.cancel()
        countDownTimer =
            object : CountDownTimer(5000, 1000) {
                override fun onTick(l: Long) {
                }

                override fun onFinish() {
                    sku?.apply {
                        // ifSpecial must be exactly true, and null counts as false. The flag is
                        // stored before the RxBus post on the HAS_BUY_SPECIAL tag.
                        if(ifSpecial == true){
                            SpUtils.getInstances().putBoolean2(AppConfigKeys.specialBoughtKey, true)
                            RxBus.get().post("HAS_BUY_SPECIAL", "msg")
                        }
                    }

                    successPopup?.dismiss()
                    // Callers see 2000 whether the countdown or the OK button closes the page.
                    setResult(2000)
                    finish()
                }
            }
        countDownTimer?.start()
    }

    fun showSuccessPopup(content: String) {
        // Builds and shows the popup on the UI thread, so callers need not be on it.
        runOnUiThread {
            // Width is screen width minus 40 dp. On a 1080 px screen at density 3 that gives 1080
            // − 120 = 960 px. The height -2 is the WRAP_CONTENT value.
            val pop = EasyPopup.create()
                .setContentView(
                    this@PayWebActivity,
                    R.layout.paypal_popu_success,
                    SystemUtil.getScreenWidth(applicationContext) - AutoSizeUtils.dp2px(applicationContext, 40f),
                    -2
                )
                .apply()
            successPopup = pop

            pop?.findViewById<AppCompatTextView>(R.id.buy_number_et)?.setText(content)

            pop?.findViewById<View>(R.id.ok)?.apply {
                this?.setSingleClickListener {
                    pop?.dismiss()
                    // Cancelling here stops the countdown's onFinish from running a second finish.
                    countDownTimer?.cancel()
                    setResult(2000)
                    finish()
                }
            }
            // Showing a popup over a finishing or destroyed activity's window can throw, so the
            // popup is skipped then.
            if(!this@PayWebActivity.isFinishing && !this@PayWebActivity.isDestroyed && pop != null){
                pop.showAtLocation(window?.decorView, Gravity.CENTER, 0, 0)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_web)
        StatusBarUtils.setStatusBarColor(this@PayWebActivity, Color.WHITE, 0)
        StatusBarUtils.setLightStatusBar(this@PayWebActivity)
        // Each extra is read only if the bundle exists. Without extras, every field stays null.
        url = if (this.intent.extras != null) this.intent.extras!!.getString("URL") else null
        // A value under "PARAMS" that is not a SkuModel makes this cast throw.
        sku = if (this.intent.extras != null) this.intent.extras!!
            .getSerializable("PARAMS") as SkuModel? else null
        id = if (this.intent.extras != null) this.intent.extras!!.getString("ID") else null
        payType = if (this.intent.extras != null) this.intent.extras!!.getString("PAY_TYPE") else null
        title = if (this.intent.extras != null) this.intent.extras!!.getString("TITLE") else null


        setupViews()

        val webView = findViewById<SPWebView>(R.id.webView)
        webView.webChromeClient = chromeClient
        if (webViewClient != null) {
            webView.webViewClient = webViewClient!!
        }
        val webSettings = webView.settings
        // JavaScript, DOM storage and automatic media playback are enabled, and zoom is disabled.
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.javaScriptEnabled = true
        webSettings.setSupportZoom(false)
        webSettings.builtInZoomControls = false
        webSettings.useWideViewPort = false
        webSettings.loadWithOverviewMode = true
        webSettings.domStorageEnabled = true
        webSettings.loadsImagesAutomatically = true
        webSettings.mediaPlaybackRequiresUserGesture = false
        webHelper = SPWebHelper()
        chromeClient = object : SPBaseChromeClient(webHelper) {
            // The alert is confirmed straight away and true is returned, so no dialog appears and
            // the page's script continues.
            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                if (result != null) {
                    result.confirm()
                }
                return true
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The spinner and security image are hidden once progress passes 10, before the
                // page finishes, so the partly loaded page shows sooner.
                if (newProgress > 10) {
                    findViewById<AVLoadingIndicatorView>(R.id.loading).visibility = View.GONE
                    findViewById<AVLoadingIndicatorView>(R.id.loading).hide()
                    findViewById<AppCompatImageView>(R.id.security).visibility = View.GONE
                }
            }
        }
        webViewClient = object : SPBaseWebViewClient(this, webView) {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                findViewById<AVLoadingIndicatorView>(R.id.loading).visibility = View.GONE
                findViewById<AVLoadingIndicatorView>(R.id.loading).hide()
                findViewById<AppCompatImageView>(R.id.security).visibility = View.GONE
                // Switches the web view to a hardware layer once a page finishes loading.
                findViewById<SPWebView>(R.id.webView).setLayerType(View.LAYER_TYPE_HARDWARE, null)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val uri = request?.url
                val host = uri?.host?.lowercase()
                // The host must equal the hard-coded domain or end with a dot plus that domain,
                // the scheme must be http or https, and the path must start with "/success". So
                // https on a subdomain with "/success/42" matches, "/checkout" does not, and a
                // host that only starts with the domain does not.
                val isSuccessPage = host != null &&
                    (host == "popularup.com" || host.endsWith(".popularup.com")) &&
                    (uri.scheme == "https" || uri.scheme == "http") &&
                    uri.path?.startsWith("/success") == true
                if(isSuccessPage){
                    setPaid(true)

                    startCountDown()
                    showSuccessPopup("Congratulations for your purchase success!")
                }
                // Detection never blocks the navigation. The decision is still left to the base
                // client.
                return super.shouldOverrideUrlLoading(view, request)
            }
        }

        if (webHelper != null) {
            // The helper gets the activity, the web view and both clients built above.
            webHelper!!.initWebView(
                this.application,
                this,
                webView,
                chromeClient as SPBaseChromeClient,
                webViewClient as SPBaseWebViewClient
            )
        }

        if (url != null) {
            webView.loadUrl(url!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The web view is destroyed first. Then the subscription is disposed if still active and
        // the countdown is cancelled, so setResult and finish do not run after destruction.
        findViewById<SPWebView>(R.id.webView).destroy()
        findViewById<SPWebView>(R.id.webView).also {
            disposable?.apply {
                if (!isDisposed) {
                    dispose()
                }
            }
        }
        countDownTimer?.cancel()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        //设置返回键可以控制webview后退
        val mWebView = findViewById<SPWebView>(R.id.webView)
        // Back steps through the web view's history before the key reaches the activity.
        if (mWebView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK) {
            mWebView.goBack() //goBack()表示返回webView的上一页面
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (webHelper != null) {
            // Forwarded after super so the helper also receives each activity result.
            webHelper!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // Without a helper, or when its goBack returns false, the default back behaviour closes
        // the activity.
        if (webHelper == null || !webHelper!!.goBack()) {
            super.onBackPressed()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (webHelper != null) {
            // Permission results are passed on to the helper after the base handling.
            webHelper!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
