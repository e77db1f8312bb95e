/*
 * Animates an integer text from its last shown value to a new one over 800ms, updating the text on
 * each frame.
 */
package com.example.config.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A number that rolls from the one it shows to the one set, over [ROLL_MILLIS].
 */
class RunTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {
    /**
     * Starts at 0, so the first setNumber rolls up from 0. After a cancelled roll it holds the
     * last frame's value, so the next roll starts where the text stopped.
     */
    private var shown = 0
    private var animator: ValueAnimator? = null

    fun setNumber(number: Int) {
        animator?.cancel()
        animator = ValueAnimator.ofInt(shown, number).apply {
            duration = ROLL_MILLIS
            addUpdateListener {
                shown = it.animatedValue as Int
                text = shown.toString()
            }
            start()
        }
    }

    override fun onDetachedFromWindow() {
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    companion object {
        const val ROLL_MILLIS = 800L
    }
}
