// Stands in for the pay SDK's chrome client (com.ushareit.easysdk.web, not served by any
// registry): a WebChromeClient that hands the page's file pickers and permission requests to
// SPWebHelper.
package com.ushareit.easysdk.web.view

import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.ushareit.easysdk.web.util.SPWebHelper

open class SPBaseChromeClient(private val helper: SPWebHelper?) : WebChromeClient() {

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean = helper?.chooseFile(filePathCallback, fileChooserParams) ?: false

    override fun onPermissionRequest(request: PermissionRequest?) {
        if (request == null || helper?.requestPermissions(request) != true) super.onPermissionRequest(request)
    }
}
