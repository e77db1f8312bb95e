/*
 * Carries messages both ways between a page in a WebView and native code. The page calls
 * jsCallNative with a JSON object whose action field selects either an RxBus buy-popup event or a
 * throttled coin update. callJavascript builds a call to a named page function with at most one
 * quoted string argument.
 */
package com.example.config.web

import android.text.TextUtils
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.example.config.CommonConfig
import com.example.config.Logger
import com.example.config.ThreadUtils
import com.hwangjr.rxbus.RxBus
import org.json.JSONException
import org.json.JSONObject

class JsBridge(webView: WebView) {

    /**
     * Starts at 0, so the first coin update always passes the throttle.
     */
    private var lastUpdateTime = 0L
    private var webView: WebView? = webView

    /**
     * 调用JavaScript
     */
    fun callJavascript(method: String?, arg: String?) {
        if (TextUtils.isEmpty(method)) {
            return
        }
        try {
            val sb = StringBuilder()
            sb.append("javascript:").append(method)
            // A null arg gives method(), and an empty one gives method('').
            if (arg == null) {
                sb.append("()")
            } else if ("" == arg) {
                sb.append("('')")
            } else {
                // Single quotes become &#39; so the argument cannot close the quoted literal; for
                // example it's becomes 'it&#39;s'.
                val a = arg.replace("'".toRegex(), "&#39;")
                sb.append("('").append(a).append("')")
            }

            Logger.log("CustomJavaScriptInterface", "callJavascript sb ${sb.toString()}")

            webView?.evaluateJavascript(sb.toString(), null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun requestCoinUpdate() {
        val currentTimeMillis = System.currentTimeMillis()
        // Push the coin count to the page at most once every 2 seconds
        if (currentTimeMillis - lastUpdateTime > 2000) {
            callJavascript("updateCoins", CommonConfig.instance.getQuotaUsed().toString())
            lastUpdateTime = currentTimeMillis
        }

    }


    @JavascriptInterface
    @Throws(JSONException::class)
    fun jsCallNative(json: String?) {
        Logger.log("CustomJavaScriptInterface", "json $json")
        // Malformed JSON throws JSONException back to the page's call. An action that is missing,
        // not a string or unknown matches neither branch and is ignored.
        val data = JSONObject(json).opt(ActionKey.actionKey)
        if (data == JsEventNames.buyPop) {
            // Reaches RxBus subscribers tagged JS_BUY_POP, such as WebFragment.showBuyPop.
            RxBus.get().post("JS_BUY_POP", "")
        } else if (data == JsEventNames.updateCoins) {
            ThreadUtils.post {
                requestCoinUpdate()
            }
        }
    }




}
