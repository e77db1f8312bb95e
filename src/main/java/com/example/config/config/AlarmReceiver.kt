/*
 * Turns each broadcast it receives into a start of AlarmService, which is how the alarm that
 * AlarmService sets brings the service back.
 */
package com.example.config.config

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import com.example.config.Logger

class AlarmReceiver : BroadcastReceiver() {
    companion object {
        private val TAG = "com.example.config.config.AlarmReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        Logger.log(TAG, "onReceive: ")
        val serviceIntent = Intent(context, AlarmService::class.java)
        // From Android O, a background start must use startForegroundService, and the service must
        // then call startForeground soon after, which AlarmService does in onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent)
        } else {
            context.startService(serviceIntent)

        }
    }
}
