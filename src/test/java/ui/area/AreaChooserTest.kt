/*
 * Robolectric test that opens the area selector dialog over a running party screen, fills it from
 * the area list request through AreaListObserver, taps the third chip and then confirm, and checks
 * the stored value and the RxBus event. AreaListener records each string posted under the
 * AREA_CHOOSE_ITEM tag. It is registered before the tap and unregistered at the end.
 */
package ui.area

import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.config.ApiService
import com.example.config.CommonConfig
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.umeet.social.live.chat.R
import com.umeet.social.live.chat.host.AppHost
import lover.heart.date.sweet.sweetdate.meet.AreaListObserver
import lover.heart.date.sweet.sweetdate.party.PartyActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AreaChooserTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    /** Stands for the recommend lists, which reload on the chosen area. */
    class AreaListener {
        val chosen = ArrayList<String>()

        // Receives only events posted with the AREA_CHOOSE_ITEM tag, on the main thread. The test
        // expects exactly one, the confirmed area.
        @Subscribe(tags = [Tag("AREA_CHOOSE_ITEM")], thread = EventThread.MAIN_THREAD)
        fun areaRefresh(area: String) {
            chosen.add(area)
        }
    }

    @Test
    fun areasComeFromTheServerAndConfirmStoresTheChosenOne() {
        // the party screen stands for the meet screen, which hosts the selector
        val activity = host.start(Intent(RuntimeEnvironment.getApplication(), PartyActivity::class.java)) as FragmentActivity
        val listener = AreaListener().also { RxBus.get().register(it) }
        // what the meet screen's area selector does on a tap
        val dialog = AreaListDialogFragment.newInstance()
        dialog.show(activity.supportFragmentManager, "areaBottomDialogFragment")
        ApiService.fetchAreaList(AreaListObserver(dialog))
        // The list arrives asynchronously, so the test waits for all six entries before reading
        // it. If they never come, waitUntil's result fails assertTrue.
        assertTrue(host.waitUntil { dialog.getAdapter().data.size == 6 })
        assertEquals(listOf("All", "US", "BR", "CO", "IN", "PH"), dialog.getAdapter().data)

        val chips = dialog.dialog!!.findViewById<RecyclerView>(R.id.recyclerview)
        // Lets the chips get bound first, because findViewHolderForAdapterPosition gives null for
        // an unbound position and the !! below would then throw.
        host.run(seconds = 1)
        // Position 2 is "BR" in the list asserted above (0 All, 1 US, 2 BR).
        chips.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        dialog.dialog!!.findViewById<View>(R.id.confirm).performClick()
        // Gives the confirm handling and the RxBus delivery time to run before the checks.
        host.run(seconds = 1)

        assertEquals("BR", CommonConfig.instance.userId)
        assertEquals(listOf("BR"), listener.chosen)
        RxBus.get().unregister(listener)
    }
}
