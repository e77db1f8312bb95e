package lover.heart.date.sweet.sweetdate.spin

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.example.config.CommonConfig
import com.example.config.SpUtils
import com.example.config.coin.AddActivity
import com.example.config.coin.PayTestSupport
import com.example.config.coin.PayTestSupport.text
import com.example.config.config.AppConfigKeys
import com.example.config.model.Girl
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.umeet.social.live.chat.host.AppHost
import lover.heart.date.sweet.sweetdate.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.CallArea
import standin.server.MeetArea
import standin.server.PayArea
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class SpinTest {
    private val host = AppHost()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = host.stop()

    /** The home screen's "Spin" tab, after the app's start-up fetch (config, coins). */
    private fun openSpin(spinsDone: Int, coins: Int = -1): AppCompatActivity {
        // The local spin count decides free or paid: cnt10 - 1 leaves one free spin, and cnt10
        // leaves none.
        SpUtils.getInstances().putInt2(AppConfigKeys.spinCountKey, spinsDone, true)
        // The default of -1 leaves the server's balance as it is.
        if (coins >= 0) CallArea.setCoins(StandInServer.state, PayTestSupport.device, coins)
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        host.shown.add(screen)
        // The start-up fetch runs before the fragment is added, so config and coins are loaded
        // first.
        PayTestSupport.startUp(host)
        host.run(seconds = 1)
        // The count before the fragment exists; the wait below needs it to grow, which shows the
        // fragment asked the server.
        val spinsServed = MeetArea.meet(StandInServer.state).spins[PayTestSupport.device] ?: 0
        screen.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, SpinFragment.newInstance()).commitNow()
        assertTrue(host.waitUntil { (MeetArea.meet(StandInServer.state).spins[PayTestSupport.device] ?: 0) > spinsServed })
        host.run(seconds = 1)
        return screen.get()
    }

    private fun names(activity: AppCompatActivity) =
        listOf(R.id.player1_name, R.id.player2_name, R.id.player3_name).map { activity.text(it) }

    @Test
    fun aFreeSpinShowsThreeGirlsFromTheServerAndANameOpensHerPage() {
        val activity = openSpin(spinsDone = 0)
        val button = activity.findViewById<TextView>(R.id.spin_btn)
        assertEquals("Start Spin", button.text.toString())

        button.performClick()
        // Up to 15 seconds for the spin to finish and show the server's three girls.
        assertTrue(host.waitUntil(seconds = 15) { names(activity) == listOf("Bella", "Chloe", "Daisy") })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.user1_info).visibility)
        // A free spin leaves the balance at 100.
        assertEquals(100, PayArea.coinsOf(PayTestSupport.device))

        // user2_info is the second player, Chloe, whose page opens.
        activity.findViewById<View>(R.id.user2_info).performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(AuthorDetailActivity::class.java.name, started.component?.className)
        assertEquals("Chloe", (started.getSerializableExtra(AuthorFragment.ARG_DATA_KEY) as Girl).nickname)
    }

    @Test
    fun theLastFreeSpinEndsTheFreeOnesAndThenASpinCostsCoins() {
        val free = openSpin(spinsDone = CommonConfig.instance.getCnt10() - 1)
        free.findViewById<TextView>(R.id.spin_btn).performClick()
        assertTrue(host.waitUntil(seconds = 15) { names(free)[0].isNotEmpty() })

        // Reads back the count the last free spin stored, so the new screen starts with no free
        // spins.
        val paid = openSpin(spinsDone = SpUtils.getInstances().getInt(AppConfigKeys.spinCountKey, 0))
        val button = paid.findViewById<TextView>(R.id.spin_btn)
        assertEquals("30 Coins / Times", button.text.toString())
        button.performClick()
        assertTrue(host.waitUntil { PayArea.coinsOf(PayTestSupport.device) == 70 })
    }

    @Test
    fun aSpinAfterTheLastFreeOneOnTheSameScreenCostsCoins() {
        val activity = openSpin(spinsDone = CommonConfig.instance.getCnt10() - 1)
        val button = activity.findViewById<TextView>(R.id.spin_btn)
        button.performClick()
        // The button is disabled while spinning; once enabled again, it already shows the paid
        // price.
        assertTrue(host.waitUntil(seconds = 15) { button.isEnabled })
        assertEquals("30 Coins / Times", button.text.toString())
        Thread.sleep(1000) // the button takes a second tap within a second as the same tap
        button.performClick()
        assertTrue(host.waitUntil { PayArea.coinsOf(PayTestSupport.device) == 70 })
    }

    @Test
    fun tooFewCoinsRefuseASpinAndOfferTheCoinStore() {
        // With no free spins and 20 coins, below the 30 a spin costs, the popup is read straight
        // after opening, without tapping the button.
        val activity = openSpin(spinsDone = CommonConfig.instance.getCnt10(), coins = 20)
        val popup = PayTestSupport.popup()!!
        popup.contentView.findViewById<View>(R.id.btn_chat).performClick()
        assertEquals(AddActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // The refusal takes no coins and shows no names.
        assertEquals(20, PayArea.coinsOf(PayTestSupport.device))
        assertEquals("", names(activity)[0])
    }
}
