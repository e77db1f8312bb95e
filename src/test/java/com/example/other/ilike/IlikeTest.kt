/*
 * Tests paging on the I-like page against the server. Twelve extra girls are cloned from an
 * existing record and followed in order. The page must list the newest ten first, load the last
 * two on a pull, then report that there is no more data. names lays the list out in a very tall
 * box so every loaded row has a view. texts collects every TextView, hidden or not, for the footer
 * check. The end of the test clicks the top row's picture and chat button and reads the queued
 * intents.
 */
package com.example.other.ilike

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.config.ApiService
import com.example.other.R
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.chat.detail.ChatDetailActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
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
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class IlikeTest {
    private val host = AppHost()
    private lateinit var screen: ActivityController<AppCompatActivity>

    @After
    fun tearDown() = host.stop()

    private fun names(root: View): List<String> {
        val list = root.findViewById<RecyclerView>(R.id.list)
        // A box 100,000 pixels tall lets all twelve rows be laid out, so none is missed below the
        // screen.
        list.measure(0, 0); list.layout(0, 0, 1080, 100_000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() }
    }

    /**
     * Unlike names, this keeps invisible TextViews; it only feeds the footer check and that
     * assertion's message.
     */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else listOfNotNull((v as? TextView)?.text?.toString())

    @Test
    fun theLikedGirlsComeTenAPageAndOpenTheirPageOrChat() {
        // twelve more girls on the server, each liked in turn by this device's user
        val girls = StandInServer.state.girls
        // Copying the g1002 record gives each new girl the same fields; only authorId, udid and
        // nickname change below.
        val anna = girls.map { it.asJsonObject }.first { it.get("authorId").asString == "g1002" }
        (1..12).forEach { i ->
            girls.add(anna.deepCopy().apply {
                addProperty("authorId", "t$i"); addProperty("udid", "u-t$i"); addProperty("nickname", "Girl $i")
            })
            // Each follow is made right after its girl is added, so t12 ends up as the newest
            // like.
            ApiService.getApi().followGirl("t$i").blockingFirst()
        }
        screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        host.shown.add(screen)
        screen.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, IlikeFragment.newInstance(null)).commitNow()
        val root = screen.get().findViewById<View>(android.R.id.content)

        // the newest like first, ten to a page; a pull at the end brings the rest, then no more
        assertTrue(host.waitUntil { names(root).size == 10 })
        // Twelve follows at ten per page: the first page runs from Girl 12 down to Girl 3.
        assertEquals((12 downTo 3).map { "Girl $it" }, names(root))
        val swipe = root.findViewById<SmartRefreshLayout>(R.id.swipe)
        swipe.autoLoadMore()
        assertTrue(host.waitUntil { names(root).size == 12 })
        assertEquals(listOf("Girl 2", "Girl 1"), names(root).takeLast(2))
        // The load must leave its loading state before the next pull is made.
        assertTrue(host.waitUntil { swipe.state == RefreshState.None })
        swipe.autoLoadMore()
        // The message argument prints the refresh state and all footer texts if the wait fails.
        assertTrue("${swipe.state} ${texts(swipe)}", host.waitUntil { "no more data～" in texts(swipe) })
        assertEquals(12, names(root).size)

        // the picture opens her page, the chat button her conversation
        val row = root.findViewById<RecyclerView>(R.id.list).getChildAt(0)
        row.findViewById<View>(R.id.icon).performClick()
        val author = shadowOf(screen.get()).nextStartedActivity
        assertEquals(AuthorDetailActivity::class.java.name, author.component!!.className)
        assertEquals("t12", author.getStringExtra(AuthorFragment.ARG_AUTHOR_ID_KEY))
        row.findViewById<View>(R.id.iv_message).performClick()
        val chat = shadowOf(screen.get()).nextStartedActivity
        assertEquals(ChatDetailActivity::class.java.name, chat.component!!.className)
        assertEquals("t12", chat.getStringExtra(ChatDetailActivity.getIdKey()))
        assertEquals("Girl 12", chat.getStringExtra(ChatDetailActivity.getNicknameKey()))
    }
}
