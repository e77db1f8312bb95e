/*
 * Measures the keyboard as the part of the decor view below the window's visible frame. This runs
 * on every global layout between start and release, and only a change in height is passed on.
 */
package com.example.config.view.keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/**
 * Watches the soft keyboard of [activity] by the visible height of its window and tells the
 * listener its height when it changes ([start] to [release]).
 */
class KeyboardHelper(private val activity: Activity) {

    private var listener: AnimationStateListener? = null
    /**
     * Starts at -1 so the first layout always reports, even a height of 0.
     */
    private var lastHeight = -1

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val root = activity.window?.decorView ?: return@OnGlobalLayoutListener
        val visible = Rect()
        root.getWindowVisibleDisplayFrame(visible)
        // E.g. a 2400px root with a visible bottom of 1500 gives 900; a negative result becomes 0.
        val height = (root.height - visible.bottom).coerceAtLeast(0)
        if (height != lastHeight) {
            lastHeight = height
            listener?.onSoftKeyboardChange(height, activity.resources.configuration.orientation)
        }
    }

    fun setListener(value: AnimationStateListener?) {
        listener = value
    }

    fun start() {
        val observer = activity.window?.decorView?.viewTreeObserver ?: return
        // Removing first keeps repeated start calls from registering the listener twice.
        observer.removeOnGlobalLayoutListener(layoutListener)
        observer.addOnGlobalLayoutListener(layoutListener)
    }

    fun release() {
        activity.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
        listener = null
    }
}
