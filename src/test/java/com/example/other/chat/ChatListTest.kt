/*
 * Tests the chat tab's first page. ChatListFragment is added to a bare AppCompatActivity whose
 * controller is kept in screen, so tests can pause and resume it. rows lays out the list and
 * reduces each row to its name and unread badge, reading a hidden badge as 0. The tests compare
 * those strings in list order. They cover ordering by newest message, a refresh after the page
 * comes back, opening a chat, blocking from inside a chat, a message posted on RxBus, and the
 * empty state when the server is stopped.
 */
package com.example.other.chat

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.config.ApiService
import com.example.config.coin.PayTestSupport
import com.example.config.config.PageSourceKeys
import com.example.config.model.ChatItem
import com.example.other.R
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.chatlist.ChatListFragment
import com.hwangjr.rxbus.RxBus
import com.umeet.social.live.chat.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class ChatListTest {
    private val host = AppHost()
    /**
     * Set by openList, and used by tests to drive the activity through pause and resume.
     */
    private lateinit var screen: ActivityController<AppCompatActivity>

    @After
    fun tearDown() = host.stop()

    /** The chat tab's first page, as ChatTabFragment builds it. */
    private fun openList(): View {
        screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        host.shown.add(screen)
        screen.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, ChatListFragment.newInstance(1, PageSourceKeys.home)).commitNow()
        return screen.get().findViewById(android.R.id.content)
    }

    private fun rows(root: View): List<String> {
        val list = root.findViewById<RecyclerView>(R.id.list)
        // measure(0, 0) passes unspecified specs, and the fixed layout box is what creates the
        // child rows; without layout, childCount stays 0.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { i ->
            val row = list.getChildAt(i)
            val unread = row.findViewById<TextView>(R.id.unread_num)
            // A row reads as its name, a colon and the count; a row with a visible badge of 2
            // gives the name followed by :2.
            row.findViewById<TextView>(R.id.name).text.toString() + ":" +
                (if (unread.visibility == View.VISIBLE) unread.text else "0")
        }
    }

    @Test
    fun conversationsComeNewestFirstWithUnreadCountsAndARowOpensTheChat() {
        val root = openList()
        assertTrue(host.waitUntil { rows(root).size == 2 })
        // each girl greeted the new device; Maria's greeting is the newest
        assertEquals(listOf("Maria:1", "Anna:2"), rows(root))

        // Anna answers a message; the list shows it when the page comes back
        ApiService.getApi().sendMessage("{\"text\":\"hi\"}", "text", "g1002", true).blockingFirst()
        // After the round trip, the g1002 row must be on top with its unread count up from 2 to 3.
        screen.pause().resume()
        assertTrue(host.waitUntil { rows(root).firstOrNull() == "Anna:3" })

        // Child 0 is now the g1002 row, which the intent's id, nickname and udid extras confirm.
        root.findViewById<RecyclerView>(R.id.list).getChildAt(0).performClick()
        val opened = shadowOf(screen.get()).nextStartedActivityForResult
        assertEquals(ChatDetailActivity::class.java.name, opened.intent.component!!.className)
        assertEquals("g1002", opened.intent.getStringExtra(ChatDetailActivity.getIdKey()))
        assertEquals("Anna", opened.intent.getStringExtra(ChatDetailActivity.getNicknameKey()))
        assertEquals("u-g1002", opened.intent.getStringExtra(ChatDetailActivity.getUdidKey()))
    }

    @Test
    fun blockingHerInHerChatClosesItAndHidesHerConversation() {
        val root = openList()
        assertTrue(host.waitUntil { rows(root).size == 2 })
        root.findViewById<RecyclerView>(R.id.list).getChildAt(1).performClick()   // Anna
        val chat = host.start(shadowOf(screen.get()).nextStartedActivityForResult.intent)
        host.run(seconds = 1)
        chat.findViewById<View>(R.id.report).performClick()
        host.run(seconds = 0)
        // Report opens a dialog, and its pop_move item leads to a confirming popup; each
        // zero-second run lets the next window appear.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.pop_move).performClick()
        host.run(seconds = 0)
        PayTestSupport.popup()!!.contentView.findViewById<View>(R.id.ok).performClick()
        // The chat finishes after the block. Resuming the list's activity lets the list drop that
        // conversation.
        assertTrue(host.waitUntil { chat.isFinishing })
        assertEquals("Block her success", ShadowToast.getTextOfLatestToast())
        screen.resume()
        assertTrue(host.waitUntil { rows(root) == listOf("Maria:1") })
    }

    @Test
    fun aNewMessageOnTheBusMovesItsRowToTheTop() {
        val root = openList()
        assertTrue(host.waitUntil { rows(root).size == 2 })
        val item = ChatItem().apply {
            dbAuthorId = "g1002"; fromId = "g1002"; msgType = "text"
            // A send time one minute ahead makes this the newest message, so its row must sort
            // above the other.
            content = "{\"text\":\"are you there\"}"; sendTime = System.currentTimeMillis() + 60_000
        }
        RxBus.get().post("UPDATE_MSG_LIST_ITEM", item)
        host.run(seconds = 1)
        // The g1002 unread count rises from 2 to 3, and its row moves to the top.
        assertEquals(listOf("Anna:3", "Maria:1"), rows(root))
    }

    @Test
    fun noAnswerFromTheServerShowsTheEmptyState() {
        // With the server stopped no list ever arrives, and the larger limit given to waitUntil
        // leaves room for the request to fail.
        StandInServer.stop()
        val root = openList()
        assertTrue(host.waitUntil(10) { root.findViewById<View>(R.id.empty_tip).visibility == View.VISIBLE })
        assertEquals(View.GONE, root.findViewById<View>(R.id.swipe).visibility)
    }
}
