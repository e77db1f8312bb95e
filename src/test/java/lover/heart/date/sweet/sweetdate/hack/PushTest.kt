/*
 * Hands push messages straight to MyFirebaseMessagingService and checks three things: the
 * notification it posts, what reaches the server (receipt reports and the token), and where a tap
 * leads. A tap is replayed by starting the intent saved in the notification's PendingIntent.
 * Server-side checks go through serverHolds, which polls the shared server state under its lock.
 * Tests that expect a notification sign in first, because a blank user id makes the service post
 * nothing.
 */
package lover.heart.date.sweet.sweetdate.hack

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.example.config.DeviceId
import com.example.config.SpUtils
import com.example.config.config.AppConfigKeys
import com.google.firebase.messaging.RemoteMessage
import com.umeet.social.live.chat.R
import com.umeet.social.live.chat.host.AppHost
import lover.heart.date.sweet.sweetdate.HomeActivity
import android.graphics.Bitmap
import android.graphics.Color
import com.example.other.liveroom.LiveRoomActivity
import lover.heart.date.sweet.sweetdate.navigation.LiveRoomRouter
import standin.server.StoredFile
import java.io.ByteArrayOutputStream
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    /**
     * Read again on each access, so it lists everything posted so far in this test.
     */
    private val notifications: List<Notification>
        get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications

    private fun signIn() {
        // Being signed in here just means the device id is stored as the user id.
        AppConfigKeys.ConfigInstance.save(AppConfigKeys.ConfigKeyType.CONFIG_USER_ID, DeviceId.deviceId)
    }

    /** Hands the service a message as FCM does. */
    private fun push(vararg data: Pair<String, String>): MyFirebaseMessagingService {
        // Each call sets up a new service instance, so every message goes through its own onCreate
        // and handler.
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { putString(it.first, it.second) } }))
        // Runs work the service queued on the main thread, such as posting the notification,
        // before the caller inspects the result.
        ShadowLooper.idleMainLooper()
        return service
    }

    /** Waits for the request to reach the server (no screen is open yet to run the host with). */
    private fun serverHolds(check: (standin.server.ServerState) -> Boolean): Boolean {
        // Gives up after 5 s. Between checks it sleeps 20 ms and idles the main looper, so
        // callbacks queued there keep moving.
        val end = System.currentTimeMillis() + 5000
        // The check runs while holding the state object's lock, so it never reads the server's
        // maps halfway through an update.
        while (!synchronized(StandInServer.state) { check(StandInServer.state) }) {
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        return true
    }

    @Test
    fun aPushShowsItsNotificationReportsItsReceiptAndItsTapOpensItsTab() {
        signIn()
        push("uri" to "umeet://app/account?uniqueId=p9", "title" to "Anna", "desc" to "Anna is online now")

        val shown = notifications.single()
        assertEquals("Anna", shown.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Anna is online now", shown.extras.getString(Notification.EXTRA_TEXT))
        // The receipt is filed under the link's uniqueId and must be exactly one "receive" entry.
        assertTrue(serverHolds { it.pushResults["p9"] == listOf("receive") })

        // the tap opens Home on the tab the link names (Profile, the last of the server's tabs)
        val home = host.start(shadowOf(shown.contentIntent).savedIntent)
        assertTrue(home is HomeActivity)
        host.run(seconds = 1)
        // Index 3 is the fourth page of the pager.
        assertEquals(3, home.findViewById<ViewPager>(R.id.viewpager).currentItem)
    }

    @Test
    fun aPushWithoutALinkOrForALoggedOutUserShowsNothing() {
        // First case: a valid link but an empty user id. Second case: signed in but with no uri
        // field. Neither may post a notification.
        AppConfigKeys.ConfigInstance.save(AppConfigKeys.ConfigKeyType.CONFIG_USER_ID, "")
        push("uri" to "umeet://app/account", "title" to "Anna")
        assertTrue(notifications.isEmpty())

        signIn()
        push("title" to "Anna", "desc" to "no link")
        assertTrue(notifications.isEmpty())
    }

    @Test
    fun aNewTokenIsStoredAndSentToTheServer() {
        // No sign-in is needed for a token: it is saved under the fcmToken key and reported under
        // the device id.
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onNewToken("fcm-token-7")
        assertEquals("fcm-token-7", SpUtils.getInstances().getString(AppConfigKeys.SpKey.fcmToken, ""))
        assertTrue(serverHolds { it.pushTokens[DeviceId.deviceId] == "fcm-token-7" })
    }

    @Test
    fun aPushImageIsFetchedForItsNotificationAMissingOneStillShowsItAndTheTapOpensTheRoomItNames() {
        signIn()
        // An 8×8 red PNG encoded in memory and stored as party.png, so the first push's image
        // resolves; gone.png is never stored.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        synchronized(StandInServer.state) { StandInServer.state.files["party.png"] = StoredFile("party.png", "image/png", png) }
        val images = "http://127.0.0.1:${host.port}/buggyjs/files/"
        val link = "umeet://app/partyDetail?roomId=101"
        // The two pushes carry notify ids 7 and 8, so both notifications coexist and each can be
        // fetched by its id.
        push("uri" to link, "title" to "Party", "image" to images + "party.png", AppConfigKeys.notifyIdKey to "7")
        push("uri" to link, "title" to "Party", "image" to images + "gone.png", AppConfigKeys.notifyIdKey to "8")
        // Polled rather than asserted at once, because the images are fetched before the
        // notifications are posted.
        assertTrue(serverHolds { notifications.size == 2 })
        val manager = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))
        // the fetched image goes in the large layout; without it the plain one shows
        assertEquals(R.layout.custom_notification, manager.getNotification(7).bigContentView.layoutId)
        assertEquals(R.layout.custom_notification_new, manager.getNotification(8).bigContentView.layoutId)

        // the tap opens Home, which opens the party room the link names
        host.start(shadowOf(manager.getNotification(7).contentIntent).savedIntent)
        // The screen that run returns after 2 s must be the room that Home opened from the link's
        // roomId.
        val room = host.run(seconds = 2)
        assertTrue(room is LiveRoomActivity)
        assertEquals(101, room.intent.getIntExtra(LiveRoomRouter.KEY_ROOM_ID, 0))
    }

    @Test
    fun aPartyLinkTappedWhileHomeIsOpenOpensOneRoom() {
        signIn()
        // Home is already open before the push arrives, so the tap has to reuse it.
        host.start(android.content.Intent(RuntimeEnvironment.getApplication(), HomeActivity::class.java))
        host.run(seconds = 1)
        push("uri" to "umeet://app/partyDetail?roomId=101", "title" to "Party")
        host.start(shadowOf(notifications.single().contentIntent).savedIntent)
        host.run(seconds = 2)
        // Destroyed screens are filtered out, so the counts cover only screens still alive:
        // exactly one Home and one room, with the room on top.
        val open = host.shown.map { it.get() }.filter { !it.isDestroyed }
        assertEquals(1, open.count { it is HomeActivity })
        assertEquals(1, open.count { it is LiveRoomActivity })
        assertTrue(host.current is LiveRoomActivity)
    }
}
