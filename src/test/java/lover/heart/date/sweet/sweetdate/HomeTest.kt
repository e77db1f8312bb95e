package lover.heart.date.sweet.sweetdate

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import lover.heart.date.sweet.sweetdate.meet.RecommendTabFragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.brasabex.video.live.MatchTabFragment
import com.example.config.DeviceId
import com.example.config.SpUtils
import com.example.config.config.AppConfigKeys
import com.example.config.signin.SignInDialog
import com.example.other.chat.TabPagerAdapter
import com.example.other.chat.tab.ChatTabFragment
import com.google.gson.JsonArray
import com.hwangjr.rxbus.RxBus
import com.umeet.social.live.chat.R
import com.umeet.social.live.chat.host.AppHost
import lover.heart.date.sweet.sweetdate.party.PartyActivity
import lover.heart.date.sweet.sweetdate.profile.ui.profile.ProfileFragment
import lover.heart.date.sweet.sweetdate.spin.SpinFragment
import lover.heart.date.sweet.sweetdate.view.widget.tab.LoveBottomTab
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.StandInServer
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val host = AppHost()

    @Before
    fun setUp() {
        // a later run: the landing goes straight on to Home
        SpUtils.getInstances().putBoolean2(AppConfigKeys.ConfigInstance.guideShownKey(), true, true)
    }

    @After
    fun tearDown() {
        // the settings store can outlive a test in this JVM: leave the next one a first run
        SpUtils.getInstances().putBoolean2(AppConfigKeys.ConfigInstance.guideShownKey(), false, true)
        host.stop()
    }

    private fun launchHome(): HomeActivity {
        host.launch()
        assertTrue(host.waitUntil(10) { host.run(seconds = 1) is HomeActivity })
        return host.current as HomeActivity
    }

    private val Activity.bar: LoveBottomTab get() = findViewById(R.id.love_bar)
    private val Activity.pager: ViewPager get() = findViewById(R.id.viewpager)

    private fun ViewGroup.findViewsWithText(text: String): Boolean =
        ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()

    private fun Activity.signInShown() =
        (this as FragmentActivity).supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .any { it is SignInDialog }

    @Test
    fun homeFromTheLauncherShowsTheServersTabsAndSwitchesBetweenThem() {
        synchronized(StandInServer.state) {
            StandInServer.state.config.add("indexTabList", JsonArray().apply { listOf("match", "Spin", "Message", "Profile").forEach { add(it) } })
        }
        val home = launchHome()
        // the app start was reported with the guest's profile
        assertTrue(host.waitUntil { (StandInServer.profileOf(DeviceId.deviceId)?.launches ?: 0) > 0 })

        val titles = (0 until home.bar.childCount).map { home.bar.getChildAt(it).findViewById<TextView>(R.id.home_title).text.toString() }
        assertEquals(listOf("call", "Spin", "Message", "Profile"), titles)
        val adapter = home.pager.adapter as TabPagerAdapter
        assertEquals(4, adapter.count)
        assertTrue(adapter.getItem(0) is MatchTabFragment)
        assertTrue(adapter.getItem(1) is SpinFragment)
        assertTrue(adapter.getItem(2) is ChatTabFragment)
        assertTrue(adapter.getItem(3) is ProfileFragment)

        home.bar.getChildAt(2).findViewById<android.view.View>(R.id.click_area).performClick()
        host.run(seconds = 1)
        assertEquals(2, home.pager.currentItem)
        home.bar.getChildAt(3).findViewById<android.view.View>(R.id.click_area).performClick()
        host.run(seconds = 1)
        assertEquals(3, home.pager.currentItem)
        assertTrue(home.isAccountTab)
    }

    @Test
    fun theRoomStatusGivesTheMeetTabsAndTheTipBarTitle() {
        val home = launchHome()
        val all = { (home as FragmentActivity).supportFragmentManager.fragments.flatMap { f -> listOf(f) + f.childFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments } } }
        assertTrue(host.waitUntil { all().filterIsInstance<RecommendTabFragment>().any { it.tabTitles == listOf("Hot", "New", "Popular", "ILike") } })
        val bar = home.findViewById<ViewGroup>(R.id.tip_bar)
        assertTrue(host.waitUntil { bar.findViewsWithText("Join Party") })
    }

    @Test
    fun theCheckInPopupShowsOnlyWhileTheServerSaysTodaysCheckInIsOpen() {
        val first = launchHome()
        assertTrue(host.waitUntil { first.signInShown() })

        // checked in today: the next start shows no popup
        synchronized(StandInServer.state) {
            StandInServer.state.signDays.getOrPut(DeviceId.deviceId) { ArrayList() }.add(LocalDate.now())
        }
        val second = launchHome()
        assertTrue(second !== first)
        host.run(seconds = 2)
        assertFalse(second.signInShown())
    }

    @Test
    fun busPostsSwitchTabsAndOpenScreens() {
        val home = launchHome()
        RxBus.get().post("SHOW_MSG_LIST", "msg")
        host.run(seconds = 1)
        assertEquals(2, home.pager.currentItem)

        RxBus.get().post("OPEN_PARTY_ACTIVITY", "")
        host.run(seconds = 1)
        assertTrue(host.current is PartyActivity)
    }
}
