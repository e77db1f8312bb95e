package com.example.config.view.gift

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/** The layer of the chat screen that floating gift icons fly over; [release] clears it. */
class MagicFlyLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /** Stops what still flies and drops its views. */
    fun release() {
        for (i in 0 until childCount) getChildAt(i).animate().cancel()
        removeAllViews()
    }
}
