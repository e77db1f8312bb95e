/*
 * Rounds an image view with an 8dp outline clip and can stroke a border of the same radius just
 * inside that edge.
 */
package com.example.config.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.appcompat.widget.AppCompatImageView

/** An image view whose picture is clipped to rounded corners. */
class RoundImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {
    init {
        // Must equal the radius used in onDraw so the border and the clip line up.
        val radius = 8 * resources.displayMetrics.density
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        clipToOutline = true
    }

    /**
     * Width starts at 0, so no border shows until setBorderWidth is called. A new Paint is opaque
     * black, so setting a width alone draws a black border.
     */
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }

    /** Colour of the border drawn inside the rounded edge. */
    fun setBorderColor(color: Int) {
        borderPaint.color = color
        invalidate()
    }

    /** Width of the border in px; 0 draws none. */
    fun setBorderWidth(width: Int) {
        borderPaint.strokeWidth = width.toFloat()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (borderPaint.strokeWidth > 0 && borderPaint.color != Color.TRANSPARENT) {
            // A stroke straddles its path, so insetting by half the width keeps it inside the
            // clip, e.g. 2px for a 4px border.
            val half = borderPaint.strokeWidth / 2
            val radius = 8 * resources.displayMetrics.density
            canvas.drawRoundRect(half, half, width - half, height - half, radius, radius, borderPaint)
        }
    }
}
