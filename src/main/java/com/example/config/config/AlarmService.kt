/*
 * Works in a loop with AlarmReceiver: each start command posts a toast message through a handler
 * and arms a one-shot wakeup alarm three seconds ahead. That alarm's broadcast starts this service
 * again. On Android O and later the service goes foreground in onCreate with a minimal
 * notification, as a startForegroundService call requires.
 */
package com.example.config.config

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message
import com.example.config.ToastUtil

class AlarmService : Service() {
    /**
     * A Handler built without a Looper binds to the creating thread's looper, and this one is made
     * with the service on the main thread. Only what == 1 shows the debug toast.
     */
    class AlarmHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) {
                ToastUtil.showIfDebug("Hello Alarm")
            }
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    private val handler = AlarmHandler()

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)

    }

    override fun onCreate() {
        super.onCreate()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later a notification needs an existing channel with its id, here "id";
            // creating a channel that already exists changes nothing.
            val channel = NotificationChannel("id", "name", NotificationManager.IMPORTANCE_LOW)
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.createNotificationChannel(channel)
            val build = Notification.Builder(this, "id").build()
            // startForeground needs a non-zero notification id, here 1.
            startForeground(1, build)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The message is sent from a new thread but handled on the handler's thread.
        Thread(Runnable {
            handler.sendEmptyMessage(1)
        }).start()
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val receiverIntent = Intent()
        receiverIntent.setClass(this, AlarmReceiver::class.java)
        // Request code 0 with an Intent for the same component yields the same PendingIntent each
        // time, so each set replaces the earlier alarm rather than adding one.
        val pi = PendingIntent.getBroadcast(this, 0, receiverIntent, 0)
        // RTC_WAKEUP uses wall-clock time and wakes the device; with now at 10000 ms the alarm
        // fires at 13000 ms.
        alarmManager.set(AlarmManager.RTC_WAKEUP, (System.currentTimeMillis() + 3000), pi)
        return super.onStartCommand(intent, flags, startId)
    }

}
