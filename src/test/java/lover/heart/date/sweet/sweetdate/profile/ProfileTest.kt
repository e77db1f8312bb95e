package lover.heart.date.sweet.sweetdate.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.config.ApiService
import com.example.config.DeviceId
import com.example.config.SpUtils
import com.example.config.coin.AddActivity
import com.example.config.config.AppConfigKeys
import com.umeet.social.live.chat.R
import com.umeet.social.live.chat.host.AppHost
import com.chad.library.adapter.base.BaseQuickAdapter
import lover.heart.date.sweet.sweetdate.HomeActivity
import lover.heart.date.sweet.sweetdate.profile.entity.ProfileItemBean
import lover.heart.date.sweet.sweetdate.login.LoginActivity
import lover.heart.date.sweet.sweetdate.view.widget.tab.LoveBottomTab
import lover.heart.date.sweet.sweetdate.profile.ui.profile.ProfileFragment
import lover.heart.date.sweet.sweetdate.profile.userinfo.PersonalInfoSheet
import com.example.other.relation.RelationListActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.PayArea
import standin.server.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    private val host = AppHost()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Undoes the guide flag that openProfileTab sets.
        SpUtils.getInstances().putBoolean2(AppConfigKeys.ConfigInstance.guideShownKey(), false, true)
        host.stop()
    }

    /** Home from the launcher on a later run (the guide done), then its "Profile" tab tapped on the bottom bar. */
    private fun openProfileTab(): ProfileFragment {
        // With the guide marked as shown, the launch goes to home as on a later run.
        SpUtils.getInstances().putBoolean2(AppConfigKeys.ConfigInstance.guideShownKey(), true, true)
        host.launch()
        // Allows up to ten seconds; each check runs the host for a second and tests which screen
        // is in front.
        assertTrue(host.waitUntil(10) { host.run(seconds = 1) is HomeActivity })
        val home = host.current as FragmentActivity
        // Child 3 is the fourth tab, counted from 0; the tap goes to its click_area view.
        home.findViewById<LoveBottomTab>(R.id.love_bar).getChildAt(3).findViewById<View>(R.id.click_area).performClick()
        host.run(seconds = 1)
        // The profile tab is held by a fragment inside home, so each top-level fragment's children
        // are searched; single() fails on zero or several matches.
        return home.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.filterIsInstance<ProfileFragment>().single()
    }

    private fun text(tab: ProfileFragment, id: Int) = tab.requireView().findViewById<TextView>(id).text.toString()

    private fun clickRow(tab: ProfileFragment, title: String) {
        val list = tab.requireView().findViewById<RecyclerView>(R.id.profile_list)
        // indexOfFirst gives -1 when no row has the title, and the !! lookup below then fails.
        val position = (list.adapter as BaseQuickAdapter<*, *>).data.indexOfFirst { (it as ProfileItemBean).title == title }
        list.scrollToPosition(position)
        // Lets the host process the scroll so the row is bound before it is looked up.
        host.run(seconds = 0)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        host.run(seconds = 0)
    }

    private fun personalInfo(tab: ProfileFragment): PersonalInfoSheet {
        clickRow(tab, "Personal info")
        // The row opens the sheet in the tab's child fragment manager under this tag; the cast
        // fails if nothing is there.
        return tab.childFragmentManager.findFragmentByTag("PersonalInfoSheet") as PersonalInfoSheet
    }

    @Test
    fun profileTabShowsTheServersUserAndOpensTheCoinStore() {
        // blockingFirst waits for the server's reply, so the server already holds "Lily" before
        // the tab loads.
        ApiService.getApi().setProfile("http://127.0.0.1/img/me.png", "Lily", "female").blockingFirst()
        val tab = openProfileTab()
        assertTrue(host.waitUntil { text(tab, R.id.profile_name) == "Lily" })
        // The expected coin text follows whatever balance the server holds for this device.
        val coins = PayArea.coinsOf(DeviceId.deviceId)
        assertTrue(host.waitUntil { text(tab, R.id.profile_coins) == "$coins coins" })
        assertEquals("Not VIP", text(tab, R.id.profile_vip))

        clickRow(tab, "Coin store")
        host.run(seconds = 1)
        // Each row opens a new screen in front, and host.current reads it.
        assertTrue(host.current is AddActivity)
        clickRow(tab, "Likes")
        host.run(seconds = 1)
        assertTrue(host.current is RelationListActivity)
        // the shipped seed offers the login
        clickRow(tab, "Log in")
        host.run(seconds = 1)
        assertTrue(host.current is LoginActivity)
    }

    @Test
    fun personalInfoSheetUploadsTheAvatarAndSavesTheProfile() {
        val tab = openProfileTab()
        val sheet = personalInfo(tab)
        val root = sheet.requireView()
        assertEquals("Set your avatar now", root.findViewById<TextView>(R.id.title).text.toString())

        // Granting storage access lets the avatar tap go straight to the picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        root.findViewById<View>(R.id.avatar_layout).performClick()
        host.run(seconds = 0)
        // The picker is only recorded; receiveResult below feeds back a file uri as if the user
        // had picked it.
        val pick = shadowOf(tab.requireActivity()).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val photo = File(app.cacheDir, "sheet.png")
        // A blank 48x48 PNG is enough for an upload.
        photo.outputStream().use { Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(tab.requireActivity()).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // avatarUrl takes the server's upload path once the upload has returned.
        assertTrue(host.waitUntil(10) { sheet.avatarUrl.contains("/buggyjs/files/") })

        root.findViewById<EditText>(R.id.et_nickname).setText("Nina")
        root.findViewById<View>(R.id.save).performClick()
        // Saving removes the sheet.
        assertTrue(host.waitUntil { !sheet.isAdded })
        val profile = StandInServer.profileOf(DeviceId.deviceId)!!
        assertEquals("Nina", profile.nickname)
        assertEquals(sheet.avatarUrl, profile.avatar)
        // The last path segment of the avatar url names the stored upload, so a non-null result
        // shows the file reached the server.
        assertNotNull(StandInServer.uploadedFile(profile.avatar!!.substringAfterLast('/')))
        // The saved name is also kept locally.
        assertEquals("Nina", SpUtils.getInstances().getString(AppConfigKeys.ApiConfig.getLastNickname()))
        // the tab's header follows the server once the sheet has closed
        assertTrue(host.waitUntil { text(tab, R.id.profile_name) == "Nina" })
    }

    @Test
    fun personalInfoSheetClosesAlsoWhenTheServerRefuses() {
        val tab = openProfileTab()
        val sheet = personalInfo(tab)
        sheet.requireView().findViewById<EditText>(R.id.et_nickname).setText("")
        sheet.requireView().findViewById<View>(R.id.save).performClick()
        // The sheet must close even though the save is refused.
        assertTrue(host.waitUntil { !sheet.isAdded })
        // the server turned the empty name down (it may hold the guest name Home reported at start)
        assertNotEquals("", StandInServer.profileOf(DeviceId.deviceId)?.nickname)
    }

    @Test
    fun rateUsSendsFiveStarsToTheStore() {
        val tab = openProfileTab()
        clickRow(tab, "Rate us")
        // The rate row shows a popup window, read back through the shadow application.
        val popup = shadowOf(app).latestPopupWindow
        assertTrue(popup.isShowing)
        popup.contentView.findViewById<View>(R.id.rate_btn).performClick()
        host.run(seconds = 0)
        // host.systemIntents collects the intents sent to outside apps; the last one is the store
        // link.
        val store = host.systemIntents.last()
        assertEquals(Intent.ACTION_VIEW, store.action)
        // The store link points to this app's own package.
        assertEquals("market://details?id=${app.packageName}", store.dataString)
        assertTrue(SpUtils.getInstances().getBoolean(AppConfigKeys.SpKeys.getRateKey()))
        // The rate button also records the rating flag and dismisses the popup.
        assertTrue(!popup.isShowing)
    }
}
