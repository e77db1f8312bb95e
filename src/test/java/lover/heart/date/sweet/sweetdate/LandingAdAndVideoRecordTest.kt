/*
 * Checks two timed screens by starting each through the AppHost and stepping it in seconds. With
 * no cached ad, the landing ad screen closes on its own. The video recorder stops at its duration
 * limit and returns the saved file in its result. Each test then reads views and the activity's
 * Robolectric shadow, and tearDown stops the host after every test.
 */
package lover.heart.date.sweet.sweetdate

import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import com.umeet.social.live.chat.host.AppHost
import lover.heart.date.sweet.sweetdate.guide.VideoRecordActivity
import lover.heart.date.sweet.sweetdate.landing.LandingAdActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LandingAdAndVideoRecordTest {
    private val host = AppHost()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = host.stop()

    @Test
    fun landingAdScreenWithoutACachedAdClosesAfterItsFallbackTimer() {
        val screen = host.start(Intent(app, LandingAdActivity::class.java))
        // The two steps bound the fallback timer: the screen is still open at 4 s and finishing by
        // 6 s, so a delay outside that window fails one of the assertions.
        host.run(seconds = 4)
        assertFalse(screen.isFinishing)
        host.run(seconds = 2)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun recordingStopsAtTheLimitAndReturnsTheFileUri() {
        // The limit is 3 s, so the duration row is visible 1 s after the click, and the further 3
        // s (4 in all) run past the limit.
        val screen = host.start(Intent(app, VideoRecordActivity::class.java).putExtra(MediaStore.EXTRA_DURATION_LIMIT, 3))
        screen.findViewById<ImageView>(R.id.control_iv).performClick()
        host.run(seconds = 1)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.duration_ll).visibility)
        host.run(seconds = 3)
        // the limit stopped the recording and offers to keep it
        val ok = screen.findViewById<ImageView>(R.id.ok_iv)
        assertEquals(View.VISIBLE, ok.visibility)
        ok.performClick()
        assertTrue(screen.isFinishing)
        // Both the result code and the result Uri come from the shadow, because a finishing
        // activity's result is not delivered anywhere else in this test.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val saved = shadowOf(screen).resultIntent.data!!
        assertTrue(saved.toString().endsWith("_transcode.mp4"))
        // saved under the app's own folder, not a "null…" folder in the working directory
        assertTrue(saved.path!!.startsWith(app.getExternalFilesDir(null)!!.absolutePath + "/video/"))
    }
}
