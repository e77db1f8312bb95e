package lover.heart.date.sweet.sweetdate.view.hotgirl

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.config.ApiService
import com.example.config.DeviceId
import com.example.config.model.Girl
import com.example.config.model.GirlList
import com.example.config.view.RoundVideoView
import com.example.other.author.AuthorDetailActivity
import com.example.other.author.AuthorFragment
import com.example.other.chat.detail.ChatDetailActivity
import com.example.other.play.PlayVideoNewActivity
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import com.umeet.social.live.chat.R
import com.umeet.social.live.chat.host.AppHost
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import lover.heart.date.sweet.sweetdate.meet.MeetTestSupport.layOut
import lover.heart.date.sweet.sweetdate.meet.MeetTestSupport.nextScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import androidx.appcompat.app.AppCompatActivity
import standin.server.MeetArea
import standin.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class HotGirlsTest {
    private val host = AppHost()

    @After
    fun tearDown() = host.stop()

    @Test
    fun hotGirlsPlayTheirPreviewAndConfirmSendsTheirIdsForTheServersRoute() {
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        // Registered with the host like any shown screen.
        host.shown.add(screen)
        val activity = screen.get()
        // what the home screen does with the hot girls the server sends
        var girls: ArrayList<Girl>? = null
        // onNext keeps the list and errors are ignored, so a failed fetch shows up only as the
        // wait below timing out.
        ApiService.fetchHotGirls(object : Observer<GirlList> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(t: GirlList) { girls = t.itemList }
            override fun onError(e: Throwable) {}
            override fun onComplete() {}
        })
        assertTrue(host.waitUntil { girls != null })
        val dialog = HotGirlsDialog.newInstance(girls!!)
        dialog.show(activity.supportFragmentManager, "hot_girls")
        host.run(seconds = 1)

        val list = dialog.requireView().findViewById<RecyclerView>(R.id.rv_hot_girl_list)
        // Gives the list a 1080x1920 layout so row 0 exists.
        layOut(list)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Bella", row.findViewById<TextView>(R.id.tv_hot_girl_name).text.toString())
        val preview = row.findViewById<RoundVideoView>(R.id.player)
        assertEquals("http://127.0.0.1/video/m2001.mp4", preview.url)
        assertTrue(host.waitUntil { preview.currentState == GSYBaseVideoPlayer.CURRENT_STATE_PLAYING })

        row.findViewById<View>(R.id.iv_hot_girl_call).performClick()
        // nextScreen polls up to five seconds while idling the main looper.
        val call = nextScreen()!!
        assertEquals(PlayVideoNewActivity::class.java.name, call.component!!.className)
        assertEquals("Bella", (call.getSerializableExtra(PlayVideoNewActivity.ARG_EXTRA_DATA) as Girl).nickname)
        // The call is marked with the activityTag extra set to true.
        assertTrue(call.getBooleanExtra(PlayVideoNewActivity.activityTag, false))
        row.findViewById<View>(R.id.iv_hot_girl_message).performClick()
        assertEquals("u-m2001", nextScreen()!!.getStringExtra(ChatDetailActivity.getUdidKey()))
        row.performClick()
        val profile = nextScreen()!!
        assertEquals(AuthorDetailActivity::class.java.name, profile.component!!.className)
        assertEquals("m2001", profile.getStringExtra(AuthorFragment.ARG_AUTHOR_ID_KEY))

        dialog.requireView().findViewById<View>(R.id.tv_hot_girl_dialog_confirm).performClick()
        val route = nextScreen()!!
        assertEquals(ChatDetailActivity::class.java.name, route.component!!.className)
        assertEquals("m2001", route.getStringExtra(ChatDetailActivity.getUdidKey()))
        // pushedUdids holds one list per push; exactly one push is expected, carrying every girl's
        // author id in list order.
        assertEquals(listOf(girls!!.map { it.authorId }), MeetArea.meet(StandInServer.state).pushedUdids[DeviceId.deviceId.toString()])
    }

    @Test
    fun aHotGirlsChatFromHerRowOrSayHiStaysOpenWithHer() {
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        host.shown.add(screen)
        // Here the same list is fetched synchronously with blockingFirst.
        val dialog = HotGirlsDialog.newInstance(ApiService.getApi().hotGirls().blockingFirst().itemList!!)
        dialog.show(screen.get().supportFragmentManager, "hot_girls")
        host.run(seconds = 1)
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.rv_hot_girl_list)
        layOut(list)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_hot_girl_message).performClick()
        // Unlike the first test, the requested chat is actually started.
        val chat = host.start(nextScreen()!!)
        host.run(seconds = 1)
        assertFalse(chat.isFinishing)
        assertEquals("Bella", chat.findViewById<TextView>(com.example.other.R.id.title_top).text.toString())

        // "Say hi to all": the server's route names her by id only
        dialog.requireView().findViewById<View>(R.id.tv_hot_girl_dialog_confirm).performClick()
        val route = host.start(nextScreen()!!)
        host.run(seconds = 1)
        assertFalse(route.isFinishing)
        // A route naming her by id alone must not end in the "wrong id" toast.
        assertNotEquals("wrong id", ShadowToast.getTextOfLatestToast())
        // her record has no type: the header is still hers, once her record is back from the server
        val title = route.findViewById<TextView>(com.example.other.R.id.title_top)
        // The first argument reports the title shown if the wait runs out.
        assertTrue(title.text.toString(), host.waitUntil { title.text.toString() == "Bella" })
    }
}
