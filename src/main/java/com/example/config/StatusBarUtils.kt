/*
 * Controls an activity's status bar colour, translucency, icon tint and content offset. On
 * Lollipop and later the colour is set on the window directly. On KitKat the bar is made
 * translucent, and a view the height of the status bar, with a fixed id, is drawn under it
 * instead; later calls find that view by id and recolour it rather than adding another.
 * applyStatusBarStyle is the combined entry point: it makes the bar transparent, shifts a given
 * view down by the bar height once, and applies dark icons when R.bool.iswhite_status is true.
 */
package com.example.config

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout

/**
 * 设置栏通用工具类
 */
object StatusBarUtils {

    /**
     * These ids let later calls find the views this object added earlier.
     */
    private val FAKE_STATUS_BAR_ID = R.id.status_bar_fake_status_bar_view
    private val TRANSLUCENT_VIEW_ID = R.id.status_bar_translucent_view

    /**
     * set status bar translucency
     *
     * @param activity activity
     * @param alpha    透明度
     */
    fun setStatusBarAlpha(activity: Activity, alpha: Int) {
        // Reuses the translucent view if one is already in the content layout, making it visible
        // again if it is GONE, and adds a new one otherwise. The overlay is black with the given
        // alpha, from 0 to 255.
        val androidId = android.R.id.content
        val contentLayout = activity.findViewById<View>(androidId) as ViewGroup
        val translucentBar = contentLayout.findViewById<View>(TRANSLUCENT_VIEW_ID)
        if (translucentBar != null) {
            if (translucentBar.visibility == View.GONE) {
                translucentBar.visibility = View.VISIBLE
            }
            translucentBar.setBackgroundColor(Color.argb(alpha, 0, 0, 0))
        } else {
            contentLayout.addView(createTranslucentView(activity, alpha))
        }
    }

