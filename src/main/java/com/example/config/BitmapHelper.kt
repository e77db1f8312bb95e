/*
 * Crops a bitmap into a circle by drawing a disc and compositing the source over it with SRC_IN.
 * It also saves a bitmap as a JPEG file, passing either the file path or an error message to
 * callbacks.
 */
package com.example.config

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import java.io.FileOutputStream

object BitmapHelper {



    /**
     * 将bitmap转换成圆形的（以宽度为直径）。
     */
    fun toCircle(originBitmap: Bitmap): Bitmap {

        val width = originBitmap.getWidth()

        val paint = Paint()
        paint.setAntiAlias(true)

        // The output is width by width: a taller source loses the rows below width, while a
        // shorter one leaves the lower part of the circle empty.
        val targetBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);

        val canvas = Canvas(targetBitmap)

        canvas.drawCircle((width / 2.0f), (width / 2.0f), (width / 2.0f), paint)

        // SRC_IN keeps source pixels only where the disc already painted alpha, so the corners
        // stay transparent.
        paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_IN))

        canvas.drawBitmap(originBitmap, 0.0f, 0.0f, paint)

        return targetBitmap
    }
    /**
     * @param bmp 图片
     * @param onSuccess （本地路径，"1"）
     * @param onFailed
     */
    fun saveThumbnail(
        bmp: Bitmap,
        onSuccess: (String, isLocalExist: String) -> Unit,
        onFailed: (String) -> Unit,
    ) {
        try {
            val file = PhotoStorage.createImageFile("thumb")
            if (file != null) {
                val p = FileOutputStream(file)
                try {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, p)
                    p.flush()
                } finally {
                    p.close()
                }
                onSuccess(file.absolutePath, "1")
            } else {
                onFailed("create thumb failed")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            onFailed(e.message.toString())
        }
    }

}
