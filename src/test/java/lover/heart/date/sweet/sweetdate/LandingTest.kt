/*
 * Launches the app from its entry point and checks where the splash leads. On a first run, the
 * config arrives while the splash is still up, then the guide opens and its shown flag is saved.
 * On a later run started from a push, the opening is reported to the server and Home opens with
 * the launch extras. The second test must write the guide flag before launching, since that flag
 * decides the route.
 */
package lover.heart.date.sweet.sweetdate

import android.net.Uri
import com.example.config.CommonConfig
import com.example.config.SpUtils
import com.example.config.config.AppConfigKeys
import com.umeet.social.live.chat.host.AppHost
import lover.heart.date.sweet.sweetdate.guide.GuideStartActivity
import lover.heart.date.sweet.sweetdate.landing.LandingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class LandingTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    @Test
    fun firstRunFetchesTheConfigAndOpensTheGuideAfterTheSplash() {
        val landing = host.launch()
        assertTrue(landing is LandingActivity)
        // The splash lasts 5 s, so 3 s plus 3 s straddles its end: the first check still sees the
        // splash, and the second sees the screen that follows it.
        host.run(seconds = 3)
        // still on the splash, which lasts 5 s; the config came from the server meanwhile
        assertTrue(host.current is LandingActivity)
        assertTrue(CommonConfig.instance.isReady())
        assertEquals("http://127.0.0.1/terms.html", CommonConfig.instance.getTermsUrl())

        host.run(seconds = 3)
        assertTrue(host.current is GuideStartActivity)
        assertTrue(landing.isFinishing)
        // The guide-shown flag is what the second test sets by hand to skip the guide.
        assertTrue(SpUtils.getInstances().getBoolean(AppConfigKeys.ConfigInstance.guideShownKey()))
    }

    @Test
    fun laterRunFromAPushOpensHomeWithTheLaunchExtras() {
        // The flag is written before launch, which routes this run to Home; the final assertion
        // checks that no guide screen appeared at any point.
        SpUtils.getInstances().putBoolean2(AppConfigKeys.ConfigInstance.guideShownKey(), true, true)
        host.launch { putExtra("authorId", "g7"); data = Uri.parse("umeet://open?uniqueId=p1") }
        // a launch from a push tells the server that the push was opened
        assertTrue(host.waitUntil {
            // A request only counts if it is the push-result call and carries the uniqueId taken
            // from the launch data.
            StandInServer.seenRequests().any { it.path.endsWith("push/result") && it.form["uniqueId"] == "p1" }
        })
        assertEquals("PUSH", CommonConfig.getLaunchSource())
        host.run(seconds = 6)
        val home = host.current
        assertTrue(home is HomeActivity)
        assertEquals("g7", home.intent.getStringExtra("authorId"))
        assertFalse(host.shown.any { it.get() is GuideStartActivity })
    }
}
