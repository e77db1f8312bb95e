/*
 * Turns FCM data messages into custom notifications and forwards refreshed FCM tokens to the
 * server. A message is shown only when login is not required and the payload has a "uri" entry.
 * showNotification derives the id and channel from the payload and builds a tap intent carrying
 * the uri's path and authorId. It then fills three RemoteViews layouts with title and desc. It
 * posts at once when there is no "image" URL; otherwise it subscribes an image fetch whose success
 * and error consumers finish and post the notification. Token callbacks store the token locally
 * before sending it.
 */
package lover.heart.date.sweet.sweetdate.hack

import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.net.toUri
import com.example.config.ApiService
import com.example.config.App2.AppContext
import com.example.config.DeviceId
import com.example.config.Logger
import com.example.config.SpUtils
import com.example.config.TimeUtils
import com.example.config.config.AppConfigKeys
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.umeet.social.live.chat.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.home.HomeFragment
import lover.heart.date.sweet.sweetdate.HomeActivity
import lover.heart.date.sweet.sweetdate.landing.LandingActivity
import lover.heart.date.sweet.sweetdate.utils.NotifyHelper
import lover.heart.date.sweet.sweetdate.utils.PushReporter

class MyFirebaseMessagingService: FirebaseMessagingService() {
    override fun onDeletedMessages() {
        super.onDeletedMessages()
        Logger.log(TAG, "onDeletedMessages: ")

    }


    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Logger.log(TAG, "onMessageReceived: ${remoteMessage.data}")
        NotifyHelper.showDebugToast("fcm ${remoteMessage.data}")
        // Login state is checked before anything is built, so no notification appears while the
        // user must sign in.
        if (remoteMessage.data != null && !App.instance.userNeedLogin()) {
            val dataBundle = remoteMessage.data
            dataBundle?.let { showNotification(it) }
        }
    }

    private fun showNotification(dataBundle: Map<String, String>) {
        // A payload without a "uri" entry produces no notification, since the whole block runs
        // only on a non-null Uri; inside it, this refers to that Uri.
        dataBundle["uri"]?.toUri()?.apply uriData@{
            // The push payload may carry its own notification id
            val notifyId = dataBundle[AppConfigKeys.notifyIdKey]?.takeIf { it.isNotEmpty() }?.let {
                try {
                    Integer.parseInt(it)
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    DEFAULT_NOTIFICATION_ID
                }
            } ?: DEFAULT_NOTIFICATION_ID
            // For example, notifyId "17" gives 17, while a missing, empty or non-numeric value
            // such as "abc" gives 2223; the channel id is the prefix followed by that number, so
            // each id has its own channel.
            val notifyChannelId = AppConfigKeys.notifyChannelPrefix + notifyId
            Logger.log(TAG, "notifyChannelId:$notifyChannelId")
            val manager = NotificationManagerCompat.from(applicationContext)
            // Receives the Uri, not the service, because this inside the apply block is the Uri.
            PushReporter.reportReceive(this)
            val intent = Intent(Intent.ACTION_VIEW, this)
            val pendingIntent = if (App.instance.userNeedLogin()) {
                // authorId comes from the uri's query string, with "-1" when that parameter is
                // absent.
                val authorId = this.getQueryParameter("authorId") ?: "-1"
                // Without a logged-in user the tap opens LandingActivity; otherwise it opens
                // HomeActivity.
                Intent(App.instance, (if (AppContext.user == null) LandingActivity::class.java else HomeActivity::class.java)).let {
                    val bundle = Bundle().apply {
                        this.putString(HomeFragment.TERMINATE_PATH_KEY, this@uriData.path)
                        this.putString(HomeFragment.AUTHOR_ID_KEY, authorId)
                        this.putString(HomeFragment.NOTIFICATION_KEY, "1")
                        this.putString("uri_data", this@uriData.toString())
                        this.putString(HomeFragment.NOTIFY_CHANNEL_ID_KEY, notifyChannelId)
                    }
                    it.putExtras(bundle)
                    // notifyId doubles as the request code; with FLAG_UPDATE_CURRENT, a later push
                    // with the same id and a matching intent reuses the PendingIntent and replaces
                    // its extras.
                    PendingIntent.getActivity(this@MyFirebaseMessagingService, notifyId, it, PendingIntent.FLAG_UPDATE_CURRENT)
                }
            } else {
                val authorId = this.getQueryParameter("authorId") ?: "-1"
                Intent(App.instance, (if (AppContext.user == null) LandingActivity::class.java else HomeActivity::class.java)).let {
                    val bundle = Bundle().apply {
                        this.putString(HomeFragment.TERMINATE_PATH_KEY, this@uriData.path)
                        this.putString(HomeFragment.AUTHOR_ID_KEY, authorId)
                        // This branch differs from the one above only by also setting
                        // BACK_START_KEY.
                        this.putString(HomeFragment.BACK_START_KEY, "1")
                        this.putString(HomeFragment.NOTIFICATION_KEY, "1")
                        this.putString("uri_data", this@uriData.toString())
                        this.putString(HomeFragment.NOTIFY_CHANNEL_ID_KEY, notifyChannelId)
                    }
                    it.putExtras(bundle)
                    PendingIntent.getActivity(this@MyFirebaseMessagingService, notifyId, it, PendingIntent.FLAG_UPDATE_CURRENT)
                }
            }
            // From Android 8.0 a notification must name a channel, so the channel is created
            // first; the !! throws if createChannel returns null.
            val notify = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannelId = NotifyHelper.createChannel(this@MyFirebaseMessagingService, notifyChannelId)
                NotificationCompat.Builder(App.instance.applicationContext, notificationChannelId!!)
            } else NotificationCompat.Builder(this@MyFirebaseMessagingService, notifyChannelId)
            // All three layouts get the same click intent, title, desc and icon; which one is
            // shown depends on whether an image URL exists and whether its fetch succeeds.
            val remoteView =
                RemoteViews(App.instance.packageName, R.layout.custom_notification_small)
            val remoteView1 =
                RemoteViews(App.instance.packageName, R.layout.custom_notification)
            val newRemoteView =
                RemoteViews(App.instance.packageName, R.layout.custom_notification_new)
            remoteView?.let { view ->
                view.setOnClickPendingIntent(R.id.layout, pendingIntent)
                remoteView1.setOnClickPendingIntent(R.id.layout, pendingIntent)
                newRemoteView.setOnClickPendingIntent(R.id.layout, pendingIntent)
                view.setTextViewText(R.id.title, dataBundle["title"])
                remoteView1.setTextViewText(R.id.title, dataBundle["title"])
                newRemoteView.setTextViewText(R.id.title, dataBundle["title"])
                view.setTextViewText(R.id.desc, dataBundle["desc"])
                remoteView1.setTextViewText(R.id.desc, dataBundle["desc"])
                newRemoteView.setTextViewText(R.id.desc, dataBundle["desc"])
                view.setImageViewResource(R.id.icon, R.mipmap.icon_umeet)
                remoteView1.setImageViewResource(R.id.icon, R.mipmap.icon_umeet)
                newRemoteView.setImageViewResource(R.id.icon, R.mipmap.icon_umeet)

                val imageUrl = dataBundle["image"]
                // Without an image the fallback layout is posted immediately, with the bundled
                // thumb and an app name plus hour:minute header.
                if (imageUrl == null) {
                    newRemoteView.setImageViewResource(R.id.thumb, R.drawable.noti_icon)
                    newRemoteView.setTextViewText(R.id.app_name, resources.getString(R.string.app_name) + " ${TimeUtils.formatHourMinute(System.currentTimeMillis())}")
                    notify.setCustomContentView(newRemoteView)
                    notify.setCustomBigContentView(newRemoteView)
                    notify.setContentTitle(dataBundle["title"])
                    notify.setAutoCancel(true)
                    notify.setShowWhen(true)
                    notify.setContentText(dataBundle["desc"])
                    notify.setSmallIcon(R.mipmap.icon_umeet)
                    notify.setContentIntent(pendingIntent)
                    val build = notify.build()
                    manager.notify(notifyId, build)
                } else {
                    // The fetch is subscribed on the io scheduler and results arrive on the main
                    // thread; on success the small view is collapsed and remoteView1 holds the
                    // image, while the error path reuses the fallback layout.
                    Observable
                        .create(ImageFetchSource(imageUrl = imageUrl))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                            ImageLoadedConsumer(remoteView1, notify, view, R.mipmap.icon_umeet, pendingIntent, this@uriData, notifyChannelId, notifyId, manager, this@MyFirebaseMessagingService, dataBundle),
                            ImageLoadErrorConsumer(newRemoteView, notify, R.mipmap.icon_umeet, pendingIntent, this@uriData, notifyChannelId, notifyId, manager, this@MyFirebaseMessagingService, dataBundle)
                        )
                }
            }

        }
    }

    override fun onMessageSent(s: String) {
        super.onMessageSent(s)
        Logger.log(TAG, "onMessageSent: $s")
    }

    /**
     * A blank token is ignored; otherwise it is saved under the fcmToken key and sent along with
     * the device id.
     */
    override fun onNewToken(s: String) {
        super.onNewToken(s)
        if (s.isNotBlank()) {
            SpUtils.getInstances().putString2(AppConfigKeys.SpKey.fcmToken, s)
            ApiService.getApi().refreshToken(s, DeviceId.deviceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(TokenResponseConsumer, TokenErrorConsumer)
        }
        Logger.log(TAG, "onNewToken: $s")
    }

    override fun onSendError(s: String, e: Exception) {
        super.onSendError(s, e)
        Logger.log(TAG, "onSendError: ")
    }

    companion object {
        private const val TAG = "MyFirebaseMessagingServ"
        /**
         * Pushes without a usable id all share this one slot, so each replaces the previous one.
         */
        private const val DEFAULT_NOTIFICATION_ID = 2223

    }
}
