/*
 * Click handler that dismisses the held popup; with a null popup, nothing happens.
 */
package com.example.other.chat.detail

import android.view.View

internal class ReportDismissClick(private val popup: com.zyyoona7.popup.EasyPopup?) : (View) -> Unit {
    override fun invoke(view: View) {
        popup?.dismiss()
    }
}
