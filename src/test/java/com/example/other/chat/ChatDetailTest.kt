/*
 * Exercises the conversation screen against what the server records. Each test first opens a chat
 * the way a chat list row does: openFromChatList hosts ChatListFragment in a bare activity, clicks
 * the row holding a name, and restarts the intent that click queued for a result. layout forces a
 * full measure and layout, so RecyclerView children exist to be read. shown keeps only visible
 * texts, and serverTexts reads the stored history back through the API. Assertions can therefore
 * compare the screen with the server state. setUp reloads config and clears VIP before every test.
 */
package com.example.other.chat

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.example.config.ApiService
import com.example.config.CommonConfig
import com.example.config.coin.AddActivity
import com.example.config.coin.PayTestSupport
import com.example.config.config.PageSourceKeys
import com.example.other.ChatImageActivity
import com.example.other.R
import com.example.other.author.AuthorTestSupport
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.chatlist.ChatListFragment
import com.example.other.play.ChatRepository
import com.umeet.social.live.chat.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChatDetailTest {
    private val host = AppHost()

    @Before
    fun setUp() {
        AuthorTestSupport.loadConfig()
        // Zero puts the VIP end in the past, so texts and gifts go through the coin rules.
        CommonConfig.instance.vipEndTime = 0
    }

    @After
    fun tearDown() = host.stop()

    /** Opens the conversation with [name] as the chat list's row does. */
    private fun openFromChatList(name: String): Activity {
        // The bare activity is added to host.shown next to the activities the host starts itself.
        val tab = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        host.shown.add(tab)
        tab.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, ChatListFragment.newInstance(1, PageSourceKeys.home)).commitNow()
        val list = tab.get().findViewById<RecyclerView>(R.id.list)
        // Rows exist only after layout, so every check re-lays the list until some row holds the
        // name.
        assertTrue(host.waitUntil { layout(list).any { PayTestSupport.texts(it).contains(name) } })
        layout(list).first { PayTestSupport.texts(it).contains(name) }.performClick()
        // The row starts the chat for a result, so its intent comes from the for-result queue.
        // host.start then returns the created activity.
        val intent: Intent = shadowOf(tab.get()).nextStartedActivityForResult.intent
        val chat = host.start(intent)
        assertTrue(chat is ChatDetailActivity)
        return chat
    }

    private fun layout(list: RecyclerView): List<View> {
        // Exact specs of 1080 by 6000 give a box tall enough that every row of these short
        // histories is laid out and can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 6000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** The texts of the conversation's rows on screen (a recycled row keeps the texts of its hidden views). */
    private fun shown(chat: Activity): List<String> =
        layout(chat.findViewById(R.id.list)).flatMap { visibleTexts(it) }

    /**
     * Descends only through visible views, so a hidden group drops all its children, including a
     * recycled row's leftover texts.
     */
    private fun visibleTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun send(chat: Activity, text: String) {
        Thread.sleep(1001) // the send button takes one tap a second
        chat.findViewById<AppCompatEditText>(R.id.edit_msg).setText(text)
        chat.findViewById<ImageView>(R.id.send).performClick()
    }

    /** The texts the server keeps from this device in the conversation with [girl]. */
    private fun serverTexts(girl: String): List<String> =
        ApiService.getApi().getHistory(0, 100, 0, 0, girl).blockingFirst().itemList
            .filter { it.fromId == AuthorTestSupport.device && it.msgType == "text" }
            .map { it.content }

    @Test
    fun aChatListRowOpensHerHistoryAndASentTextIsKeptOnTheServer() {
        val chat = openFromChatList("Anna")
        assertTrue(host.waitUntil { shown(chat).contains("hola amigo") })
        assertEquals("Anna", chat.findViewById<android.widget.TextView>(R.id.title_top).text.toString())

        // An empty text is refused with a toast. The later count of exactly one stored text shows
        // it never reached the server.
        send(chat, "")
        host.run(seconds = 0)
        assertEquals("empty msg", ShadowToast.getTextOfLatestToast())
        send(chat, "hello friend")
        assertTrue(host.waitUntil { serverTexts("g1002").any { it.contains("hello friend") } })
        assertEquals(1, serverTexts("g1002").size)
        assertTrue(host.waitUntil { shown(chat).contains("hello friend") })
        // A successful send empties the box. The refused send in the coin test leaves its text in
        // place instead.
        assertEquals("", chat.findViewById<AppCompatEditText>(R.id.edit_msg).text.toString())
        // her answer (the first of her replies) comes after the message was stored
        assertTrue(host.waitUntil { shown(chat).count { it == "hola amigo" } == 2 })
    }

    @Test
    fun pastTheFreeMessagesATextCostsCoinsAndWithTooFewTheBuySheetShowsAndNothingIsSent() {
        // Fifteen coins: the three free texts leave the balance at 15, and the fourth costs 10 (15
        // to 5). The fifth then finds too few coins.
        AuthorTestSupport.giveCoins(15)
        val chat = openFromChatList("Maria")
        assertTrue(host.waitUntil { shown(chat).contains("hello my friend") })
        for (i in 1..3) {
            send(chat, "free $i")
            assertTrue(host.waitUntil { serverTexts("g1003").size == i })
        }
        assertEquals(15, AuthorTestSupport.serverCoins())

        send(chat, "paid one")
        assertTrue(host.waitUntil { serverTexts("g1003").size == 4 })
        assertEquals(5, AuthorTestSupport.serverCoins())
        // The app's own count must catch up with the server balance of 5.
        assertTrue(host.waitUntil { CommonConfig.instance.quotaUsed == 5 })

        send(chat, "too few coins")
        val sheet = PayTestSupport.popup()
        assertNotNull(sheet)
        assertTrue(PayTestSupport.texts(sheet!!.contentView).contains("Buy more coins or vip to chat with her~ "))
        // If the refused text had been sent anyway, two seconds would let it land before the
        // counts are read.
        host.run(seconds = 2)
        assertEquals(4, serverTexts("g1003").size)
        assertEquals(5, AuthorTestSupport.serverCoins())
        assertEquals("too few coins", chat.findViewById<AppCompatEditText>(R.id.edit_msg).text.toString())
    }

    /**
     * Waits out the same one-second spacing between taps as send, then picks the gift panel row
     * whose texts include Rose.
     */
    private fun sendRose(chat: Activity) {
        Thread.sleep(1001)
        chat.findViewById<ImageView>(R.id.gift).performClick()
        layout(chat.findViewById(R.id.gift_list)).first { PayTestSupport.texts(it).contains("Rose") }.performClick()
    }

    @Test
    fun aGiftCostingMoreThanTheCoinsOpensTheStoreAndSendsNothing() {
        // Five coins is below the rose's price, so the tap opens AddActivity and the balance must
        // stay at 5.
        AuthorTestSupport.giveCoins(5)
        val chat = openFromChatList("Maria")
        assertTrue(host.waitUntil { shown(chat).contains("hello my friend") })
        sendRose(chat)
        assertEquals(AddActivity::class.java.name, shadowOf(chat).nextStartedActivity.component!!.className)
        host.run(seconds = 1)
        assertEquals(5, AuthorTestSupport.serverCoins())
        assertFalse(ApiService.getApi().getHistory(0, 100, 0, 0, "g1003").blockingFirst().itemList.any { it.msgType == "gift" })
    }

    @Test
    fun aLockedPhotoIsUnlockedWithItsCoinsOnce() {
        // Fifty coins minus the 20 shown on the locked photo leaves 30. The second open must not
        // lower that.
        AuthorTestSupport.giveCoins(50)
        val chat = openFromChatList("Anna")
        assertTrue(host.waitUntil { shown(chat).contains("20 coins") })
        val photo = layout(chat.findViewById(R.id.list)).first { PayTestSupport.texts(it).contains("20 coins") }
            .findViewById<ImageView>(R.id.img)
        photo.performClick()
        val sheet = PayTestSupport.popup()!!
        sheet.contentView.findViewById<View>(com.example.config.R.id.ok).performClick()
        assertTrue(host.waitUntil { AuthorTestSupport.serverCoins() == 30 })
        assertEquals(ChatImageActivity::class.java.name, shadowOf(chat).nextStartedActivityForResult.intent.component!!.className)
        // Once unlocked, the price label no longer appears among the visible texts.
        assertFalse(shown(chat).contains("20 coins"))

        // open again: the photo shows without the sheet and costs nothing more
        Thread.sleep(1001)
        // Rows without an img view drop out through mapNotNull, and the first visible image left
        // is the unlocked photo.
        layout(chat.findViewById(R.id.list)).mapNotNull { it.findViewById<ImageView>(R.id.img) }
            .first { it.visibility == View.VISIBLE }.performClick()
        assertEquals(ChatImageActivity::class.java.name, shadowOf(chat).nextStartedActivityForResult.intent.component!!.className)
        host.run(seconds = 1)
        assertEquals(30, AuthorTestSupport.serverCoins())
    }

    @Test
    fun aTextRowAfterHerLockedPhotoShowsNoLock() {
        // the database is opened once per run: a photo another test unlocked is forgotten
        ChatRepository.getInstance().chatItemDao.deleteAll()
        val chat = openFromChatList("Anna")
        assertTrue(host.waitUntil { shown(chat).contains("20 coins") })
        send(chat, "hello friend")
        // her answer is a text row after the photo row: three text rows and the photo
        val list = chat.findViewById<RecyclerView>(R.id.list)
        // Waits until exactly three rows show msg_layout. That means her answer has been bound
        // into the row that follows the photo row.
        assertTrue(host.waitUntil { layout(list).count { it.findViewById<View>(R.id.msg_layout)?.visibility == View.VISIBLE } == 3 })
        // Only the photo row may show the lock. A text row keeping the lock from a recycled photo
        // row would make this list two long.
        val locked = layout(list).filter { it.findViewById<View>(R.id.lock)?.visibility == View.VISIBLE }
        assertEquals(1, locked.size)
        assertEquals(View.VISIBLE, locked[0].findViewById<View>(R.id.img).visibility)
    }

    @Test
    fun twoQuickTextsBothGetHerAnswers() {
        val chat = openFromChatList("Maria")
        assertTrue(host.waitUntil { shown(chat).contains("hello my friend") })
        // The two sends go out back to back. Each must still be stored and draw its own reply.
        send(chat, "hi Maria, Zoe here")
        send(chat, "are you from Bogota")
        assertTrue(host.waitUntil { serverTexts("g1003").size == 2 })
        assertTrue(host.waitUntil { shown(chat).containsAll(listOf("hola amigo", "I love your smile")) })
    }
}
