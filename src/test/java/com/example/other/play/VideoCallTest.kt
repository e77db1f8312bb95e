package com.example.other.play

import android.Manifest
import android.content.Intent
import android.widget.TextView
import com.example.config.DeviceId
import com.example.config.model.Girl
import com.example.other.R
import com.umeet.social.live.chat.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.CallArea
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class VideoCallTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    private fun anna() = Girl("g1002", "Anna").apply {
        udid = "u-g1002"
        age = 22
        locale = "BR"
        gender = "female"
    }

    /** The intent the incoming-call popup builds when the user accepts (CallNotifier). */
    private fun acceptIntent(girl: Girl) = Intent(RuntimeEnvironment.getApplication(), PlayVideoNewActivity::class.java).apply {
        putExtra(PlayVideoNewActivity.ARG_EXTRA_DATA, girl)
        putExtra(PlayVideoNewActivity.ARG_EXTRA_INFO, -1)
        putExtra(PlayVideoNewActivity.AUTHOR_EXTRA, "videoCallGirl")
        putExtra(PlayVideoNewActivity.AUTHOR_TYPE, "mock")
        putExtra(PlayVideoNewActivity.AUTHOR_GENDER, "female")
        putExtra(PlayVideoNewActivity.AUTHOR_ID_STR, girl.authorId)
        putExtra(PlayVideoNewActivity.PAGE_URL, "pop_up")
        putExtra(PlayVideoNewActivity.AUTHOR_UDID, girl.udid)
        putExtra("tanchuang", true)
    }

    private fun grantCallPermissions() =
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)

    private fun callsOfThisDevice() = CallArea.stateOf(StandInServer.state).calls.values.filter { it.device == DeviceId.deviceId }

    @Test
    fun acceptedCallShowsHerAndGetsAPaidLiveCallFromTheServer() {
        grantCallPermissions()
        val call = host.start(acceptIntent(anna()))
        // the connecting screen with her name while the server is asked
        assertEquals("Anna", call.findViewById<TextView>(R.id.name).text.toString())
        assertTrue(host.waitUntil { callsOfThisDevice().isNotEmpty() })
        val record = callsOfThisDevice().single()
        assertEquals("g1002", record.girlId)
        assertEquals("payZego", record.type)
        assertEquals(60, record.coinsPerMin)
    }

    @Test
    fun callWithTooFewCoinsIsRefusedWithoutARoom() {
        grantCallPermissions()
        CallArea.setCoins(StandInServer.state, DeviceId.deviceId, 10)
        val call = host.start(acceptIntent(anna()).apply { removeExtra("tanchuang") })
        assertTrue(host.waitUntil { StandInServer.seenRequests().any { it.path.endsWith("call/girl") } })
        host.run(seconds = 2)
        // no room was handed out; the recharge offer shows instead
        assertTrue(callsOfThisDevice().isEmpty())
        val offer = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        assertTrue(offer != null && offer.isShowing)
        assertFalse(call.isFinishing)
    }

    @Test
    fun deniedCameraPermissionClosesTheCallScreen() {
        val call = host.start(acceptIntent(anna()))
        host.answerPermissions(grant = false)
        assertTrue(call.isFinishing)
        assertTrue(callsOfThisDevice().isEmpty())
    }

    @Test
    fun incomingCallPopupOpensTheCallScreenWhenAccepted() {
        host.launch()
        host.run(seconds = 1)
        // the server's offer of a call reaches the call service, whose handler the notifier set at start
        io.github.prototypez.service.a.b.d(anna().apply { avatarList = arrayListOf(Girl.AvatarBean("http://127.0.0.1/img/g1002.png")) })
        assertTrue(host.waitUntil { com.example.other.CallNotifier.videoCallDialog?.isShowing == true })
        val popup = com.example.other.CallNotifier.videoCallDialog!!
        assertEquals("Anna", popup.findViewById<TextView>(R.id.name).text.toString())
        popup.findViewById<android.view.View>(R.id.video_call).performClick()
        host.run(seconds = 1)
        val call = host.current
        assertTrue(call is PlayVideoNewActivity)
        assertTrue(call.intent.getBooleanExtra("tanchuang", false))
        assertEquals("g1002", call.intent.getStringExtra(PlayVideoNewActivity.AUTHOR_ID_STR))
    }
}
