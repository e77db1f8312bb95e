package com.example.config

import android.animation.ObjectAnimator
import android.view.View

object AnimUtil {
    /** A short left-right rotation of [view] by [degrees], to draw the eye to it (not started). */
    @JvmStatic
    fun shake(view: View?, degrees: Float): ObjectAnimator =
        ObjectAnimator.ofFloat(view, "rotation", 0f, -degrees, degrees, -degrees, degrees, 0f).setDuration(600)
}
