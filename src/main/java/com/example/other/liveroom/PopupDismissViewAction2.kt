/*
 * Click handler closing the popup; the popup is forced with !!, so it must be set.
 */
package com.example.other.liveroom

import android.view.View

internal class PopupDismissViewAction2(private val popup: com.zyyoona7.popup.EasyPopup?) : (View) -> Unit {
    override fun invoke(view: View) {
        popup!!.dismiss()
    }
}
