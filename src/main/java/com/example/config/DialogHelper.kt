/*
 * Helpers that change an activity window's alpha and build a loading dialog from
 * R.layout.view_loading_dialog.
 */
package com.example.config

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

object DialogHelper {

    /**
     * Window attributes are copied, changed and assigned back, because the new alpha only reaches
     * the window when the attributes are set again.
     */
    fun dimWindow(activity: Activity) {
        val lp = activity.window.attributes
        lp.alpha = 0.3f
        activity.window.attributes = lp
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    fun undimWindow(activity: Activity) {
        val lp = activity.window.attributes
        lp.alpha = 1.0f
        activity.window.attributes = lp
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    /**
     * The dialog is returned unshown, so the caller must call show(). The layout is inflated with
     * no parent because Dialog.setContentView attaches it.
     */
    fun createLoadingDialog(context: Context, content: String, cancelable: Boolean): Dialog {
        val loadingDialog = LayoutInflater.from(context).inflate(R.layout.view_loading_dialog, null)
        // A non-empty content is shown in R.id.text; an empty string leaves the text view as the
        // layout defines it.
        if(content.isNotEmpty()) loadingDialog.findViewById<TextView>(R.id.text).apply { text = content; setVisibility(View.VISIBLE) }
        val dialog = Dialog(context)
        dialog.setCancelable(cancelable)
        dialog.setContentView(loadingDialog)
        return dialog
    }
}
