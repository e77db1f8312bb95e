// Stands in for the rating bar library com.willy.ratingbar (BaseRatingBar, ScaleRatingBar,
// RotationRatingBar): a row of star glyphs; a tap on a star sets the rating and tells the listener.
package com.willy.ratingbar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

open class BaseRatingBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /** Told of each rating set, with whether a tap set it. */
    interface OnRatingChangeListener {
        fun onRatingChange(ratingBar: BaseRatingBar?, rating: Float, fromUser: Boolean)
    }

    private var listener: OnRatingChangeListener? = null

    /** A read-only bar ignores taps. */
    var isIndicator: Boolean = false

    var numStars: Int = 5
        set(value) {
            field = value.coerceAtLeast(1)
            buildStars()
        }

    var rating: Float = 0f
        set(value) {
            field = value.coerceIn(0f, numStars.toFloat())
            paintStars()
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        buildStars()
    }

    fun setOnRatingChangeListener(listener: OnRatingChangeListener?) {
        this.listener = listener
    }

    fun setOnRatingChangeListener(listener: (BaseRatingBar, Float) -> Unit) {
        this.listener = object : OnRatingChangeListener {
            override fun onRatingChange(ratingBar: BaseRatingBar?, rating: Float, fromUser: Boolean) {
                listener(this@BaseRatingBar, rating)
            }
        }
    }

    private fun buildStars() {
        removeAllViews()
        for (i in 0 until numStars) {
            addView(TextView(context).apply {
                text = "\u2605"
                textSize = 24f
                setOnClickListener {
                    if (!isIndicator) {
                        rating = (i + 1).toFloat()
                        listener?.onRatingChange(this@BaseRatingBar, rating, true)
                    }
                }
            })
        }
        paintStars()
    }

    private fun paintStars() {
        for (i in 0 until childCount) {
            (getChildAt(i) as TextView).setTextColor(if (i < rating) Color.rgb(0xFF, 0xB3, 0x00) else Color.LTGRAY)
        }
    }
}

/** The star row that grows a star when it fills (here: the same row). */
open class ScaleRatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseRatingBar(context, attrs)

/** The star row that turns a star when it fills (here: the same row). */
open class RotationRatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BaseRatingBar(context, attrs)
