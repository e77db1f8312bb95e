/*
 * Click handler that dismisses the given popup; the popup must be non-null by the time of the
 * click.
 */
package com.brasabex.video.live.live

import android.view.View
import com.zyyoona7.popup.EasyPopup

class LiveActivityPopupDismissAction(private val popup: EasyPopup?) : (View) -> Unit {
    override fun invoke(it: View) {
        onDismissClick(it)
    }

    fun onDismissClick(it: View) {
        popup!!.dismiss()
    }
}
