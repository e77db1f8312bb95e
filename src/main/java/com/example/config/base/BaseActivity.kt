package com.example.config.base

import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.hwangjr.rxbus.RxBus

/** Base of the app's activities: window options set before onCreate, and RxBus delivery to its @Subscribe methods. */
open class BaseActivity : AppCompatActivity() {
    private var fullScreen = false
    private var transparentBackground = false

    /** Call before super.onCreate: hides the status bar. */
    fun setFullScreen(fullScreen: Boolean) {
        this.fullScreen = fullScreen
    }

    /** Call before super.onCreate: the window background is transparent, so the screen below shows while this one slides. */
    fun setSlideBackGroundColor(transparent: Boolean) {
        transparentBackground = transparent
    }

    /** Whether the home screen's profile (account) tab is the one shown in this screen. */
    var isAccountTab = false
        private set

    /** The home screen's profile tab became the current one. */
    open fun enterAccountTab() {
        isAccountTab = true
    }

    /** Another home tab than the profile became the current one. */
    open fun leaveAccountTab() {
        isAccountTab = false
    }

    /** Whether this screen handles back itself and can be left by it. */
    open fun isBackEnabled(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (fullScreen) window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        if (transparentBackground) window.setBackgroundDrawable(android.graphics.drawable.ColorDrawable(Color.TRANSPARENT))
        RxBus.get().register(this)
    }

    override fun onDestroy() {
        RxBus.get().unregister(this)
        super.onDestroy()
    }
}
