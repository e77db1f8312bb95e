/*
 * Hosts a WebView that loads the URL from its arguments, with a loading indicator, JavaScript
 * enabled and a JsBridge exposed to the page. onCreate reads the URL and onCreateView inflates the
 * layout. onActivityCreated then runs initWebView, which needs the inflated view and wires the
 * clients, settings and bridge before loading. Page actions arrive through RxBus: JS_BUY_POP opens
 * a coin purchase popup kept in buyPopup until it is dismissed, and UPDATE_TASK pushes the coin
 * count back through the bridge. The host activity calls goBackIfPossible to step back through web
 * history.
 */
package com.example.config.web

import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.example.config.BillingRepository
import com.example.config.Logger
import com.example.config.R
import com.example.config.setSingleClickListener
import com.example.config.ViewUtils
import com.example.config.base.fragment.BaseFragment
import com.example.config.view.BottomPopup
import com.example.config.view.loading.AVLoadingIndicatorView
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread

class WebFragment : BaseFragment() {

    /**
     * Set in onCreate from the "URL" argument. If it stays null, initWebView loads nothing.
     */
    private var url: String? = null
    private var chromeClient: WebChromeClient? = null
    private var webViewClient: WebViewClient? = null
    private var jsBridge: JsBridge?= null
    /**
     * Refers to the popup currently shown and is reset to null by onPopDismissed when it closes.
     */
    private var buyPopup: BottomPopup? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_web, container, false)
    }


    /**
     * Runs from onActivityCreated, after onCreateView, so the fragment's view exists. requireView
     * further down throws if it does not.
     */
    private fun initWebView(){
        view?.findViewById<AVLoadingIndicatorView>(R.id.loading)?.setIndicator("BallScaleIndicator")
        view?.findViewById<AVLoadingIndicatorView>(R.id.loading)?.show()
        // The back icon closes the whole activity rather than stepping back through web history.
        view?.findViewById<ImageView>(R.id.iv_back)?.apply {
            this?.setSingleClickListener {
                activity?.finish()
            }
        }
        //加载进度条
        chromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                Logger.log("WebFragment", "onProgressChanged newProgress $newProgress")
                // Progress runs from 0 to 100. At 10 the indicator stays, and from 11 on the
                // indicator and security image are hidden. onPageFinished hides them too,
                // whichever comes first.
                if (newProgress > 10) {
                    this@WebFragment.view?.findViewById<AVLoadingIndicatorView>(R.id.loading)?.apply{
                        visibility = View.GONE
                    }?.hide()
                    this@WebFragment.view?.findViewById<AppCompatImageView>(R.id.security)?.apply {
                        this.visibility = View.GONE
                    }
                }
            }

            // Confirms every alert at once and returns true, so no dialog appears and the page's
            // alert() returns immediately.
            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                result?.confirm();
                return true;
            }
        }

        webViewClient = object : WebViewClient() {


            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Logger.log("WebFragment", "onPageFinished ")

                this@WebFragment.view?.findViewById<AVLoadingIndicatorView>(R.id.loading)?.apply {
                    this.visibility = View.GONE
                }?.hide()
                this@WebFragment.view?.findViewById<AppCompatImageView>(R.id.security)?.apply {
                    this.visibility = View.GONE
                }

                this@WebFragment.view?.findViewById<WebView>(R.id.webView)?.apply {
                    // Switches the WebView to a hardware layer only after a page has finished
                    // loading.
                    this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                }

            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }



            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                Logger.log("WebFragment", "request?.url ${request?.url}")
                // Only logs the request. The default WebViewClient returns false, so the WebView
                // loads the URL itself.
                return super.shouldOverrideUrlLoading(view, request)
            }


        }

        view?.findViewById<WebView>(R.id.webView)?.apply mm@{

            setWebChromeClient(chromeClient)
            // webViewClient is a nullable property, so it is unwrapped before being set.
            this@WebFragment.webViewClient?.let { setWebViewClient(it) }


            val settings: WebSettings = this.settings
            // JavaScript must stay enabled for the page to call the jsInterface bridge.
            settings.javaScriptCanOpenWindowsAutomatically = true
            //启动JavaScript
            settings.javaScriptEnabled = true
            //设置缩放
            settings.setSupportZoom(false)
            settings.builtInZoomControls = false
            //设置网页自适应
            settings.useWideViewPort = false
            settings.loadWithOverviewMode = true
            //缓存支持
            settings.domStorageEnabled = true
            settings.loadsImagesAutomatically = true //自动加载图片
            // Lets page media start playing without a user tap.
            settings.setMediaPlaybackRequiresUserGesture(false) // 播放控制

        }

        // Registered as "jsInterface" before loadUrl, since an added interface only becomes
        // visible to pages loaded after it is added. The page then calls
        // jsInterface.jsCallNative(json).
        jsBridge = JsBridge(requireView().findViewById<WebView>(R.id.webView))
        jsBridge?.let {
            view?.findViewById<WebView>(R.id.webView)?.addJavascriptInterface(it, "jsInterface")
        }
        
        url?.let {
            view?.findViewById<WebView>(R.id.webView)?.loadUrl(it)
        }

    }


    /**
     * Returns true when it consumed the back action by going back one page. It returns false when
     * there is no view or no history, so the caller can handle the press itself.
     */
    fun goBackIfPossible(): Boolean {
        val webView: WebView? = view?.findViewById(R.id.webView)
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
        }
        return false
    }







    /**
     * Shows the coin purchase popup at the bottom of the web view.
     */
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
        // If the activity is null, buyPopup becomes null, and requireActivity below throws inside
        // the try, where the error is swallowed.
        if (activity?.isFinishing == true || activity?.isDestroyed == true) return
        buyPopup = activity?.let {
            // The page is fixed as "view_play" and index is passed as amount. Every other value is
            // handed straight to ViewUtils.createCoinBuyDialog.
            ViewUtils.createCoinBuyDialog(
                context = it,
                pageUrl = "view_play",
                type = type,
                amount = index,
                buyType = buyType,
                btnClickListener = clickCallBack,
                dismissListener = object : ViewUtils.PopDismissListener {
                    override fun onDismiss() {
                        // Clears buyPopup once the popup closes.
                        this@WebFragment.onPopDismissed()
                    }

                },
                buyCallback = buyCallBack,
                buyBtnStr = btnStr,
                notEnoughStr = notEnoughStr,
                notEnoughBtStr = notEnoughBtStr,
                buyReason = buyReason,
                author_id = author_id,
                girlUrl = girlIconUrl,
                checkBoxStr = checkBoxStr,
                buyLabelStr = buyLabelStr,
                -1
            )
        }
        try {
            // Checked again right before showing, because the popup is built after the first
            // check.
            if (requireActivity().isFinishing || requireActivity().isDestroyed) return
            // The popup is anchored to the WebView with Gravity.BOTTOM and zero offsets. Any
            // failure here is silently dropped.
            buyPopup?.show(view?.findViewById<WebView>(R.id.webView), Gravity.BOTTOM, 0, 0)
        } catch (ignored: Throwable) {
        }
    }

    @Subscribe(tags = [Tag("JS_BUY_POP")], thread = EventThread.MAIN_THREAD)
    fun showBuyPop(eventName: String?) {
        // eventName is ignored. It always opens type 1 with index 0, fixed labels and empty ids,
        // and its click and purchase callbacks do nothing.
        showBuyDialog(1, 0, "Buy Coins Now", "Buy Coins Now", "Buy Coins Now","Buy Coins Now","","","","Buy Coins Now","",object :
            ViewUtils.ClickCallBack {
            override fun enoughClick(skuJson: Int) {
            }
        }, object :
            BillingRepository.BuyCallBack {
            override fun buySuccess(amount: Int) {

            }

            override fun buyFailed(reason: String) {
            }
        })

    }


    /** The buy sheet was closed. */
    fun onPopDismissed() {
        buyPopup = null
    }

    /**
     * Does nothing until initWebView has created jsBridge. Repeated events within 2 seconds are
     * dropped by JsBridge's throttle.
     */
    @Subscribe(tags = [Tag("UPDATE_TASK")], thread = EventThread.MAIN_THREAD)
    fun updateCoins(arg: String) {
        jsBridge?.requestCoinUpdate()

    }




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Kept in the arguments so newInstance's value is read back after recreation too.
            url = it.getString("URL")
            Logger.log("WebFragment", "url $url")
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initWebView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    companion object FACTORY{
        /**
         * Stores url under "URL", the key onCreate reads.
         */
        fun newInstance(url: String): WebFragment {
            return WebFragment().apply {
                arguments = Bundle().apply {
                    putString("URL", url)
                }
            }
        }
    }

}
