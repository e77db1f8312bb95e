/*
 * Clips a ConstraintLayout and every child it draws to a 10dp rounded rectangle through the view
 * outline.
 */
package com.example.config.view

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import androidx.constraintlayout.widget.ConstraintLayout

/** A layout whose content is clipped to rounded corners (the spin result cards). */
class CornerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {
    init {
        // 10dp converted to px, e.g. 30px at density 3.
        val radius = 10 * resources.displayMetrics.density
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius)
            }
        }
        // Without this the outline only shapes shadows; this flag is what cuts the content.
        clipToOutline = true
    }
}
