package lover.heart.date.sweet.sweetdate.meet

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.umeet.social.live.chat.host.AppHost
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** What the meet tests share: a home tab page on screen, and the screen the app asks for next. */
object MeetTestSupport {
    /** Puts [page] on screen as the home screen's tab pager holds it. */
    fun AppHost.openTab(page: Fragment): AppCompatActivity {
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        shown.add(screen)
        screen.get().supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        return screen.get()
    }

    /** The next screen the app asks for, waiting up to [seconds] (the host does not start it). */
    fun nextScreen(seconds: Long = 5): Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            app.nextStartedActivity?.let { return it }
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        return null
    }

    /** Lays [list] out on a phone-sized screen so its rows exist. */
    fun layOut(list: RecyclerView) {
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
    }
}
