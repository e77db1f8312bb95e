/*
 * Tests the match feature against the server: the start tab's camera prompt leading into
 * MatchActivity, pass and like on the cards, and the confirm popup shown on leaving. Helpers read
 * this device's likes and chat messages from the server while holding the lock on
 * StandInServer.state. The like's local copy is looked up in the GreenDao chat table, so one
 * action is checked both on the server and on the device.
 */
package com.example.match.hunt

import android.content.Intent
import android.view.View
import android.widget.PopupWindow
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.brasabex.video.live.MatchStartFragment
import com.example.config.DeviceId
import com.example.config.model.ChatItemDao
import com.example.config.model.util.GreenDaoManager
import com.example.match.R
import com.umeet.social.live.chat.host.AppHost
import lover.heart.date.sweet.sweetdate.HomeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.ChatState
import standin.server.MatchArea
import standin.server.StandInServer

/** The "Love" tab's start screen and the match cards, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MatchTest {
    private val host = AppHost()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = host.stop()

    /**
     * Returns the authors this device has liked on the server, or an empty set when it has none.
     * It reads while holding the monitor of StandInServer.state, as the other readers here do.
     */
    private fun likes(): Set<String> = synchronized(StandInServer.state) {
        MatchArea.stateOf(StandInServer.state).likes[DeviceId.deviceId]?.toSet() ?: emptySet()
    }

    private fun serverMessages(authorId: String): List<String> = synchronized(StandInServer.state) {
        // The lambda supplies an empty ChatState for when the chat area has none yet. Each stored
        // message in this device's conversation with authorId is mapped to its msgType, and a
        // missing conversation gives an empty list.
        val chat = StandInServer.state.areaState("chat") { ChatState(com.google.gson.JsonObject()) }
        chat.conversations[DeviceId.deviceId]?.get(authorId)?.messages?.map { it.get("msgType").asString } ?: emptyList()
    }

    private fun openCards(): MatchActivity {
        val activity = host.start(Intent(app, MatchActivity::class.java)) as MatchActivity
        val cards = activity.findViewById<RecyclerView>(R.id.hunt_cards)
        // Waits until the card list has at least one item, so callers can read the first card
        // straight away.
        assertTrue(host.waitUntil { (cards.adapter?.itemCount ?: 0) > 0 })
        return activity
    }

    private fun firstName(activity: MatchActivity): String {
        val cards = activity.findViewById<RecyclerView>(R.id.hunt_cards)
        // Runs pending main-thread work first, so the child at index 0 shows the current top
        // author after a pass.
        host.run(seconds = 0)
        return cards.getChildAt(0).findViewById<android.widget.TextView>(R.id.author).text.toString()
    }

    @Test
    fun startScreenAsksForTheCameraThenOpensTheCards() {
        val home = host.start(Intent(app, HomeActivity::class.java)) as FragmentActivity
        val tab = MatchStartFragment.create()
        home.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        host.run(seconds = 0)

        // Tapping the start area shows the tab's popup instead of opening the cards. tip3 in that
        // popup then asks for the permissions, which are answered with a grant.
        tab.requireView().findViewById<View>(R.id.container_match_start).performClick()
        host.run(seconds = 0)
        assertTrue(tab.popup!!.isShowing())

        tab.popup!!.findViewById<View>(R.id.tip3).performClick()
        host.run(seconds = 0)
        host.answerPermissions(grant = true)
        // Only after the grant does MatchActivity become current, and the popup is closed by then.
        assertTrue(host.waitUntil { host.current is MatchActivity })
        assertTrue(!tab.popup!!.isShowing())
    }

    @Test
    fun passMovesOnAndLikeStoresTheLikeAndTheMessage() {
        val activity = openCards()
        val first = firstName(activity)
        activity.findViewById<View>(R.id.hunt_pass).performClick()
        val second = firstName(activity)
        // Pass changes the top card and stores no like on the server.
        assertTrue(first != second)
        assertEquals(emptySet<String>(), likes())

        activity.findViewById<View>(R.id.hunt_like).performClick()
        // A like is checked in three places: the server's like set gains one author, that author's
        // conversation on the server ends with a like message, and the local chat table gets a
        // like row for the same author.
        assertTrue(host.waitUntil { likes().size == 1 })
        val liked = likes().first()
        assertTrue(host.waitUntil { serverMessages(liked).lastOrNull() == "like" })
        val dao = GreenDaoManager.getInstance().getmDaoSession().chatItemDao
        assertTrue(host.waitUntil {
            dao.queryBuilder().where(ChatItemDao.Properties.DbAuthorId.eq(liked)).list().any { it.msgType == "like" }
        })
    }

    @Test
    fun backAsksBeforeLeavingTheCards() {
        val activity = openCards()
        // Back does not finish the cards at once. It shows a PopupWindow, read as Robolectric's
        // latest popup, and only its exit_leave button finishes the activity.
        activity.onBackPressed()
        host.run(seconds = 0)
        val popup = shadowOf(app).latestPopupWindow as PopupWindow
        assertTrue(popup.isShowing)
        assertTrue(!activity.isFinishing)
        popup.contentView.findViewById<View>(R.id.exit_leave).performClick()
        host.run(seconds = 0)
        assertTrue(activity.isFinishing)
    }
}
