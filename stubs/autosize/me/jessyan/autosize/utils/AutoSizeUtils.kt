// Stands in for AndroidAutoSize's AutoSizeUtils (me.jessyan.autosize.utils.AutoSizeUtils): dp and
// sp to pixels with the context's display metrics (the system's when no context is given).
package me.jessyan.autosize.utils

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

object AutoSizeUtils {
    @JvmStatic
    fun dp2px(context: Context?, dpValue: Float): Int =
        (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics(context)) + 0.5f).toInt()

    @JvmStatic
    fun sp2px(context: Context?, spValue: Float): Int =
        (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, metrics(context)) + 0.5f).toInt()

    private fun metrics(context: Context?) = (context?.resources ?: Resources.getSystem()).displayMetrics
}
