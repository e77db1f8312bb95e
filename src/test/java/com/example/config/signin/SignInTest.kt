package com.example.config.signin

import android.content.Intent
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.config.ApiService
import com.example.config.R
import com.example.config.coin.AddActivity
import com.example.config.coin.PayTestSupport
import com.umeet.social.live.chat.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import standin.server.PayArea
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class SignInTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    private fun signPosts() = StandInServer.seenRequests().count { it.method == "POST" && it.path.endsWith("/sign") }

    @Test
    fun checkInOnceADayThenTheTip() {
        val store = host.start(Intent(RuntimeEnvironment.getApplication(), AddActivity::class.java)) as FragmentActivity
        PayTestSupport.startUp(host)
        host.run(seconds = 1)
        val free = store.findViewById<RecyclerView>(R.id.free_list)
        free.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        host.run(seconds = 1)
        val dialog = store.supportFragmentManager.findFragmentByTag("SignInDialog") as SignInDialog
        val days = dialog.requireView().findViewById<RecyclerView>(R.id.rv_dialog_sign_in)
        assertTrue(host.waitUntil { days.adapter!!.itemCount == 7 })

        val receive = dialog.requireView().findViewById<Button>(R.id.btn_dialog_sign_in_receive)
        receive.performClick()
        assertTrue(host.waitUntil { receive.text.startsWith("Next time : ") })
        assertEquals("Sign Success!", ShadowToast.getTextOfLatestToast())
        assertEquals(110, PayArea.coinsOf(PayTestSupport.device))

        // a second try the same day shows the tip and asks the server nothing
        host.run(seconds = 2)
        receive.performClick()
        host.run(seconds = 1)
        assertTrue(store.supportFragmentManager.findFragmentByTag("SignInTipDialog") is SignInTipDialog)
        assertEquals(1, signPosts())
        assertEquals(110, PayArea.coinsOf(PayTestSupport.device))
    }

    @Test
    fun theServerRefusesASecondCheckInTheSameDay() {
        host.start(Intent(RuntimeEnvironment.getApplication(), AddActivity::class.java))
        assertEquals(0, ApiService.getApi().doSign(mutableMapOf()).blockingFirst().code)
        val second = ApiService.getApi().doSign(mutableMapOf()).blockingFirst()
        assertEquals(1, second.code)
        assertEquals(110, PayArea.coinsOf(PayTestSupport.device))
    }
}
