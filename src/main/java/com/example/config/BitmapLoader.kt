package com.example.config

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.LruCache

/**
 * Decodes drawable resources scaled down to about the size they are shown at, off the main
 * thread, and keeps the decoded bitmaps in memory for the next request of the same size.
 */
class BitmapLoader private constructor() {

    interface Callback {
        fun onBitmapLoaded(bitmap: Bitmap)
    }

    private val cache = object : LruCache<String, Bitmap>(8 * 1024 * 1024) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
    }

    /** Loads [resId] for a [width] x [height] view; nothing is called back when it cannot be decoded. */
    fun load(resId: Int, width: Int, height: Int, callback: Callback) {
        if (resId == 0) return
        val key = "$resId:$width:$height"
        cache.get(key)?.let {
            callback.onBitmapLoaded(it)
            return
        }
        ThreadUtils.execute {
            val bitmap = decode(resId, width, height) ?: return@execute
            cache.put(key, bitmap)
            ThreadUtils.post { callback.onBitmapLoaded(bitmap) }
        }
    }

    private fun decode(resId: Int, width: Int, height: Int): Bitmap? {
        val res = App2.AppContext.getContext().resources
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeResource(res, resId, options)
        var sample = 1
        if (width > 0 && height > 0) {
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2
            }
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sample
        return BitmapFactory.decodeResource(res, resId, options)
    }

    companion object {
        private val loader by lazy { BitmapLoader() }

        @JvmStatic
        fun getInstance(): BitmapLoader = loader
    }
}
