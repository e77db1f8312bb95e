/*
 * PopupWindow dismiss listener that does nothing when the popup closes.
 */
package com.example.other.liveroom

import android.widget.PopupWindow

internal object EmptyPopupDismissListener : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        // No-op
    }
}
