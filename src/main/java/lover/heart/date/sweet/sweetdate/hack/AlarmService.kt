/*
 * On each start, shows a toast through a handler and sets a wake-up alarm 3 seconds ahead whose
 * broadcast goes to AlarmReceiver. AlarmReceiver starts this service again, so the cycle repeats.
 * On Android O and later the service runs in the foreground with a minimal notification.
 */
package lover.heart.date.sweet.sweetdate.hack

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message
import com.example.config.Logger
import lover.heart.date.sweet.sweetdate.utils.NotifyHelper

class AlarmService : Service() {

    private val handler: AlarmHandler = AlarmHandler()


    /**
     * Created without a Looper argument, it delivers messages on the thread that built it, the
     * service's main thread. So the toast for message 1 is shown there even though a worker thread
     * sends it.
     */
    class AlarmHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 1) NotifyHelper.showToast("Hello Alarm")
        }
    }

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "id",
                "name",
                NotificationManager.IMPORTANCE_LOW
            )
            val manager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
            val notification = Notification.Builder(this, "id")
                .build()
            // Notification ID 1 on channel "id" satisfies the startForeground call that
            // startForegroundService in AlarmReceiver requires.
            startForeground(1, notification)
        }
        Logger.log(TAG, "onCreate: ")
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.log(TAG, "onDestroy: ")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.log(TAG, "onStartCommand: ")
        Thread {
            handler.sendEmptyMessage(1)
        }.start()
        val am = getSystemService(ALARM_SERVICE) as AlarmManager
        val `in` = Intent()
        `in`.setClass(this, AlarmReceiver::class.java)
        val pendingIntent: PendingIntent =
            PendingIntent.getBroadcast(this, 0, `in`, 0)
        NotifyHelper.showToast("start alarm111111")
        // The indexed assignment calls AlarmManager.set(type, triggerAtMillis, operation).
        am[AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3000] = pendingIntent
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        Logger.log(TAG, "onTaskRemoved: ")
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    companion object {
        private const val TAG = "lover.heart.date.sweet.sweetdate.hack.AlarmService"
    }
}
