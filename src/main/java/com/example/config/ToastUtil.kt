/*
 * Shows toasts by posting a Runnable through ThreadUtils.post, which builds the toast with the app
 * context from App2. Empty messages are dropped, and showIfDebug shows its message only when the
 * config reports debug mode.
 */
package com.example.config

import android.text.TextUtils
import android.widget.Toast
import com.example.config.config.AppConfigKeys

object ToastUtil {

    fun showIfDebug(msg: String) {
        if (AppConfigKeys.ConfigInstance.isDebug()) showShort(msg)
    }

    fun showShort(msg: String) {
        if (!TextUtils.isEmpty(msg)) ThreadUtils.post(ShortToast(msg))
    }

    fun showLong(msg: String) {
        if (!TextUtils.isEmpty(msg)) ThreadUtils.post(LongToast(msg))
    }

    private class ShortToast(private val msg: String) : Runnable {
        override fun run() {
            Toast.makeText(App2.AppContext.getContext(), msg, Toast.LENGTH_SHORT).show()
        }
    }

    private class LongToast(private val msg: String) : Runnable {
        override fun run() {
            Toast.makeText(App2.AppContext.getContext(), msg, Toast.LENGTH_LONG).show()
        }
    }
}
