// Stands in for the pay SDK's web view client (com.ushareit.easysdk.web, not served by any
// registry): web pages load in the view, other schemes (wallet apps, intent: links) go to the
// system.
package com.ushareit.easysdk.web.view

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

open class SPBaseWebViewClient(private val activity: Activity?, private val webView: WebView?) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val uri = request?.url ?: return false
        if (uri.scheme == "http" || uri.scheme == "https") return false
        return openOutside(uri)
    }

    private fun openOutside(uri: Uri): Boolean {
        val intent = if (uri.scheme == "intent") {
            try {
                Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
            } catch (e: Exception) {
                return true
            }
        } else {
            Intent(Intent.ACTION_VIEW, uri)
        }
        try {
            activity?.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No app takes the link: the page stays where it is.
        }
        return true
    }
}
