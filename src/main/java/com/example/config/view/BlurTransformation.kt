package com.example.config.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import jp.wasabeef.glide.transformations.internal.FastBlur
import java.security.MessageDigest

/**
 * Blurs an image by [radius] and lays [color] over it (a transparent colour leaves the blur as
 * it is): the veil over locked pictures and the blurred headers.
 */
class BlurTransformation(
    context: Context,
    private val radius: Int = 25,
    private val color: Int = Color.TRANSPARENT
) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val copy = toTransform.copy(Bitmap.Config.ARGB_8888, true)
        val blurred = FastBlur.blur(copy, radius.coerceAtLeast(1), true) ?: copy
        if (Color.alpha(color) != 0) Canvas(blurred).drawColor(Color.argb(0x66, Color.red(color), Color.green(color), Color.blue(color)))
        return blurred
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("com.example.config.view.BlurTransformation($radius,$color)".toByteArray())
    }

    override fun equals(other: Any?): Boolean =
        other is BlurTransformation && other.radius == radius && other.color == color

    override fun hashCode(): Int = 31 * radius + color
}
