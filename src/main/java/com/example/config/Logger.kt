package com.example.config

import android.util.Log

/** The app's logger: one line per call to logcat, under the caller's tag. */
object Logger {
    @JvmStatic
    fun log(tag: String?, msg: String?) {
        Log.d(tag, msg ?: "null")
    }

    fun error(tag: String?, msg: String?, e: Throwable?) {
        Log.e(tag, msg ?: "null", e)
    }

    fun stackTraceOf(e: Throwable): String = Log.getStackTraceString(e)
}
