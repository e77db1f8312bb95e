/*
 * Receives a broadcast and only logs it, without reading the intent.
 */
package com.example.config.config

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.example.config.Logger

class ShortCutReceiver : BroadcastReceiver() {
    companion object {
        /**
         * Entries from this receiver appear under this tag text, not under the class name.
         */
        private val TAG = "ortCutReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        Logger.log(TAG, "onReceive: ")
    }
}
