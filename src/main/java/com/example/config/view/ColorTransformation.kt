/*
 * Recolours a bitmap for Glide by drawing it, shrunk by sampling, into a pooled bitmap. The cache
 * key, equals and hashCode all use the same sampling and color, so each pair is cached separately.
 */
package com.example.config.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Glide transformation that paints the picture in one [color] over its own shape (the alpha is
 * kept), scaled down by [sampling] (1: full size).
 */
class ColorTransformation(
    context: Context,
    private val sampling: Int,
    private val color: Int
) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Sampling below 1 counts as 1. A 300x200 source with sampling 3 gives 100x66 because
        // integer division drops the remainder. The size does not depend on outWidth/outHeight.
        val scale = sampling.coerceAtLeast(1)
        val width = (toTransform.width / scale).coerceAtLeast(1)
        val height = (toTransform.height / scale).coerceAtLeast(1)
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        // Shrinks the canvas so that the full-size source, drawn at 0,0, exactly fills the smaller
        // result.
        canvas.scale(1f / scale, 1f / scale)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        // SRC_IN keeps each source pixel's alpha and replaces its colour with color.
        paint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(toTransform, 0f, 0f, paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("ColorTransformation($sampling,$color)".toByteArray())
    }

    override fun equals(other: Any?): Boolean =
        other is ColorTransformation && other.sampling == sampling && other.color == color

    override fun hashCode(): Int = "ColorTransformation($sampling,$color)".hashCode()
}
