package com.example.other.play

import android.view.View

/**
 * View click handler that dismisses the given popup; it throws if the popup is null.
 */
internal class PopupDismissClickAction(private val popup: com.zyyoona7.popup.EasyPopup?) : (View) -> Unit {
    override fun invoke(view: View) {
        popup!!.dismiss()
    }
}
