/*
 * Tests the likes-me page with and without VIP. openLikesMe clears CallNotifier's shared girl list
 * and adds LikeMeFragment to a bare activity. Only then does it ask CommonConfig to load the
 * like-me list, whose result fills the page. tearDown resets vipEndTime to 0 before stopping the
 * host, so a VIP set in one test does not carry into the next. The tests check the blur overlay,
 * what a row click opens, and that loading twice adds no repeated girls.
 */
package com.example.other.likeme

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.config.CommonConfig
import com.example.other.CallNotifier
import com.example.other.R
import com.example.other.author.AuthorDetailActivity
import com.hwangjr.rxbus.RxBus
import com.umeet.social.live.chat.host.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class LikeMeTest {
    private val host = AppHost()
    private lateinit var screen: ActivityController<AppCompatActivity>

    @After
    fun tearDown() {
        CommonConfig.getInstance().vipEndTime = 0L
        host.stop()
    }

    /** The chat tab's likes-me page, fed by CommonConfig's like-me observer from the server. */
    private fun openLikesMe(): View {
        // Clearing first keeps girls from an earlier test out of the merged list.
        CallNotifier.getGirlList().clear()
        screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        host.shown.add(screen)
        screen.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, LikeMeFragment.newInstance(null)).commitNow()
        // The load is requested only after the fragment has been committed.
        CommonConfig.getInstance().loadLikeMeList()
        return screen.get().findViewById(android.R.id.content)
    }

    private fun names(root: View): List<String> {
        val list = root.findViewById<RecyclerView>(R.id.list)
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.name).text.toString() }
    }

    @Test
    fun withoutVipTheLikesAreBlurredAndARowOpensNoProfile() {
        val root = openLikesMe()
        // The two seeded likes must appear in exactly this order.
        assertTrue(host.waitUntil { names(root) == listOf("Anna", "Maria") })
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.no_vip_view).visibility)

        root.findViewById<RecyclerView>(R.id.list).getChildAt(0).performClick()
        host.run(seconds = 1)
        // Without VIP a row click starts nothing, so the started-activity queue stays empty.
        assertNull(shadowOf(screen.get()).nextStartedActivity)

        // a second load from the server adds no repeats: the page shown again from the merged list holds each girl once
        CommonConfig.getInstance().loadLikeMeList()
        // The assertion is negated: the shared list must not grow past two entries at any point
        // during the wait.
        assertFalse(host.waitUntil(3) { CallNotifier.getGirlList().size > 2 })
        // The bus post redraws the page from the merged list, which is where a repeated girl would
        // show up.
        RxBus.get().post("SHOW_MSG_LIST", "msg_lkme")
        host.run(seconds = 1)
        assertEquals(listOf("Anna", "Maria"), names(root))
    }

    @Test
    fun withVipTheListIsClearAndARowOpensTheAuthorPage() {
        // One day, 86,400,000 ms, from now puts the VIP end in the future.
        CommonConfig.getInstance().vipEndTime = System.currentTimeMillis() + 86_400_000L
        val root = openLikesMe()
        assertTrue(host.waitUntil { names(root).size == 2 })
        assertEquals(View.GONE, root.findViewById<View>(R.id.no_vip_view).visibility)

        root.findViewById<RecyclerView>(R.id.list).getChildAt(0).performClick()
        val opened = shadowOf(screen.get()).nextStartedActivity
        assertEquals(AuthorDetailActivity::class.java.name, opened.component!!.className)
    }
}
