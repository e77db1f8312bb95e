package com.example.config

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.inputmethod.InputMethodManager

/** Hides the soft keyboard and tells whether it is shown. */
object KeyboardUtils {
    /** Hides the keyboard opened for [view], or for the focused view of the top activity when none is given. */
    fun hideKeyboard(view: View? = null) {
        val target = view ?: App2.AppContext.getTopActivity()?.currentFocus ?: return
        val imm = target.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(target.windowToken, 0)
    }

    fun hideSoftInput(activity: Activity) {
        hideKeyboard(activity.currentFocus ?: activity.window.decorView)
    }

    /** The keyboard counts as shown when it covers more than a quarter of the window. */
    fun isSoftInputVisible(activity: Activity): Boolean {
        val decor = activity.window.decorView
        val visible = Rect()
        decor.getWindowVisibleDisplayFrame(visible)
        return decor.rootView.height - visible.bottom > decor.rootView.height / 4
    }
}
