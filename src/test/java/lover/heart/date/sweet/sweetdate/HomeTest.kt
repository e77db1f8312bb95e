/*
 * Starts the app from its launcher with the guide marked as seen, so the landing screen goes on to
 * Home. It then checks how Home follows StandInServer: the tab list, room status, check-in state,
 * coins, offer, unread count and notes sent through a second Zego engine. Tests change
 * StandInServer.state under its own lock before launching, so the app's first requests already see
 * the change. Most checks poll with waitUntil because answers arrive through background work while
 * the main looper is run. tearDown writes back the settings that setUp or a test changed, then
 * stops the host.
 */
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
import com.brasabex.video.live.live.LiveActivity
import com.example.config.config.ChatTypeKeys
import com.example.config.view.RechargeImageButton
import com.example.config.web.DefaultUrl
import com.example.config.web.WebActivity
import im.zego.zegoexpress.ZegoExpressEngine
import im.zego.zegoexpress.entity.ZegoUser
import lover.heart.date.sweet.sweetdate.guide.GirlEnterActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.CallArea
import standin.server.PayArea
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
        // Gender and the girl-guide flag are written back as well, because the female-user test
        // depends on both starting out unset.
        SpUtils.getInstances().putString2(AppConfigKeys.ApiConfig.GENDER_KEY, "", true)
        SpUtils.getInstances().putBoolean2(AppConfigKeys.ConfigInstance.isShowGirlGuide(), false, true)
        host.stop()
    }

    private fun launchHome(): HomeActivity {
        host.launch()
        // Each poll runs the looper for one second, so activities that the landing screen asks for
        // get started; the whole wait is capped at ten seconds.
        assertTrue(host.waitUntil(10) { host.run(seconds = 1) is HomeActivity })
        return host.current as HomeActivity
    }

    private val Activity.bar: LoveBottomTab get() = findViewById(R.id.love_bar)
    private val Activity.pager: ViewPager get() = findViewById(R.id.viewpager)

    /**
     * True when any descendant shows the text. The platform method fills the list and the result
     * is whether the list is non-empty.
     */
    private fun ViewGroup.findViewsWithText(text: String): Boolean =
        ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()

    private fun Activity.signInShown() =
        (this as FragmentActivity).supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .any { it is SignInDialog }

    @Test
    fun homeFromTheLauncherShowsTheServersTabsAndSwitchesBetweenThem() {
        synchronized(StandInServer.state) {
            // Changed under the state's lock before launch, so the app's first config request
            // returns the four tabs.
            StandInServer.state.config.add("indexTabList", JsonArray().apply { listOf("match", "Spin", "Message", "Profile").forEach { add(it) } })
        }
        val home = launchHome()
        // the app start was reported with the guest's profile
        assertTrue(host.waitUntil { (StandInServer.profileOf(DeviceId.deviceId)?.launches ?: 0) > 0 })

        val titles = (0 until home.bar.childCount).map { home.bar.getChildAt(it).findViewById<TextView>(R.id.home_title).text.toString() }
        // The server's first entry "match" is titled "call" on the bar, while the other entries
        // keep the server's names.
        assertEquals(listOf("call", "Spin", "Message", "Profile"), titles)
        val adapter = home.pager.adapter as TabPagerAdapter
        assertEquals(4, adapter.count)
        assertTrue(adapter.getItem(0) is MatchTabFragment)
        assertTrue(adapter.getItem(1) is SpinFragment)
        assertTrue(adapter.getItem(2) is ChatTabFragment)
        assertTrue(adapter.getItem(3) is ProfileFragment)

        // Taps the click area inside the third bar item. The pager moving to index 2 shows that
        // the bar drives the pager.
        home.bar.getChildAt(2).findViewById<android.view.View>(R.id.click_area).performClick()
        host.run(seconds = 1)
        assertEquals(2, home.pager.currentItem)
        home.bar.getChildAt(3).findViewById<android.view.View>(R.id.click_area).performClick()
        host.run(seconds = 1)
        assertEquals(3, home.pager.currentItem)
    }

    @Test
    fun theRoomStatusGivesTheMeetTabsAndTheTipBarTitle() {
        val home = launchHome()
        // Gathers fragments down to two levels of child managers, so the meet page is found even
        // when it is nested inside another fragment.
        val all = { (home as FragmentActivity).supportFragmentManager.fragments.flatMap { f -> listOf(f) + f.childFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments } } }
        // Home asks for the room status each time it comes back; the bus tells only the meet page
        // that is there by then, so the user comes back to Home once the pager has made it
        assertTrue(host.waitUntil { all().any { it is RecommendTabFragment } })
        // Pausing and resuming Home's own controller runs its lifecycle callbacks again without
        // starting any other activity.
        host.shown.single { it.get() === home }.pause().resume()
        // The titles Hot, New, Popular and ILike come from the room status the server returns.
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
            // A check-in recorded for today on this device makes the server report today's
            // check-in as done.
            StandInServer.state.signDays.getOrPut(DeviceId.deviceId) { ArrayList() }.add(LocalDate.now())
        }
        // Finishing the first Home means AppHost.start no longer sees it as open, so the next
        // launch builds a new Home; the identity check below relies on this.
        first.finish()
        val second = launchHome()
        assertTrue(second !== first)
        // Two more seconds give the popup time to appear, if it were going to, before the check
        // that it did not.
        host.run(seconds = 2)
        assertFalse(second.signInShown())
    }

    @Test
    fun busPostsSwitchTabsAndOpenScreens() {
        val home = launchHome()
        // The SHOW_MSG_LIST post moves the pager to index 2, the Message tab.
        RxBus.get().post("SHOW_MSG_LIST", "msg")
        host.run(seconds = 1)
        assertEquals(2, home.pager.currentItem)

        RxBus.get().post("OPEN_PARTY_ACTIVITY", "")
        host.run(seconds = 1)
        assertTrue(host.current is PartyActivity)
    }

    /** The server's note [type], sent by its own engine into the user's room. */
    private fun serverNote(type: String) = ZegoExpressEngine().run {
        loginRoom(DeviceId.deviceId, ZegoUser("server"))
        // The body is a JSON object whose type field names the note, for example "message" or
        // "hotGirl".
        sendCustomCommand(DeviceId.deviceId, """{"type":"$type"}""", null, null)
        logoutRoom()
    }

    /**
     * Null unless the latest popup window is still showing, so a dismissed popup counts as none.
     */
    private val popup get() = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }

    @Test
    fun theCoinLabelTheOfferCountdownAndTheMessageBadgeFollowTheServer() {
        // 250 coins are seeded for this device before launch, so the first balance request already
        // returns them.
        synchronized(StandInServer.state) { CallArea.setCoins(StandInServer.state, DeviceId.deviceId, 250) }
        val home = launchHome()
        val coins = home.findViewById<TextView>(R.id.coin_num)
        assertTrue(host.waitUntil { coins.text.toString() == "250" })

        // the special SKU's offer counts down on the recharge button; a tap opens the offer
        val recharge = home.findViewById<RechargeImageButton>(R.id.recharge_coin)
        // The countdown reads as hh:mm:ss, for example 23:59:58. The next wait checks that it
        // changes, which shows it is ticking.
        assertTrue(host.waitUntil { recharge.text.matches(Regex("\\d\\d:\\d\\d:\\d\\d")) })
        val shown = recharge.text.toString()
        assertTrue(host.waitUntil { recharge.text.toString() != shown })
        recharge.performClick()
        assertTrue(host.waitUntil { popup?.contentView?.findViewById<TextView>(R.id.sku_name)?.text?.toString() == "Special 2000 Coins" })
        // Dismissed so that later popup checks start with nothing showing.
        popup!!.dismiss()

        // today's check-in (the start's popup) adds its reward on the server and on the label
        assertTrue(host.waitUntil { home.signInShown() })
        val signIn = (home as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<SignInDialog>().single()
        signIn.requireView().findViewById<View>(R.id.btn_dialog_sign_in_receive).performClick()
        // Receiving today's reward adds 10 coins: 250 before and 260 after, on the label and in
        // PayArea's count alike.
        assertTrue(host.waitUntil { coins.text.toString() == "260" })
        assertEquals(260, PayArea.coinsOf(DeviceId.deviceId))

        // new messages: the Message tab shows the server's unread count (the three greetings)
        serverNote("message")
        val badge = home.bar.getChildAt(2).findViewById<TextView>(R.id.unread)
        // After the message note, the server reports three unread greetings.
        assertTrue(host.waitUntil { badge.visibility == View.VISIBLE && badge.text.toString() == "3" })

        // the treasure entry (on while the server's duoBao switch is) opens its web page for this device
        home.findViewById<View>(R.id.treasure_iv).performClick()
        val web = host.run(seconds = 1)
        assertTrue(web is WebActivity)
        // The URL extra is DefaultUrl.DEFAULT_URL followed by "?deviceId=" and this device's id.
        assertEquals(DefaultUrl.DEFAULT_URL + "?deviceId=" + DeviceId.deviceId, web.intent.getStringExtra("URL"))
    }

    @Test
    fun aFemaleUserIsOfferedTheGirlGuideUntilSheHasReadIt() {
        // a later start of a user who told the guide she is a woman
        SpUtils.getInstances().putString2(AppConfigKeys.ApiConfig.GENDER_KEY, "female", true)
        launchHome()
        assertTrue(host.waitUntil { popup != null })
        // The popup's ok opens GirlEnterActivity, and that screen's own ok finishes it.
        popup!!.contentView.findViewById<View>(R.id.ok).performClick()
        val guide = host.run(seconds = 1)
        assertTrue(guide is GirlEnterActivity)
        guide.findViewById<View>(R.id.ok).performClick()
        assertTrue(guide.isFinishing)

        launchHome()
        host.run(seconds = 2)
        // After the guide has been read, a later launch shows no popup within two seconds.
        assertTrue(popup == null)
    }

    @Test
    fun theServersHotGirlsNoteAndTheOnlineMatchBarOpenTheirScreens() {
        // With sideBtnType set to ChatTypeKeys.videoChat, the tip bar offers Online Match, and a
        // tap on it opens LiveActivity.
        synchronized(StandInServer.state) { StandInServer.state.config.addProperty("sideBtnType", ChatTypeKeys.videoChat) }
        val home = launchHome() as FragmentActivity
        serverNote("hotGirl")
        // The hot-girls dialog is found by its fragment tag, HotGirlsDialog.
        assertTrue(host.waitUntil { home.supportFragmentManager.findFragmentByTag("HotGirlsDialog") != null })

        val bar = home.findViewById<ViewGroup>(R.id.tip_bar)
        assertTrue(host.waitUntil { bar.findViewsWithText("Online Match") })
        bar.performClick()
        assertTrue(host.run(seconds = 1) is LiveActivity)
    }
}
