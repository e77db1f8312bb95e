/*
 * Posts a push notification after the image fetch fails, using the fallback layout instead of a
 * picture. It gets the builder, manager, views, tap intent and push data already prepared by the
 * messaging service. It fills them in the same way as the service's own no-image path, so the user
 * sees the same notification either way.
 */
package lover.heart.date.sweet.sweetdate.hack

import android.app.PendingIntent
import android.net.Uri
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.example.config.TimeUtils
import com.umeet.social.live.chat.R
import io.reactivex.functions.Consumer

class ImageLoadErrorConsumer(
    private val remoteView1: RemoteViews,
    private val notify: NotificationCompat.Builder,
    private val resourceId: Int,
    private val pendingIntent: PendingIntent?,
    private val uri: Uri,
    private val notifyChannelId: String,
    private val notifyId: Int,
    private val manager: NotificationManagerCompat,
    private val firebaseMessagingService: MyFirebaseMessagingService,
    private val dataBundle: Map<String, String>
) : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        // The thumb falls back to the bundled icon, and the header shows the app name followed by
        // the current hour and minute.
        remoteView1.setImageViewResource(R.id.thumb, R.drawable.noti_icon)
        remoteView1.setTextViewText(R.id.app_name,
            firebaseMessagingService.resources.getString(R.string.app_name) + " ${TimeUtils.formatHourMinute(System.currentTimeMillis())}")
        notify.setCustomContentView(remoteView1)
        notify.setCustomBigContentView(remoteView1)
        notify.setContentTitle(dataBundle["title"])
        notify.setAutoCancel(true)
        notify.setShowWhen(true)
        notify.setContentText(dataBundle["desc"])
        notify.setSmallIcon(resourceId)
        notify.setContentIntent(pendingIntent)
        val build = notify.build()
        // Posting under the payload's id replaces any earlier notification that used the same id.
        manager.notify(notifyId, build)
    }
}
