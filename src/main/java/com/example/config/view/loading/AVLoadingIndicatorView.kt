package com.example.config.view.loading

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The loading spinner of the web pages: shown while a page loads, hidden once it shows. */
class AVLoadingIndicatorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs) {

    /** The indicator's name; this view draws every indicator as the platform spinner. */
    var indicator: String = ""
        private set

    fun setIndicator(name: String) {
        indicator = name
    }

    fun show() {
        visibility = VISIBLE
    }

    fun hide() {
        visibility = GONE
    }
}
