/*
 * Opens each recommendation tab of the meet section in the host and checks what it loads from the
 * server: the tab bar and its region hint, paged card lists with a banner, VIP locking on the New
 * and Popular lists, and the liked list. cards reads the adapter's data, and card scrolls a
 * position into view so that its view holder exists. Taps are checked through nextScreen's started
 * intent, by target class and extras, without opening those screens. VIP is an expiry time shared
 * on CommonConfig.
 */
package lover.heart.date.sweet.sweetdate.meet

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.CommonConfig
import com.example.config.DeviceId
import com.example.config.coin.AddActivity
import com.example.config.coin.PayTestSupport
import com.example.config.follow.FollowModule
import com.example.config.model.Girl
import com.example.other.chat.TabPagerAdapter
import com.example.other.newplay.play.vertical.PlayVerticalActivity
import com.example.other.newplay.play.vertical.PlayVerticalFragment
import com.hwangjr.rxbus.RxBus
import com.umeet.social.live.chat.R
import com.umeet.social.live.chat.host.AppHost
import lover.heart.date.sweet.sweetdate.meet.MeetTestSupport.nextScreen
import lover.heart.date.sweet.sweetdate.meet.MeetTestSupport.openTab
import lover.heart.date.sweet.sweetdate.meet.recommend.HotRecommendFragment
import lover.heart.date.sweet.sweetdate.meet.recommend.LikeRecommendFragment
import lover.heart.date.sweet.sweetdate.meet.recommend.PopularRecommendFragment
import lover.heart.date.sweet.sweetdate.meet.recommend.RecommendAdapter
import lover.heart.date.sweet.sweetdate.meet.recommend.RecommendNewFragment
import lover.heart.date.sweet.sweetdate.navigation.LiveRoomRouter
import lover.heart.date.sweet.sweetdate.profile.RankActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.FollowState
import standin.server.StandInServer
import ui.area.AreaListDialogFragment

@RunWith(RobolectricTestRunner::class)
class MeetTest {
    private val host = AppHost()

    @After
    fun tearDown() {
        // Only the New/Popular test sets VIP, and resetting it here keeps that VIP from leaking
        // into later tests.
        CommonConfig.instance.vipEndTime = 0L
        host.stop()
    }

    /**
     * The data list includes banner entries as well as girls.
     */
    private fun cards(list: RecyclerView) = (list.adapter as RecommendAdapter).data

