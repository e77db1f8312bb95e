/*
 * Reads device and display facts: SDK level, language, screen size and dp or sp conversions, plus
 * a clipboard write. The screen size methods choose their data source by SDK level. The dp and sp
 * helpers take density from the context in App2.AppContext rather than from a passed context.
 */
package com.example.config

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.os.LocaleList
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager
import java.util.Locale

object SystemUtil {

    enum class InstallOption {
        AUTO,
        EXTERNAL,
        INTERNAL,
        ERROR
    }

    fun isSdkAtLeast(level: Int): Boolean {
        return getSdkVersion() >= level
    }

    fun copyToClipboard(content: String, context: Context) {
        // 拿到剪切板管理器
        val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // 设置内容到剪切板
        val clipData: ClipData = ClipData.newPlainText("", content)
        // The clip has an empty label; only the plain text content is placed on the clipboard.
        cmb.setPrimaryClip(clipData)
    }

    fun getSdkVersion(): Int {
        return Build.VERSION.SDK_INT
    }

    fun getLanguageCode(): String {
        // Below Android N the single default locale is used, and from N on the first entry of the
        // default locale list; only its language part, such as "en", is returned.
        val locale: Locale = if (getSdkVersion() < Build.VERSION_CODES.N) {
            Locale.getDefault()
        } else {
            LocaleList.getDefault()[0]
        }
        return locale.language
    }

    /**
     * Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at density
     * 2.75 is 27.5, plus 0.5 gives 28.
     */
    fun dp2px(dp: Float): Int = (dp * App2.AppContext.getContext().resources.displayMetrics.density + 0.5f).toInt()

    /**
     * Unlike dp2px, the result stays a float and is not rounded, and it uses scaledDensity, which
     * also follows the user's font size setting.
     */
    fun sp2px(sp: Float): Float = sp * App2.AppContext.getContext().resources.displayMetrics.scaledDensity

    /** Height of the app's window area, without the system bars that the raw screen height counts. */
    fun getWindowHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

    fun getScreenHeight(context: Context): Int {
        return getScreenHeight((context.getSystemService(Context.WINDOW_SERVICE) as WindowManager))
    }

    /**
     * SDK 14 to 16 calls getRawHeight by reflection, and the result stays 0 if that call fails.
     * SDK 17 and later read the real size from getRealSize. Older levels fall back to the
     * DisplayMetrics height.
     */
    fun getScreenHeight(windowManager: WindowManager): Int {
        val point: Point?
        val display = windowManager.defaultDisplay
        var height = 0
        if (isSdkAtLeast(14) && !isSdkAtLeast(17)) {
            try {
                height = Display::class.java.getDeclaredMethod("getRawHeight").invoke(display) as Int
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (isSdkAtLeast(17)) {
            point = Point()
            display.getRealSize(point)
            height = point.y
        } else {
            val displayMetrics = DisplayMetrics()
            display.getMetrics(displayMetrics)
            height = displayMetrics.heightPixels
        }
        return height
    }

    @JvmStatic
    fun getScreenWidth(context: Context): Int {
        return getScreenWidth((context.getSystemService(Context.WINDOW_SERVICE) as WindowManager))
    }

    /**
     * Mirrors getScreenHeight for the x axis, with the same SDK branches and the same 0 result on
     * a reflection failure; the local named height holds the width.
     */
    fun getScreenWidth(windowManager: WindowManager): Int {
        val display = windowManager.defaultDisplay
        var height = 0
        if (isSdkAtLeast(14) && !isSdkAtLeast(17)) {
            try {
                height = Display::class.java.getDeclaredMethod("getRawWidth").invoke(display) as Int
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (isSdkAtLeast(17)) {
            val point = Point()
            display.getRealSize(point)
            height = point.x
        } else {
            val displayMetrics = DisplayMetrics()
            display.getMetrics(displayMetrics)
            height = displayMetrics.widthPixels
        }
        return height
    }
}
