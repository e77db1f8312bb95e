/*
 * Popup dismiss listener whose dismissal callback performs no work at all.
 */
package com.example.other.play

import android.widget.PopupWindow

internal object EmptyDismissListenerC : PopupWindow.OnDismissListener {
    override fun onDismiss() {
    }
}
