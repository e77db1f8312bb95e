/*
 * Drives the onboarding guide's screens through AppHost. Each test starts one guide screen
 * directly and taps views by id. It then checks which activity is on top, what the app stored in
 * SpUtils or CommonConfig, and what reached StandInServer. System screens such as the photo picker
 * are never shown; their intents are read from the host's systemIntents list, and their results
 * are handed back to the screen by hand.
 */
package lover.heart.date.sweet.sweetdate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.example.config.CommonConfig
import com.example.config.DeviceId
import com.example.config.SpUtils
import com.example.config.config.AppConfigKeys
import com.umeet.social.live.chat.host.AppHost
import lover.heart.date.sweet.sweetdate.guide.GuideFiveActivity
import lover.heart.date.sweet.sweetdate.guide.GuideFourthActivity
import lover.heart.date.sweet.sweetdate.guide.GuideSecondActivity
import lover.heart.date.sweet.sweetdate.guide.GuideSevenActivity
import lover.heart.date.sweet.sweetdate.guide.GuideSixActivity
import lover.heart.date.sweet.sweetdate.guide.GuideStartActivity
import lover.heart.date.sweet.sweetdate.guide.GuideThirdActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GuideTest {
    /**
     * Building the host starts the server and points the app's base URL at it; tearDown stops
     * both.
     */
    private val host = AppHost()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = host.stop()

    private fun click(id: Int) {
        host.current.findViewById<View>(id).performClick()
        // Seconds 0 still gives one 100 ms looper step, because run takes at least one. Activities
        // the tap asked for are therefore on top before the next check.
        host.run(seconds = 0)
    }

    @Test
    fun nameAndGenderStepsEndWithTheProfileOnTheServer() {
        host.start(Intent(app, GuideStartActivity::class.java))
        click(R.id.start_guide)
        assertTrue(host.current is GuideSixActivity)
        host.current.findViewById<EditText>(R.id.user_name).setText("Anna")
        click(R.id.tv_continue)
        assertEquals("Anna", CommonConfig.instance.guestName)

        assertTrue(host.current is GuideSevenActivity)
        click(R.id.female_fl)
        click(R.id.tv_continue)
        assertTrue(host.current is HomeActivity)
        // the guide's screens are closed behind Home
        assertTrue(host.shown.filter { it.get() !is HomeActivity }.all { it.get().isFinishing })

        // The profile reaches the server through background work after Home is up, so the test
        // polls for a recorded gender for up to waitUntil's default of five seconds.
        assertTrue(host.waitUntil { StandInServer.profileOf(DeviceId.deviceId)?.gender != null })
        val profile = StandInServer.profileOf(DeviceId.deviceId)!!
        assertEquals("Anna", profile.nickname)
        assertEquals("female", profile.gender)
        // The local value is stored capitalised, while the server received the lower-case form.
        assertEquals("Female", SpUtils.getInstances().getString(AppConfigKeys.ApiConfig.GENDER_KEY))
    }

    @Test
    fun aPickedPhotoIsCopiedUnderTheAppsFolder() {
        // The screen is kept because the picker's result has to be delivered to this activity
        // itself.
        val screen = host.start(Intent(app, GuideSixActivity::class.java))
        click(R.id.user_icon_layout)
        // Granting lets the screen go on to ask for a picker, whose intent lands in systemIntents
        // rather than on screen.
        host.answerPermissions(grant = true)
        val pick = host.systemIntents.last { it.action == Intent.ACTION_GET_CONTENT }
        val photo = File.createTempFile("picked", ".jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // Answers the picker as the system would, with a file URI for a 64-byte temporary file
        // holding the bytes 0 to 63.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val copies = File(app.getExternalFilesDir(null), "IMAGESRC")
        // Copies are matched by their bytes, so any file name the app chooses under IMAGESRC
        // passes.
        assertTrue(host.waitUntil { copies.listFiles().orEmpty().any { it.readBytes().contentEquals(photo.readBytes()) } })
    }

    @Test
    fun aDeniedStoragePermissionShowsItsToastAndOpensNoPicker() {
        host.start(Intent(app, GuideSixActivity::class.java))
        click(R.id.user_icon_layout)
        host.answerPermissions(grant = false)
        assertEquals("We need Storage permission", ShadowToast.getTextOfLatestToast())
        // Both picker actions are checked, so the test holds whichever one the screen would use.
        assertTrue(host.systemIntents.none { it.action == Intent.ACTION_GET_CONTENT || it.action == Intent.ACTION_PICK })
        assertTrue(host.current is GuideSixActivity)
    }

    @Test
    fun optionStepsStoreTheCheckedAnswers() {
        host.start(Intent(app, GuideSecondActivity::class.java))
        // continue waits for a choice
        assertFalse(host.current.findViewById<View>(R.id.tv_continue).isEnabled)
        // With this option chosen, continue stores "Short-term relationship" under
        // RELATIONSHIP_KEY.
        click(R.id.checkImageView2)
        click(R.id.tv_continue)
        assertEquals("Short-term relationship", SpUtils.getInstances().getString(AppConfigKeys.ApiConfig.RELATIONSHIP_KEY))

        assertTrue(host.current is GuideThirdActivity)
        // The third and fifth screens go on without a choice. The order is Second, Third, Five,
        // Fourth, then Home, which is not the order the names suggest.
        click(R.id.tv_continue)
        assertTrue(host.current is GuideFiveActivity)
        click(R.id.tv_continue)
        assertTrue(host.current is GuideFourthActivity)
        click(R.id.checkImageView2)
        click(R.id.checkImageView1)
        click(R.id.tv_continue)
        // Two options were tapped in turn, and a single answer string ends up under TRY_KEY.
        assertEquals("Want to try new things", SpUtils.getInstances().getString(AppConfigKeys.ApiConfig.TRY_KEY))
        assertTrue(host.current is HomeActivity)
    }
}
