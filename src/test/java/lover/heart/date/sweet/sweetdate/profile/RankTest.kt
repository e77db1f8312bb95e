package lover.heart.date.sweet.sweetdate.profile

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.config.BusAction
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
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

@RunWith(RobolectricTestRunner::class)
class RankTest {
    private val host = AppHost()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = host.stop()

    /** Hears the call requests of the rows, as the girl's page does. */
    class CallRequests {
        val authorIds = ArrayList<String>()

        @Subscribe(tags = [Tag(BusAction.RANK_TO_VIDEO_CALL)], thread = EventThread.MAIN_THREAD)
        fun onCall(authorId: String) {
            authorIds.add(authorId)
        }
    }

    private fun home(activity: FragmentActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.rank_container) as HomeTabFragment

    /** The shown page of [pagerId] among [fragments]. */
    private fun <T : Fragment> shownPage(parent: Fragment, pagerId: Int, type: Class<T>): T {
        val pager = parent.requireView().findViewById<androidx.viewpager.widget.ViewPager>(pagerId)
        val page = parent.childFragmentManager.fragments.filter { type.isInstance(it) }
            .first { it.view?.parent === pager && parent.childFragmentManager.fragments.indexOf(it) >= 0 && it.isMenuVisible }
        return type.cast(page)!!
    }

    private fun tops(list: RankListFragment) = listOf(R.id.rank_top1, R.id.rank_top2, R.id.rank_top3)
        .map { list.requireView().findViewById<View>(it).findViewById<TextView>(R.id.top_name).text.toString() }

    private fun rows(list: RankListFragment): List<Pair<String, String>> {
        val rv = list.requireView().findViewById<RecyclerView>(R.id.rank_list)
        return (0 until rv.childCount).map { rv.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.rank_position).text.toString() to it.findViewById<TextView>(R.id.nick_name).text.toString()
        }
    }

    private fun clickTitle(indicator: MagicIndicator, index: Int) {
        val titles = (indicator.getChildAt(0) as ViewGroup)
        val row = generateSequence(titles as View) { (it as? ViewGroup)?.getChildAt((it as ViewGroup).childCount - 1) }
            .filterIsInstance<android.widget.LinearLayout>().first()
        row.getChildAt(index).performClick()
        host.run(seconds = 1)
    }

    @Test
    fun rankingsShowTheServersOrderTopThreeAndRowsAndTheCallButtonAsksForACall() {
        val calls = CallRequests()
        RxBus.get().register(calls)
        val activity = host.start(Intent(app, RankActivity::class.java)) as FragmentActivity
        host.run(seconds = 1)
        val home = home(activity)
        val received = shownPage(home, R.id.rank_pager, RankTabFragment::class.java)
        val daily = shownPage(received, R.id.pager, RankListFragment::class.java)
        assertTrue(host.waitUntil { tops(daily)[0].isNotEmpty() })
        // today's receivers: most coins first, the top three on top, the rest numbered from 04
        assertEquals(listOf("Anna", "Maria", "Bella"), tops(daily))
        assertEquals(listOf("04" to "Carla", "05" to "Dora"), rows(daily))

        val rv = daily.requireView().findViewById<RecyclerView>(R.id.rank_list)
        rv.getChildAt(0).findViewById<View>(R.id.video_call).performClick()
        host.run(seconds = 0)
        assertEquals(listOf("h02"), calls.authorIds)

        // the week adds older gifts, which changes the order
        clickTitle(received.requireView().findViewById(R.id.rank_tab), 1)
        val weekly = shownPage(received, R.id.pager, RankListFragment::class.java)
        assertTrue(host.waitUntil { tops(weekly)[0] == "Dora" })
        assertEquals(listOf("Dora", "Carla", "Anna"), tops(weekly))

        // "Handsome Richer": the senders, whose rows have no call button
        clickTitle(home.requireView().findViewById(R.id.rank_tab), 1)
        val sent = shownPage(home, R.id.rank_pager, RankTabFragment::class.java)
        val sentDaily = shownPage(sent, R.id.pager, RankListFragment::class.java)
        assertTrue(host.waitUntil { tops(sentDaily)[0].isNotEmpty() })
        assertEquals(listOf("Tom", "Max", "Leo"), tops(sentDaily))
        val senderRow = sentDaily.requireView().findViewById<RecyclerView>(R.id.rank_list).getChildAt(0)
        assertEquals(View.GONE, senderRow.findViewById<View>(R.id.video_call).visibility)
        RxBus.get().unregister(calls)
    }
}