    /**
     * The view is as tall as the status bar and filled with the colour blended by
     * calculateStatusColor.
     */
    fun createFakeStatusBarView(activity: Activity, statusBarColor: Int, statusBarAlpha: Int): View {
        val fakeStatusBarView = View(activity)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity))
        fakeStatusBarView.layoutParams = layoutParams
        fakeStatusBarView.setBackgroundColor(calculateStatusColor(statusBarColor, statusBarAlpha))
        fakeStatusBarView.id = FAKE_STATUS_BAR_ID
        return fakeStatusBarView
    }

    fun createTranslucentView(activity: Activity, alpha: Int): View {
        val translucentView = View(activity)
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity))
        translucentView.layoutParams = layoutParams
        translucentView.setBackgroundColor(Color.argb(alpha, 0, 0, 0))
        translucentView.id = TRANSLUCENT_VIEW_ID
        return translucentView
    }

    /**
     * Looks up the platform dimen "status_bar_height" by name and returns it in pixels.
     */
    fun getStatusBarHeight(context: Context): Int {
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return context.resources.getDimensionPixelSize(resourceId)
    }

    /**
     * set status bar color
     *
     * @param activity       activity
     * @param statusBarColor status color
     * @param alpha          status bar alpha 0-255
     */
    fun setStatusBarColor(activity: Activity, statusBarColor: Int, alpha: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // add FLAG_DRAW_SYSTEM_BAR_BACKGROUND before set status bar color
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // clear FLAG_TRANSLUCENT_STATUS before set status bar color
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // FLAG_TRANSLUCENT_STATUS must be cleared first, or the window ignores statusBarColor.
            activity.window.statusBarColor = calculateStatusColor(statusBarColor, alpha)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // add FLAG_TRANSLUCENT_STATUS before set status bar color
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            // On KitKat the window cannot colour the bar, so a fake bar view is placed in the
            // decor view and tinted.
            val decorView = activity.window.decorView as ViewGroup
            val fakeStatusBarView = decorView.findViewById<View>(FAKE_STATUS_BAR_ID)
            if (fakeStatusBarView != null) {
                if (fakeStatusBarView.visibility == View.GONE) {
                    fakeStatusBarView.visibility = View.VISIBLE
                }
                fakeStatusBarView.setBackgroundColor(calculateStatusColor(statusBarColor, alpha))
            } else {
                decorView.addView(createFakeStatusBarView(activity, statusBarColor, alpha))
            }
        }
        // Runs on every API level, so the content children fit inside the system windows whichever
        // branch was taken.
        adjustContentChildren(activity)
    }

    /**
     * The two vendor calls run first on all versions and do nothing when their hidden fields or
     * methods are missing. On M and later, systemUiVisibility is replaced rather than combined
     * with earlier flags. The two flags are separate bits, so adding them gives the same value as
     * or.
     */
    @TargetApi(Build.VERSION_CODES.M)
    fun setLightStatusBar(activity: Activity) {
        // MIUI
        setMiuiStatusBarDarkMode(activity, true)
        // flyme
        setMeizuStatusBarDarkMode(activity, true)

        //android 6.0以上 ，设置状态栏文字颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            val decorView = activity.window.decorView
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR + View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN).toLong().toInt()

        }
    }

    fun applyStatusBarStyle(activity: Activity, view: View?) {
        applyStatusBar(activity, view)
        val resources = activity.resources
        // Only an explicit true from R.bool.iswhite_status switches to dark icons; null resources
        // count as false.
        val isLightStyle = resources?.getBoolean(R.bool.iswhite_status) == true
        if (isLightStyle) {
            setLightStatusBar(activity)
        }
    }

    /**
     * Reads the flag value from a vendor class by reflection and calls setExtraFlags(value, mask).
     * With darkmode true the bit is set, and with false it is cleared under the same mask. Any
     * reflection failure is swallowed, so the call does nothing on other devices.
     */
    fun setMiuiStatusBarDarkMode(activity: Activity, darkmode: Boolean) {
        val clazz = activity.window.javaClass
        try {
            val layoutParams = Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE")
            val darkModeFlag = field.getInt(layoutParams)
            val extraFlagField = clazz.getMethod("setExtraFlags", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
            if (darkmode) {
                extraFlagField.invoke(activity.window, darkModeFlag, darkModeFlag)//状态栏透明且黑色字体
            } else {
                extraFlagField.invoke(activity.window, 0, darkModeFlag)//清除黑色字体
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Reads a static bit and the meizuFlags field of the window attributes, then sets or clears
     * that bit. It assigns the attributes back so the change is applied, and swallows exceptions
     * when the fields do not exist.
     */
    fun setMeizuStatusBarDarkMode(activity: Activity, darkmode: Boolean) {
        try {
            val window = activity.window
            val lp = window.attributes
            val darkFlag = WindowManager.LayoutParams::class.java
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
            val meizuFlags = WindowManager.LayoutParams::class.java
                    .getDeclaredField("meizuFlags")
            darkFlag.isAccessible = true
            meizuFlags.isAccessible = true
            val bit = darkFlag.getInt(null)
            var value = meizuFlags.getInt(lp)
            if (darkmode) {
                value = value or bit
            } else {
                value = value and bit.inv()
            }
            meizuFlags.setInt(lp, value)
            window.attributes = lp
        } catch (e: Exception) {

        }
    }

    /**
     * Only direct children of the content view that are ViewGroups are changed; plain views are
     * skipped. fitsSystemWindows makes them pad themselves for the system bars.
     */
    fun adjustContentChildren(activity: Activity) {
        val content = activity.findViewById<View>(android.R.id.content) as ViewGroup

        val count = content.childCount
        for (i in 0 until count) {
            val child = content.getChildAt(i)
            if (child !is ViewGroup) {
                continue
            }

            child.setFitsSystemWindows(true)
            child.setClipToPadding(true)
        }
    }

    /**
     * set status bar alpha and add the status bar height to the view's top margin
     *
     * @param activity activity
     * @param alpha    0-255
     * @param view     view to move below the status bar
     */
    fun applyStatusBarMargin(activity: Activity, alpha: Int, view: View?) {
        // Below KitKat the status bar cannot be made transparent, so nothing is changed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return
        }

        makeStatusBarTransparent(activity)
        setStatusBarAlpha(activity, alpha)

        view?.let {
            // Tag -123 marks a view as already shifted, so repeated calls do not add the bar
            // height twice. For example, a top margin of 10 with a bar height of 72 becomes 82
            // once and stays at 82.
            if (view.getTag(-123) != null && view.getTag(-123) as Boolean) {
                return
            }

            // The view must have MarginLayoutParams, or the cast throws.
            val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin + StatusBarUtils.getStatusBarHeight(activity),
                    layoutParams.rightMargin, layoutParams.bottomMargin)
            view.setTag(-123, true)
        }
    }

    /**
     * Uses alpha 0, so the overlay is fully transparent.
     */
    fun applyStatusBar(activity: Activity, view: View?) {
        applyStatusBarMargin(activity, 0, view)
    }

    /**
     * make translucent status bar
     *
     * @param activity      activity
     */
    fun makeStatusBarTransparent(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.window.statusBarColor = Color.TRANSPARENT
            activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or Color.TRANSPARENT).toLong().toInt()
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat the translucent flag is the only way to draw content behind the status
            // bar.
            activity.window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
    }

    /**
     * 混合颜色
     *
     * @param oldColor old color
     * @param alpha    alpha
     * @return new color
     */
    fun calculateStatusColor(oldColor: Int, alpha: Int): Int {
        // Darkens the colour toward black by alpha out of 255. With alpha 0 the colour comes back
        // unchanged, including its own alpha; otherwise the result is opaque. For example, a red
        // channel of 200 with alpha 51 gives a = 0.8, and 200 × 0.8 + 0.5 = 160.5, which becomes
        // 160.
        if (alpha == 0) {
            return oldColor
        }
        val a = 1 - alpha / 255f
        var red = oldColor shr 16 and 0xff
        var green = oldColor shr 8 and 0xff
        var blue = oldColor and 0xff
        red = (red * a + 0.5).toInt()
        green = (green * a + 0.5).toInt()
        blue = (blue * a + 0.5).toInt()
        // -0x1000000 is 0xFF000000, the fully opaque alpha byte.
        return -0x1000000 or (red shl 16) or (green shl 8) or blue
    }

}
