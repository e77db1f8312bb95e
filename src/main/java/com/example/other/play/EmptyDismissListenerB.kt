/*
 * Dismiss listener for popups that takes no action on dismissal.
 */
package com.example.other.play

import android.widget.PopupWindow

internal object EmptyDismissListenerB : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        // intentionally empty
    }
}
