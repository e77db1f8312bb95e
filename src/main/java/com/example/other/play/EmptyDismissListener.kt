/*
 * Popup dismiss listener that does nothing when the popup closes.
 */
package com.example.other.play

import android.widget.PopupWindow

internal object EmptyDismissListener : PopupWindow.OnDismissListener {
    override fun onDismiss() {}
}
