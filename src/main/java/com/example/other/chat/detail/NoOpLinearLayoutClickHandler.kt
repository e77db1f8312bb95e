/*
 * Stateless click handler for a LinearLayout whose invocation does nothing.
 */
package com.example.other.chat.detail

import android.widget.LinearLayout

internal object NoOpLinearLayoutClickHandler : (LinearLayout) -> Unit {
    override fun invoke(view: LinearLayout) {
        // Intentionally empty
    }
}
