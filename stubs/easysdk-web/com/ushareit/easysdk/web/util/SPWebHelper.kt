// Stands in for the pay SDK's web helper (com.ushareit.easysdk.web, not served by any registry):
// it joins the clients to the web view, answers back, and carries file picks and permission
// requests of the page through the activity.
package com.ushareit.easysdk.web.util

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import com.ushareit.easysdk.web.view.SPBaseChromeClient
import com.ushareit.easysdk.web.view.SPBaseWebViewClient
import com.ushareit.easysdk.web.view.SPWebView

class SPWebHelper {
    private var activity: Activity? = null
    private var webView: SPWebView? = null
    private var fileCallback: ValueCallback<Array<Uri>>? = null
    private var permissionRequest: PermissionRequest? = null

    fun initWebView(
        application: Application,
        activity: Activity,
        webView: SPWebView,
        chromeClient: SPBaseChromeClient,
        webViewClient: SPBaseWebViewClient
    ) {
        this.activity = activity
        this.webView = webView
        webView.webChromeClient = chromeClient
        webView.webViewClient = webViewClient
    }

    /** Goes back in the page history; false when there is nothing to go back to. */
    fun goBack(): Boolean {
        val view = webView ?: return false
        if (!view.canGoBack()) return false
        view.goBack()
        return true
    }

    internal fun chooseFile(callback: ValueCallback<Array<Uri>>?, params: WebChromeClient.FileChooserParams?): Boolean {
        val host = activity ?: return false
        fileCallback?.onReceiveValue(null)
        fileCallback = callback
        return try {
            host.startActivityForResult(params?.createIntent() ?: Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), REQUEST_FILE)
            true
        } catch (e: Exception) {
            fileCallback = null
            false
        }
    }

    internal fun requestPermissions(request: PermissionRequest): Boolean {
        val host = activity ?: return false
        val needed = request.resources.mapNotNull {
            when (it) {
                PermissionRequest.RESOURCE_VIDEO_CAPTURE -> android.Manifest.permission.CAMERA
                PermissionRequest.RESOURCE_AUDIO_CAPTURE -> android.Manifest.permission.RECORD_AUDIO
                else -> null
            }
        }
        permissionRequest = request
        host.requestPermissions(needed.toTypedArray(), REQUEST_PERMISSION)
        return true
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_FILE) return
        fileCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
        fileCallback = null
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode != REQUEST_PERMISSION) return
        val request = permissionRequest ?: return
        permissionRequest = null
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            request.grant(request.resources)
        } else {
            request.deny()
        }
    }

    companion object {
        private const val REQUEST_FILE = 0x5301
        private const val REQUEST_PERMISSION = 0x5302
    }
}
