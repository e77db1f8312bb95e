package com.example.config.dialog

import android.content.Intent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.example.config.CommonConfig
import com.example.config.DeviceId
import com.example.config.R
import com.umeet.social.live.chat.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import standin.server.FollowState
import standin.server.StandInServer

/** The phone number popup that a call screen opens when the server asks for the user's number. */
@RunWith(RobolectricTestRunner::class)
class WhatsappInputDialogTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    private fun boundPhone(): String? = synchronized(StandInServer.state) {
        StandInServer.state.areaState("follow") { FollowState() }.phones[DeviceId.deviceId]
    }

    @Test
    fun aWrongNumberIsRefusedAndARightOneIsBoundOnTheServer() {
        CommonConfig.instance.token = "US"
        val activity = host.start(Intent(RuntimeEnvironment.getApplication(), FragmentActivity::class.java)) as FragmentActivity
        val dialog = WhatsappInputDialog.newInstance("Leave your number", null)
        dialog.show(activity.supportFragmentManager, "PhoneNumberDialog")
        ShadowLooper.idleMainLooper()
        val view = dialog.requireView()
        val input = view.findViewById<AutoCompleteTextView>(R.id.et_whatsapp_account)
        val error = view.findViewById<TextView>(R.id.phone_error)
        val submit = view.findViewById<View>(R.id.tv_submit)
        // the user's country prefix is filled in; typed digits get the "+"
        assertEquals("+1", input.text.toString())
        assertEquals("Leave your number", view.findViewById<TextView>(R.id.tv_content).text.toString())

        input.setText("+1555")
        submit.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, error.visibility)

        // long enough, but no country has the prefix +999
        input.setText("+9991234567")
        Thread.sleep(DEBOUNCE_MS)
        submit.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("The phone number format is incorrect, please check and enter", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isAdded)

        input.setText("+15551234567")
        Thread.sleep(DEBOUNCE_MS)
        submit.performClick()
        assertTrue(host.waitUntil { boundPhone() != null })
        assertEquals("+15551234567", boundPhone())
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, error.visibility)
        assertFalse(dialog.isAdded)
        // the bound number is offered in the dropdown the next time
        assertTrue(host.waitUntil { "+15551234567" in CommonConfig.instance.getHistoryIds() })
    }

    private companion object {
        /** The buttons take one click a second (SingleClickUtils, on the wall clock). */
        const val DEBOUNCE_MS = 1100L
    }
}
