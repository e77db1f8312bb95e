// Stand-in for SVGAPlayer (com.opensource.svgaplayer): the drawable that carries a movie and its
// keyed texts and images into an SVGAImageView. It draws nothing.
package com.opensource.svgaplayer

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class SVGADrawable(val videoItem: SVGAVideoEntity, val dynamicItem: SVGADynamicEntity) : Drawable() {
    /** The frame the view is at. */
    var currentFrame = 0

    override fun draw(canvas: Canvas) {}

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSPARENT

    override fun getIntrinsicWidth(): Int = videoItem.width.toInt()

    override fun getIntrinsicHeight(): Int = videoItem.height.toInt()
}
