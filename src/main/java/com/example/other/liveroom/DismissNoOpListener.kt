/*
 * Popup dismiss listener whose onDismiss callback does nothing.
 */
package com.example.other.liveroom

import android.widget.PopupWindow

object DismissNoOpListener : PopupWindow.OnDismissListener {
    override fun onDismiss() {
    }
}
