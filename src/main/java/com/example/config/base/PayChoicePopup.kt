/*
 * Fills a shared two-button layout, shows it centred in the window of the anchor (or of the
 * activity), and hands the returned popup to the caller. Each button and the close view first
 * dismiss the popup and then run their own lambda, so exactly one of the three actions runs per
 * popup. It returns null, and shows nothing, when the activity is finishing or destroyed.
 */
package com.example.config.base

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.example.config.R
import com.example.config.SystemUtil
import com.example.config.setSingleClickListener
import com.zyyoona7.popup.EasyPopup

/**
 * The two-choice popup behind the pay dialogs of BasePayActivity and BasePayFragment: a title, a
 * message, a first and a second button and a close button.
 */
object PayChoicePopup {

    fun show(
        activity: Activity,
        anchor: View?,
        title: String,
        message: String,
        first: String,
        second: String,
        onFirst: () -> Unit,
        onSecond: () -> Unit,
        onClose: () -> Unit
    ): EasyPopup? {
        // A popup needs a live window to attach to, so nothing is built for an activity on its way
        // out; callers can tell from the null result.
        if (activity.isFinishing || activity.isDestroyed) return null
        // The width is the screen width less 40dp, e.g. 1080px less 120px at density 3 gives
        // 960px. Focus and outside touches are disabled, so only the three buttons close it.
        val popup = EasyPopup.create()
            .setContentView(
                activity, R.layout.popu_pay_choice,
                SystemUtil.getScreenWidth(activity) - SystemUtil.dp2px(40f), ViewGroup.LayoutParams.WRAP_CONTENT
            )
            .setFocusAndOutsideEnable(false)
            .apply()
        // Each lookup uses ?., so a layout without one of these ids just skips that view instead
        // of failing.
        popup.findViewById<TextView>(R.id.title)?.text = title
        popup.findViewById<TextView>(R.id.tip)?.text = message
        popup.findViewById<TextView>(R.id.ok)?.apply {
            text = first
            // The popup is dismissed before the caller's action runs, so anything that action
            // opens is not covered by it.
            setSingleClickListener { popup.dismiss(); onFirst() }
        }
        popup.findViewById<TextView>(R.id.second)?.apply {
            text = second
            setSingleClickListener { popup.dismiss(); onSecond() }
        }
        popup.findViewById<View>(R.id.close)?.setSingleClickListener { popup.dismiss(); onClose() }
        // The anchor only supplies the window; with Gravity.CENTER and no offsets the popup sits
        // in the middle of that window.
        popup.showAtLocation(anchor ?: activity.window.decorView, Gravity.CENTER, 0, 0)
        return popup
    }
}

