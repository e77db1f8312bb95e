/*
 * Drives the follow list screen in Robolectric from following to unfollowing. Two follows are made
 * through the API before RelationListActivity starts, so the list it loads should reach two rows.
 * The test clicks the first row, then its message icon, then its remove icon. The intents each
 * click starts are taken from the application shadow one at a time. The removal is checked twice:
 * in the adapter count, and in the follow set the server keeps for this device, which follows()
 * reads.
 */
package com.example.other.author

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.ApiService
import com.example.config.coin.PayTestSupport
import com.example.other.R
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.relation.RelationListActivity
import com.umeet.social.live.chat.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.FollowState
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class RelationListTest {
    private val host = AppHost()
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = host.stop()

    /**
     * Reads under a lock on StandInServer.state, creating the follow area if it is absent. A
     * device with no entry yields an empty set, and toSet gives the test its own set rather than
     * the live list.
     */
    private fun follows(): Set<String> = synchronized(StandInServer.state) {
        StandInServer.state.areaState("follow") { FollowState() }.follows[AuthorTestSupport.device]?.toSet() ?: emptySet()
    }

    @Test
    fun theUsersFollowsListedOpenHerPageHerChatAndCanBeRemoved() {
        AuthorTestSupport.loadConfig()
        ApiService.getApi().followGirl("g1002").blockingFirst()
        ApiService.getApi().followGirl("g1003").blockingFirst()
        val page = host.start(Intent(app, RelationListActivity::class.java))
        val list = page.findViewById<RecyclerView>(R.id.rv_relation_list)
        assertTrue(host.waitUntil { list.adapter!!.itemCount == 2 })
        // Once the count is 2, a zero-second run lets the list bind its rows, so the view holder
        // at position 0 exists when it is asked for.
        host.run(seconds = 0)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Anna", first.findViewById<TextView>(R.id.nick_name).text.toString())

        first.performClick()
        // nextStartedActivity removes the intent from the shadow's queue, so the intent read after
        // the message click is the chat one and not this one.
        val author = shadowOf(app).nextStartedActivity
        assertEquals(AuthorDetailActivity::class.java.name, author.component!!.className)
        assertEquals("g1002", author.getStringExtra(AuthorFragment.ARG_AUTHOR_ID_KEY))
        assertEquals("Anna", author.getStringExtra(AuthorFragment.ARG_AUTHOR_NAME_KEY))

        first.findViewById<View>(R.id.iv_message).performClick()
        val chat = shadowOf(app).nextStartedActivity
        assertEquals(ChatDetailActivity::class.java.name, chat.component!!.className)
        assertEquals("g1002", chat.getStringExtra(ChatDetailActivity.getIdKey()))
        assertEquals("u-g1002", chat.getStringExtra(ChatDetailActivity.getUdidKey()))

        first.findViewById<View>(R.id.iv_remove).performClick()
        host.run(seconds = 0)
        // Removal is confirmed in a popup window, and its ok button is what sends the unfollow.
        val confirm = PayTestSupport.popup()!!.contentView
        confirm.findViewById<View>(R.id.ok).performClick()
        assertTrue(host.waitUntil { list.adapter!!.itemCount == 1 })
        // The first row was g1002, so only g1003 should stay followed.
        assertEquals(setOf("g1003"), follows())
    }
}
