/*
 * Watches a WebView's navigation, logging most callbacks and recording in currentSite which site
 * from a fixed set the current page's host belongs to. onPageStarted does the real work: it
 * reports every new url to the listener, then classifies valid http(s) hosts by substring and
 * signals onProgress(1) when one matches. Link navigation is kept inside the same WebView for http
 * and https, and other schemes are swallowed. The remaining overrides only log and defer to
 * WebViewClient.
 */
package lover.heart.date.sweet.sweetdate.login

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Build
import android.webkit.HttpAuthHandler
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.example.config.Logger
import java.net.URL

class VideoSiteWebClient :WebViewClient() {
    companion object {
        private const val TAG = "CommonWebClient"

        init {
            ArrayList(listOf(
                "www.xnxx.com",
                "vimeo.com",
                "www.xvideos.com",
                "m.tiktok.com",
                "m.vuclip.com"))
        }
    }

    private val facebookHost = "m.facebook.com"

    private val instagramHost = "www.instagram.com"


    private val vimeoHost = "vimeo.com"
    private val xvideosHost = "www.xvideos.com"
    private val xnxxHost = "www.xnxx.com"
    private val vuclipHost = "m.vuclip.com"

    private val mthaiHost = "video.mthai.com"

    private val liveleakHost = "www.liveleak.com"

    private val tiktokHost = "m.tiktok.com"


    /**
     * Holds the canonical host of the last classified page, or empty when the host matched none;
     * onPageFinished only logs it.
     */
    private var currentSite: String = ""

    /**
     * onUrlChanged fires on every page start, while onProgress is only ever called with the value
     * 1, when a known site is recognised.
     */
    interface PageEventListener {

        fun onUrlChanged(url: String)

        fun onProgress(progress: Int)
    }

    var listener: PageEventListener? = null



    override fun onLoadResource(view: WebView, url: String) {
        super.onLoadResource(view,url)
    }

    override fun onPageCommitVisible(view: WebView?, url: String?) {
        Logger.log(TAG,"onPageCommitVisible:$url")
        if(url?.contains(".instagram.com/accounts/signup/") == true)
        {
        }

        super.onPageCommitVisible(view, url)

    }


    override fun onPageFinished(view: WebView?, url: String?) {

        Logger.log(TAG, "onPageFinished11: $currentSite" )

        super.onPageFinished(view, url)
    }




    override fun onPageStarted(
        view: WebView?,
        url: String?,
        favicon: Bitmap?
    ){


        // The url is reported before any validation, so about:blank and invalid urls reach the
        // listener too, and a null url arrives as the text "null".
        listener?.onUrlChanged(url ?: "null")


        // Blank and invalid urls skip classification, so currentSite keeps its previous value.
        if(url == "about:blank" || !URLUtil.isValidUrl(url))
        {
            super.onPageStarted(view, url, favicon)
            return
        }


        // Remember which known site the page belongs to
        try {
            // An unparseable url throws here and is caught below, so currentSite keeps its
            // previous value.
            val urlX = URL(url)

            // A url without a host is routed into the catch block, so here too currentSite keeps
            // its earlier value.
            val host = urlX.host ?: throw NullPointerException()



            if(host.contains("facebook")) {
                currentSite = facebookHost
            } else if(host.contains("vimeo.com")) {
                currentSite = vimeoHost
            } else if(host.contains("xvideos")) {
                currentSite = xvideosHost
            } else if(host.contains("xnxx")) {
                currentSite = xnxxHost
            }
            else if(host.contains("vuclip")) {
                currentSite = vuclipHost
            }
            else if(host.contains("mthai")) {
                currentSite = mthaiHost
            }
            else if(host.contains("liveleak")) {
                currentSite = liveleakHost
            }
            else if(host.contains("tiktok")) {
                currentSite = tiktokHost
            }
            else if(host.contains("instagram")) {
                currentSite = instagramHost
            }
            else
            {
                 currentSite = ""
            }


            // Only a recognised host triggers onProgress; an unknown host resets currentSite to
            // empty without notifying the listener.
            if(currentSite.length > 0)
            {
                listener?.onProgress(1)
            }

        } catch (e: Exception) {
            Logger.error( "error", "", e)
        }

        super.onPageStarted(view, url, favicon)
    }

    override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError
    ) {

        Logger.log(TAG, "onReceivedError: ${error.description}")

        super.onReceivedError(view, request, error)
    }

    override fun onReceivedHttpAuthRequest(
        view: WebView,
        handler: HttpAuthHandler,
        host: String,
        realm: String
    ) {
        Logger.log(TAG, "onReceivedHttpAuthRequest: ")
        super.onReceivedHttpAuthRequest(view, handler, host, realm)
    }

    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse
    ) {
        Logger.log(TAG, "onReceivedHttpError: ${errorResponse.data}")


        // The request headers are logged only on Lollipop and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
        Logger.log(TAG, "onReceivedHttpError: " + request.requestHeaders.toString())
        }
        super.onReceivedHttpError(view, request, errorResponse)
    }



    override fun onReceivedLoginRequest(
        view: WebView,
        realm: String,
        account: String?,
        args: String
    ) {
        Logger.log(TAG, "onReceivedLoginRequest: ")

        super.onReceivedLoginRequest(view, realm, account, args)
    }


    @SuppressLint("NewApi")
    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {

        Logger.log(TAG, "shouldInterceptRequesturl: ${request?.url}")

        request?.url

        return super.shouldInterceptRequest(view, request)
    }

    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ) : Boolean {

        // Http and https links are loaded into this same WebView. Since both branches return true,
        // the WebView never handles a navigation itself, and links with any other scheme are
        // dropped.
        if(request.url.toString().startsWith("http:") || request.url.toString().startsWith("https:")) {
            view.loadUrl(request.url.toString())
            return true
        }
            return true
    }


    // old way
    override fun shouldOverrideUrlLoading(
            view: WebView?,
            url: String?): Boolean {

        Logger.log(TAG, url ?: "null")

        // A null url throws instead of being handled.
        if(url == null) throw NullPointerException()

        // In this older callback, http and https go to the default handling, while any other
        // scheme is blocked by returning true.
        if (url.startsWith("http:") || url.startsWith("https:")) {
            return super.shouldOverrideUrlLoading(view, url)


        }


        return true
    }



}
