/*
 * Posts the push notification once the image has been fetched, with the bitmap in the expanded
 * view. The service passes its custom_notification layout as remoteView and its small layout as
 * remoteView1. So the collapsed notification shows the small layout and the expanded one shows the
 * picture. Every other builder setting matches the no-image path.
 */
package lover.heart.date.sweet.sweetdate.hack

import android.app.PendingIntent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.umeet.social.live.chat.R
import io.reactivex.functions.Consumer

class ImageLoadedConsumer(
    private val remoteView: RemoteViews,
    private val notify: NotificationCompat.Builder,
    private val remoteView1: RemoteViews,
    private val resourceId: Int,
    private val pendingIntent: PendingIntent?,
    private val uri: Uri,
    private val notifyChannelId: String,
    private val notifyId: Int,
    private val manager: NotificationManagerCompat,
    private val firebaseMessagingService: MyFirebaseMessagingService,
    private val dataBundle: Map<String, String>
) : Consumer<Bitmap> {

    override fun accept(t: Bitmap?) {
        // Only remoteView receives the bitmap, so the collapsed view has no picture.
        remoteView.setImageViewBitmap(R.id.thumb, t)
        notify.setCustomContentView(remoteView1)
        notify.setCustomBigContentView(remoteView)
        notify.setContentTitle(dataBundle["title"])
        notify.setAutoCancel(true)
        notify.setShowWhen(true)
        notify.setContentText(dataBundle["desc"])
        notify.setSmallIcon(resourceId)
        notify.setContentIntent(pendingIntent)
        val build = notify.build()
        // Each emitted bitmap posts again under the same id, replacing the previous notification
        // rather than adding one.
        manager.notify(notifyId, build)
    }
}
