package com.example.config

/**
 * Hears what the input method reports about the soft keyboard (through SoftInputResultReceiver).
 */
object SoftInputHelper {
    private const val TAG = "SoftInputHelper"

    fun onSoftInputHidden() {
        Logger.log(TAG, "soft input hidden")
    }
}
