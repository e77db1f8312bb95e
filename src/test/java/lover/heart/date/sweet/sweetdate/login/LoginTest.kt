/*
 * Drives the login screen's navigation graph and its dialogs: phone login, the sign-up profile
 * step with its avatar upload, and the skip and restart dialogs. Phone login covers both the local
 * checks and the server's answers. shownStep finds the fragment currently shown inside the
 * NavHostFragment, so views are looked up in that step, not in the activity. logIn fills both
 * fields, clears the toast record, clicks, and returns the newest toast or null. Results are read
 * back from shared preferences and from the profiles and uploads the server stored.
 */
package lover.heart.date.sweet.sweetdate.login

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.example.config.DeviceId
import com.example.config.SpUtils
import com.example.config.config.AppConfigKeys
import com.umeet.social.live.chat.host.AppHost
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.landing.LandingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val host = AppHost()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = host.stop()

    /**
     * The cast is needed because the login nav host is reached through supportFragmentManager.
     */
    private fun startLogin(): FragmentActivity = host.start(Intent(app, LoginActivity::class.java)) as FragmentActivity

    /** The fragment the login graph shows now. */
    private fun shownStep(activity: FragmentActivity): Fragment {
        val navHost = activity.supportFragmentManager.findFragmentById(R.id.login_nav_host) as NavHostFragment
        // primaryNavigationFragment is the destination currently on screen; the !! fails the test
        // if none is set.
        return navHost.childFragmentManager.primaryNavigationFragment!!
    }

    /** A small PNG as the user's photo. */
    private fun pickedPhoto(): File {
        // Written to the cache directory so its file Uri can be handed back as the picker's
        // result.
        val photo = File(app.cacheDir, "me.png")
        photo.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return photo
    }

    private fun click(view: View) {
        view.performClick()
        // A zero-second run after each click lets the tests read the click's effects straight
        // away.
        host.run(seconds = 0)
    }

    private fun logIn(activity: FragmentActivity, phone: String, password: String): String? {
        val root = shownStep(activity).requireView()
        root.findViewById<EditText>(R.id.et_account).setText(phone)
        root.findViewById<EditText>(R.id.et_password).setText(password)
        // Clearing the toasts first ensures the returned text belongs to this attempt and not to
        // an earlier one in the same test.
        ShadowToast.reset()
        Thread.sleep(1000) // past the button's click debounce
        click(root.findViewById(R.id.login))
        // Waits up to 3 s for either a toast or the screen closing. If it closes without a toast,
        // the result is null.
        host.waitUntil(3) { ShadowToast.getTextOfLatestToast() != null || activity.isFinishing }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun loginWithThisDevicesAccountStoresItAndOffersItNextTime() {
        val activity = startLogin()
        val account = shownStep(activity).requireView().findViewById<AutoCompleteTextView>(R.id.et_account)
        // the field keeps its "+"
        assertEquals("+", account.text.toString())
        account.setText("5511999990001")
        assertEquals("+5511999990001", account.text.toString())

        assertEquals("Login successful", logIn(activity, "+5511999990001", "secret1"))
        assertTrue(activity.isFinishing)
        // A successful login stores the number under the phone key and the device id as the user
        // id.
        assertEquals("+5511999990001", SpUtils.getInstances().getString(AppConfigKeys.ApiConfig.getPhoneKey()))
        assertEquals(DeviceId.deviceId, SpUtils.getInstances().getString(AppConfigKeys.ConfigKeyType.CONFIG_USER_ID))

        val next = startLogin()
        val suggestions = shownStep(next).requireView().findViewById<AutoCompleteTextView>(R.id.et_account).adapter
        // The next login screen offers the stored number as its first suggestion.
        assertEquals("+5511999990001", suggestions.getItem(0))
    }

    @Test
    fun accountBoundToAnotherDeviceClearsTheLoginAndShowsTheTip() {
        // A login state is stored first, so the test can then see it cleared to an empty string.
        SpUtils.getInstances().putString2(AppConfigKeys.ApiConfig.getLoginStateKey(), "logged-in")
        val activity = startLogin()
        logIn(activity, "+5511999990002", "secret2")
        assertTrue(host.waitUntil { activity.supportFragmentManager.findFragmentByTag("TipDialog") != null })
        assertFalse(activity.isFinishing)
        assertEquals("", SpUtils.getInstances().getString(AppConfigKeys.ApiConfig.getLoginStateKey()))
        // The user id becomes the device the account is bound to, and the screen stays open behind
        // the TipDialog.
        assertEquals("bound-device-0002", SpUtils.getInstances().getString(AppConfigKeys.ConfigKeyType.CONFIG_USER_ID))
    }

    @Test
    fun loginChecksRefuseBadInputWithTheirMessages() {
        val activity = startLogin()
        // Each of the four cases breaks one local rule and gets its own message. The fourth number
        // has enough digits but a prefix the format check refuses.
        assertEquals("Please fill in the phone and password", logIn(activity, "+5511999990001", ""))
        assertEquals("Phone number needs at least nine digits", logIn(activity, "+5511999", "secret1"))
        assertEquals("Password needs at least six digits", logIn(activity, "+5511999990001", "abc"))
        assertEquals("The phone number format is incorrect, please check and enter", logIn(activity, "+999123456789", "secret1"))
        // none of them reached the server; a wrong password is the server's answer
        assertTrue(StandInServer.seenRequests().none { it.path.endsWith("/login") })
        // This password passes every local check, so the refusal can only come from the server,
        // and the screen stays open.
        assertEquals("Wrong password", logIn(activity, "+5511999990001", "secret9"))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun signUpStepPicksSexAndAvatarAndSavesTheProfileOnTheServer() {
        val activity = startLogin()
        click(activity.findViewById(R.id.sign_up))
        val info = shownStep(activity)
        assertTrue(info is LoginInfoFragment)
        val root = info.requireView()
        root.findViewById<EditText>(R.id.et_nickname).setText("Lena")

        click(root.findViewById(R.id.sex))
        // Position 1 is the second entry of the sex list. It shows as Female on screen, is stored
        // as "female" on the server, and is saved as "Female" locally.
        ShadowAlertDialog.getLatestAlertDialog().listView.let { it.performItemClick(it, 1, 1) }
        host.run(seconds = 0)
        assertEquals("Female", root.findViewById<TextView>(R.id.sex).text.toString())

        // avatar: storage permission, the system picker, compress, upload
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(root.findViewById(R.id.iv_add))
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val photo = pickedPhoto()
        // The picked photo comes back as a file Uri. The upload is given up to 10 s, and the add
        // icon hides once the avatar is set.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        assertTrue(host.waitUntil(10) { StandInServer.seenRequests().any { it.path == "/buggyjs/upload" } })
        assertTrue(host.waitUntil { root.findViewById<View>(R.id.iv_add).visibility == View.GONE })

        click(root.findViewById(R.id.confirm))
        assertTrue(host.waitUntil { activity.isFinishing })
        val profile = StandInServer.profileOf(DeviceId.deviceId)!!
        assertEquals("Lena", profile.nickname)
        assertEquals("female", profile.gender)
        // The last path segment of the avatar names the uploaded file, which ties the profile to
        // the upload made earlier.
        assertNotNull(StandInServer.uploadedFile(profile.avatar!!.substringAfterLast('/')))
        assertEquals("Female", SpUtils.getInstances().getString(AppConfigKeys.sexKey()))
    }

    @Test
    fun skipDialogGoesToTheProfileStepOrLeaves() {
        val activity = startLogin()
        // The dialog is shown directly rather than reached through the UI, and is then found again
        // by its tag.
        LoginSkipDialog.create().showDialog(activity.supportFragmentManager)
        host.run(seconds = 0)
        val skip = activity.supportFragmentManager.findFragmentByTag("LoginSkipDialog") as LoginSkipDialog
        click(skip.requireView().findViewById(R.id.tv_submit))
        assertTrue(shownStep(activity) is LoginInfoFragment)
        // The dialog may still be in the middle of being removed, so either removing or already
        // detached passes.
        assertTrue(skip.isRemoving || !skip.isAdded)

        // A second login screen tests the cancel path, which closes the activity instead of moving
        // to the profile step.
        val again = startLogin()
        LoginSkipDialog.create().showDialog(again.supportFragmentManager)
        host.run(seconds = 0)
        val cancel = again.supportFragmentManager.findFragmentByTag("LoginSkipDialog") as LoginSkipDialog
        click(cancel.requireView().findViewById(R.id.tv_cancel))
        assertTrue(again.isFinishing)
    }

    @Test
    fun restartDialogRestartsTheAppFromTheLauncher() {
        val activity = startLogin()
        RestartDialog().showDialog(activity.supportFragmentManager)
        host.run(seconds = 0)
        val dialog = activity.supportFragmentManager.findFragmentByTag("RestartDialog") as RestartDialog
        click(dialog.requireView().findViewById(R.id.btn_confirm))
        host.run(seconds = 1)
        // One second after confirming, the login screen is finishing and a LandingActivity has
        // been shown, so the app restarted from its entry screen.
        assertTrue(activity.isFinishing)
        assertTrue(host.shown.any { it.get() is LandingActivity })
    }
}
