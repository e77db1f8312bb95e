/*
 * Helpers that create a high-importance notification channel and show short toasts. Toasts are
 * posted through ThreadUtils using the application context, so callers on any thread do not need
 * an Activity.
 */
package lover.heart.date.sweet.sweetdate.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.widget.Toast
import com.example.config.ThreadUtils
import com.example.config.config.AppConfigKeys
import lover.heart.date.sweet.sweetdate.App

object NotifyHelper {
    /**
     * On Android O and later, it registers the channel with vibration and hides its notifications
     * on the lock screen, then returns the same id. Below O it creates nothing and returns null,
     * so callers should treat null as "no channel".
     */
    fun createChannel(context: Context, id: String): String? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 通知渠道的名称
            val name: CharSequence = "channel_name2_dateu"
            // 用户可以看到的通知渠道的描述
            val description = "this is channel2_dateu"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel(id, name, importance)
            notificationChannel.description = description
            // 配置通知渠道的属性
            notificationChannel.enableVibration(true)
            // 设置在锁屏界面上不显示这条通知
            notificationChannel.lockscreenVisibility = Notification.VISIBILITY_SECRET
            // android.os.Build.VERSION_CODES.O 后才能使用
            // 最后在notificationManager中创建该通知渠道
            val notificationManager = context.getSystemService(
                    Context.NOTIFICATION_SERVICE
            ) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
            id
        } else null
    }

    /**
     * Wraps the message so it can be posted as a Runnable and shown later with the application
     * context.
     */
    private class ToastRunnable(private val msg: String) : Runnable {
        override fun run() {
            Toast.makeText(App.instance, msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Only shows the toast when the app config reports a debug build; otherwise the call does
     * nothing.
     */
    fun showDebugToast(msg: String) {
        if (AppConfigKeys.ConfigInstance.isDebug()) {
            showToast(msg)
        }
    }

    /**
     * Empty messages are dropped and never posted.
     */
    fun showToast(msg: String) {
        if (!TextUtils.isEmpty(msg)) {
            ThreadUtils.post(ToastRunnable(msg))
        }
    }
}
