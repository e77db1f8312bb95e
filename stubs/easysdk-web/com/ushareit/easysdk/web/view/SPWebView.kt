// Stands in for the pay SDK's web view (com.ushareit.easysdk.web, not served by any registry):
// a plain android.webkit.WebView.
package com.ushareit.easysdk.web.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** The pay page's web view. */
class SPWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs)