    private fun card(list: RecyclerView, position: Int): View {
        // A RecyclerView only binds rows near the screen, so the row is scrolled to and laid out
        // before its holder is read; the !! fails if it is still unbound.
        list.scrollToPosition(position)
        host.run(seconds = 0)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun meetTabShowsItsTabsTheRegionBubbleAndTheShortcuts() {
        // the home tab the server calls "meetTab"
        val activity = host.openTab(MeetTabFragment.newInstance())
        // Each single() call fails if there is more than one fragment, so this pins down the one
        // RecommendTabFragment under the tab.
        val meet = activity.supportFragmentManager.fragments.single().childFragmentManager.fragments.single() as RecommendTabFragment
        assertEquals(listOf("Hot", "ILike"), meet.tabTitles)
        assertTrue(host.waitUntil { PayTestSupport.texts(PayTestSupport.popup()?.contentView).contains("Click here to choose region!") })
        // The region hint is dismissed so it cannot cover the clicks that follow.
        PayTestSupport.popup()!!.dismiss()

        // the tab list the server sends replaces the pages
        RxBus.get().post("REFRESH_LIVE_TAB", arrayListOf("Hot", "New", "Popular", "ILike"))
        host.run(seconds = 1)
        val pages = meet.viewPager!!.adapter as TabPagerAdapter
        assertEquals(listOf(HotRecommendFragment::class, RecommendNewFragment::class, PopularRecommendFragment::class, LikeRecommendFragment::class),
            (0 until pages.count).map { pages.getItem(it)::class })

        activity.findViewById<View>(R.id.area_ll).performClick()
        host.run(seconds = 0)
        val areas = meet.childFragmentManager.findFragmentByTag("areaBottomDialogFragment") as AreaListDialogFragment
        // The area dialog fills its list from the server, so the test waits for all six entries
        // with "All" first.
        assertTrue(host.waitUntil { areas.getAdapter().data == listOf("All", "US", "BR", "CO", "IN", "PH") })
        areas.dismiss()

        activity.findViewById<View>(R.id.ll_coin).performClick()
        // nextScreen is read right after each click, so each intent belongs to the shortcut just
        // tapped.
        assertEquals(AddActivity::class.java.name, nextScreen()!!.component!!.className)
        activity.findViewById<View>(R.id.ll_rank).performClick()
        assertEquals(RankActivity::class.java.name, nextScreen()!!.component!!.className)
    }

    @Test
    fun hotGirlsComeTenAPageAndATapOpensTheFeedOrTheLiveRoom() {
        val activity = host.openTab(HotRecommendFragment.newInstance())
        val list = activity.findViewById<RecyclerView>(R.id.recommend_rv)
        // ten girls and the party banner
        assertTrue(host.waitUntil { cards(list).size == 11 })
        assertTrue(cards(list)[2].isBanner)
        val first = card(list, 0)
        assertEquals("Bella", first.findViewById<TextView>(R.id.girl_name).text.toString())
        assertEquals("40", first.findViewById<TextView>(R.id.girl_coin_peer_minute).text.toString())

        // scrolling to the end of the page appends the next ten
        list.smoothScrollToPosition(10)
        // Scrolling to index 10, the last item, starts the next page load, and the wait covers
        // that request.
        assertTrue(host.waitUntil { cards(list).size == 21 })

        card(list, 0).performClick()
        val feed = nextScreen()!!
        assertEquals(PlayVerticalActivity::class.java.name, feed.component!!.className)
        // The feed receives the tapped girl as a serializable extra under KEY_GIRL.
        assertEquals("Bella", (feed.getSerializableExtra(PlayVerticalFragment.KEY_GIRL) as Girl).nickname)

        // Gia is live: her card opens her room
        val gia = cards(list).indexOfFirst { it.nickname == "Gia" }
        card(list, gia).performClick()
        val room = nextScreen()!!
        // The room is matched by class name, and its streamer udid extra must match this card.
        assertEquals("com.example.other.liveroom.LiveRoomActivity", room.component!!.className)
        assertEquals("u-m2006", room.getStringExtra(LiveRoomRouter.KEY_STREAMER_UDID))
    }

    @Test
    fun newAndPopularGirlsAreBlurredAndLockedWithoutVip() {
        val locked = host.openTab(RecommendNewFragment.newInstance())
        val newList = locked.findViewById<RecyclerView>(R.id.recommend_rv)
        // These lists hold ten girls and no banner.
        assertTrue(host.waitUntil { cards(newList).size == 10 })
        assertEquals("Nora", cards(newList)[0].nickname)
        val card = card(newList, 0)
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.iv_recommend_lock).visibility)
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.iv_recommend_bg).visibility)
        assertEquals(View.VISIBLE, locked.findViewById<View>(R.id.tv_charge_tip).visibility)
        // Tapping the lock without VIP opens the pay popup.
        card.findViewById<View>(R.id.iv_recommend_lock).performClick()
        host.run(seconds = 1)
        assertTrue(PayTestSupport.popup() != null)

        // 86_400_000 ms is one day, so VIP is active for this tab, and with it both the lock and
        // the charge tip are gone.
        CommonConfig.instance.vipEndTime = System.currentTimeMillis() + 86_400_000L
        val open = host.openTab(PopularRecommendFragment.newInstance())
        val popular = open.findViewById<RecyclerView>(R.id.recommend_rv)
        assertTrue(host.waitUntil { cards(popular).size == 10 })
        assertEquals(View.GONE, card(popular, 0).findViewById<View>(R.id.iv_recommend_lock).visibility)
        assertEquals(View.GONE, open.findViewById<View>(R.id.tv_charge_tip).visibility)
    }

    @Test
    fun theILikeTabIsEmptyUntilAGirlIsLikedAndATapOnTheTipReloadsIt() {
        val activity = host.openTab(LikeRecommendFragment.newInstance())
        // While the liked list is empty, the tip shows and recommend_girl_list fills with six
        // entries.
        assertTrue(host.waitUntil { activity.findViewById<RecyclerView>(R.id.recommend_girl_list).adapter?.itemCount == 6 })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty_tip).visibility)
        assertEquals("Heartbear girl list is empty", activity.findViewById<TextView>(R.id.no_data_tip).text.toString())

        // liked on her page
        FollowModule("author").followGirl("m2002")
        // The server's follow area stores follows per device id, and the test waits for this one
        // to arrive before reloading.
        val follows = StandInServer.state.areaState("follow") { FollowState() }.follows
        assertTrue(host.waitUntil { follows[DeviceId.deviceId.toString()]?.contains("m2002") == true })
        // Tapping the empty tip reloads the list, which then holds only the liked girl and becomes
        // visible.
        activity.findViewById<View>(R.id.empty_tip).performClick()
        val list = activity.findViewById<RecyclerView>(R.id.recommend_rv)
        assertTrue(host.waitUntil { cards(list).map { it.nickname } == listOf("Chloe") })
        assertEquals(View.VISIBLE, list.visibility)
    }
}
