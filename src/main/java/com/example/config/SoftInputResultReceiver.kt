/*
 * Receives the input method's answer to a show or hide request and tells SoftInputHelper when the
 * keyboard ends up hidden.
 */
package com.example.config

import android.os.Bundle
import android.os.ResultReceiver
import android.view.inputmethod.InputMethodManager

/**
 * 软键盘显示状态接收器
 */
class SoftInputResultReceiver : ResultReceiver(null) {
    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            // Both "was already hidden" and "just hidden" count.
            if (InputMethodManager.RESULT_UNCHANGED_HIDDEN == resultCode || InputMethodManager.RESULT_HIDDEN == resultCode) {
                SoftInputHelper.onSoftInputHidden()
            }
    }
}
