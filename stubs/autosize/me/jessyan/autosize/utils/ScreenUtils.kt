// Stands in for AndroidAutoSize's ScreenUtils (me.jessyan.autosize.utils.ScreenUtils): the screen
// size in pixels, read from the display metrics.
package me.jessyan.autosize.utils

import android.content.Context
import android.content.res.Resources

object ScreenUtils {
    /** [width, height] in pixels. */
    @JvmStatic
    fun getScreenSize(context: Context?): IntArray {
        val metrics = (context?.resources ?: Resources.getSystem()).displayMetrics
        return intArrayOf(metrics.widthPixels, metrics.heightPixels)
    }
}
