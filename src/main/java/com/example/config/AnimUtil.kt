package com.example.config

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View

object AnimUtil {
    /** A short left-right rotation of [view] by [degrees], to draw the eye to it (not started). */
    @JvmStatic
    fun shake(view: View?, degrees: Float): ObjectAnimator =
        ObjectAnimator.ofFloat(view, "rotation", 0f, -degrees, degrees, -degrees, degrees, 0f).setDuration(600)

    /** The same shake over [duration] ms. */
    @JvmStatic
    fun shake(view: View?, degrees: Int, duration: Int): ObjectAnimator =
        shake(view, degrees.toFloat()).setDuration(duration.toLong())

    /** A pulse of [view]: grows by a fifth and back to [to] times its size (not started). */
    @JvmStatic
    fun scale(view: View?, to: Float): ObjectAnimator =
        ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f, to),
            PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, to)
        ).setDuration(600)
}
