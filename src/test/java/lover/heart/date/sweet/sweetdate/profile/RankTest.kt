/*
 * Checks the ranking screen. RankActivity holds HomeTabFragment in rank_container. Its pager shows
 * one RankTabFragment for the received side and one for the sent side, and each of those pages
 * RankListFragment by period. Helpers find the page a pager shows, read the top-three names and
 * the numbered rows below them, and tap a title of an indicator to switch pages. The one test
 * walks the received daily list, pays for a call from a row, switches to weekly, then to the
 * senders.
 */
package lover.heart.date.sweet.sweetdate.profile

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.config.coin.PayTestSupport
import com.example.config.model.Girl
import com.example.other.author.AuthorTestSupport
import com.example.other.play.PlayVideoNewActivity
import com.umeet.social.live.chat.R
import com.umeet.social.live.chat.host.AppHost
import lover.heart.date.sweet.sweetdate.profile.ranking.HomeTabFragment
import lover.heart.date.sweet.sweetdate.profile.ranking.RankListFragment
import lover.heart.date.sweet.sweetdate.profile.ranking.RankTabFragment
import net.lucode.hackware.magicindicator.MagicIndicator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RankTest {
    private val host = AppHost()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = host.stop()

    /**
     * The cast fails if the container holds anything other than HomeTabFragment.
     */
    private fun home(activity: FragmentActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.rank_container) as HomeTabFragment

    /** The shown page of [pagerId] among [fragments]. */
    private fun <T : Fragment> shownPage(parent: Fragment, pagerId: Int, type: Class<T>): T {
        // The pager is the androidx ViewPager class.
        val pager = parent.requireView().findViewById<androidx.viewpager.widget.ViewPager>(pagerId)
        // A pager keeps neighbouring pages alive, so the type filter alone may match several
        // pages; the shown one is the page whose view sits directly in this pager and whose menu
        // is visible.
        val page = parent.childFragmentManager.fragments.filter { type.isInstance(it) }
            .first { it.view?.parent === pager && parent.childFragmentManager.fragments.indexOf(it) >= 0 && it.isMenuVisible }
        // first above throws when no page matches, so the result here is never null.
        return type.cast(page)!!
    }

    /**
     * Each top slot is its own included layout with a top_name view, read in rank order 1 to 3.
     */
    private fun tops(list: RankListFragment) = listOf(R.id.rank_top1, R.id.rank_top2, R.id.rank_top3)
        .map { list.requireView().findViewById<View>(it).findViewById<TextView>(R.id.top_name).text.toString() }

    private fun rows(list: RankListFragment): List<Pair<String, String>> {
        val rv = list.requireView().findViewById<RecyclerView>(R.id.rank_list)
        // Only rows laid out on screen are read, not the whole adapter.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.rank_position).text.toString() to it.findViewById<TextView>(R.id.nick_name).text.toString()
        }
    }

    private fun clickTitle(indicator: MagicIndicator, index: Int) {
        val titles = (indicator.getChildAt(0) as ViewGroup)
        // Walks down from the indicator's first child, always into the last child, and stops at
        // the first LinearLayout, which holds the title views.
        val row = generateSequence(titles as View) { (it as? ViewGroup)?.getChildAt((it as ViewGroup).childCount - 1) }
            .filterIsInstance<android.widget.LinearLayout>().first()
        row.getChildAt(index).performClick()
        // Gives the pager a second to switch to the tapped page.
        host.run(seconds = 1)
    }

    @Test
    fun rankingsShowTheServersOrderTopThreeAndRowsAndTheCallButtonOpensHerCall() {
        // Config plus 100 coins lets the user pay Chloe's 50-coin call.
        AuthorTestSupport.loadConfig()
        AuthorTestSupport.giveCoins(100)
        val activity = host.start(Intent(app, RankActivity::class.java)) as FragmentActivity
        host.run(seconds = 1)
        val home = home(activity)
        val received = shownPage(home, R.id.rank_pager, RankTabFragment::class.java)
        val daily = shownPage(received, R.id.pager, RankListFragment::class.java)
        // The names are empty until the server's ranking arrives.
        assertTrue(host.waitUntil { tops(daily)[0].isNotEmpty() })
        // today's receivers: most coins first, the top three on top, the rest numbered from 04
        assertEquals(listOf("Anna", "Maria", "Bella"), tops(daily))
        // Positions after the top three are shown with two digits, starting at 04.
        assertEquals(listOf("04" to "Chloe", "05" to "Lina"), rows(daily).take(2))

        // Chloe's call button: the user can pay, so the connecting popup first, then her call screen
        val rv = daily.requireView().findViewById<RecyclerView>(R.id.rank_list)
        // Child 0 of the row list is the first row below the top three, Chloe at 04.
        rv.getChildAt(0).findViewById<View>(R.id.video_call).performClick()
        host.run(seconds = 0)
        // PayTestSupport finds the connecting popup; its text names the price, and ok starts the
        // call.
        val popup = PayTestSupport.popup()!!.contentView
        assertTrue(PayTestSupport.texts(popup).any { it.contains("Chloe costs 50 coins") })
        popup.findViewById<View>(R.id.ok).performClick()
        val call = shadowOf(app).nextStartedActivity
        assertEquals(PlayVideoNewActivity::class.java.name, call.component!!.className)
        assertEquals("Chloe", (call.getSerializableExtra(PlayVideoNewActivity.ARG_EXTRA_DATA) as Girl).nickname)
        assertEquals("m2002", call.getStringExtra(PlayVideoNewActivity.AUTHOR_ID_STR))
        // The call carries her author id m2002 and udid u-m2002.
        assertEquals("u-m2002", call.getStringExtra(PlayVideoNewActivity.AUTHOR_UDID))

        // the week adds older gifts, which changes the order
        clickTitle(received.requireView().findViewById(R.id.rank_tab), 1)
        val weekly = shownPage(received, R.id.pager, RankListFragment::class.java)
        assertTrue(host.waitUntil { tops(weekly)[0] == "Daisy" })
        assertEquals(listOf("Daisy", "Chloe", "Anna"), tops(weekly))

        // "Handsome Richer": the senders, whose rows have no call button
        clickTitle(home.requireView().findViewById(R.id.rank_tab), 1)
        val sent = shownPage(home, R.id.rank_pager, RankTabFragment::class.java)
        val sentDaily = shownPage(sent, R.id.pager, RankListFragment::class.java)
        assertTrue(host.waitUntil { tops(sentDaily)[0].isNotEmpty() })
        assertEquals(listOf("Tom", "Max", "Leo"), tops(sentDaily))
        val senderRow = sentDaily.requireView().findViewById<RecyclerView>(R.id.rank_list).getChildAt(0)
        // Sender rows hide the call button.
        assertEquals(View.GONE, senderRow.findViewById<View>(R.id.video_call).visibility)
    }
}
