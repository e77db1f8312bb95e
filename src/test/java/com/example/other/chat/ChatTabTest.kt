/*
 * Checks the chat tab container. ChatTabFragment's pager holds three pages in a fixed order, and
 * the header shows the coin balance and a likes-me badge. RxBus posts or header taps switch pages
 * and move the underline. The coins are set on the server and CallNotifier's shared girl list is
 * cleared before the fragment is added. CommonConfig.startup runs after the fragment is committed.
 * The page assertions then wait on the fragments the pager adapter returns.
 */
package com.example.other.chat

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.example.config.ApiService
import com.example.config.CommonConfig
import com.example.other.CallNotifier
import com.example.other.R
import com.example.other.chat.tab.ChatTabFragment
import com.example.other.chatlist.ChatListFragment
import com.example.other.ilike.IlikeFragment
import com.example.other.likeme.LikeMeFragment
import com.hwangjr.rxbus.RxBus
import com.umeet.social.live.chat.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import standin.server.PayArea

@RunWith(RobolectricTestRunner::class)
class ChatTabTest {
    private val host = AppHost()
    private lateinit var screen: ActivityController<AppCompatActivity>

    @After
    fun tearDown() = host.stop()

    /**
     * Returns the item count of a page's list, or -1 while the page has no view, list or adapter.
     * A wait on a page not yet built then simply fails its condition instead of throwing.
     */
    private fun rowsOf(page: androidx.fragment.app.Fragment): Int =
        page.view?.findViewById<RecyclerView>(R.id.list)?.adapter?.itemCount ?: -1

    @Test
    fun theTabHoldsItsThreePagesTheCoinsAndTheLikesMeBadgeAndFollowsTheBus() {
        // the server holds 345 coins for this device's user
        ApiService.getApi().getUserState().blockingFirst()
        PayArea.state().users.values.single().coins = 345
        // Clearing the shared list keeps likes left over from an earlier test out of the badge and
        // the likes-me page.
        CallNotifier.getGirlList().clear()
        screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        host.shown.add(screen)
        screen.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, ChatTabFragment.newInstance(1)).commitNow()
        CommonConfig.getInstance().startup()
        val root = screen.get().findViewById<View>(android.R.id.content)
        val pager = root.findViewById<ViewPager>(R.id.viewpager)
        // Indexes 0, 1 and 2 here are the pager positions that currentItem is compared with
        // further down.
        val pages = (0 until 3).map { (pager.adapter as FragmentPagerAdapter).getItem(it) }
        assertEquals(listOf(ChatListFragment::class.java, LikeMeFragment::class.java, IlikeFragment::class.java),
            pages.map { it.javaClass })

        // conversations, the two girls who like the user (a badge of 2 without VIP), no liked girl yet
        assertTrue(host.waitUntil { rowsOf(pages[0]) == 2 && rowsOf(pages[1]) == 2 })
        assertTrue(host.waitUntil { pages[2].requireView().findViewById<View>(R.id.no_data_tip).visibility == View.VISIBLE })
        val badge = root.findViewById<TextView>(R.id.unread_num)
        assertEquals(View.VISIBLE, badge.visibility)
        // Without VIP the badge carries the plain count, 2, matching the two rows on the likes-me
        // page.
        assertEquals("2", badge.text.toString())
        assertTrue(host.waitUntil { root.findViewById<TextView>(R.id.coin_num).text.toString() == "345" })

        // another screen asks for the likes-me page, then the user taps I-like
        RxBus.get().post("SHOW_MSG_LIST", "msg_lkme")
        // As the asserts show, the bus value msg_lkme selects index 1 and msg_ilke index 2; the
        // one-second run lets the subscriber act.
        host.run(seconds = 1)
        assertEquals(1, pager.currentItem)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.likeme_line).visibility)
        root.findViewById<View>(R.id.ilke).performClick()
        host.run(seconds = 1)
        assertEquals(2, pager.currentItem)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.ilike_line).visibility)
        // Only the current page's underline stays visible.
        assertEquals(View.GONE, root.findViewById<View>(R.id.likeme_line).visibility)

        // the bus asks for the likes-me page again, then for the I-like page
        RxBus.get().post("SHOW_MSG_LIST", "msg_lkme")
        host.run(seconds = 1)
        assertEquals(1, pager.currentItem)
        RxBus.get().post("SHOW_MSG_LIST", "msg_ilke")
        host.run(seconds = 1)
        assertEquals(2, pager.currentItem)
    }
}
