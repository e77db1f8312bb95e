package lover.heart.date.sweet.sweetdate.guide

import android.app.Activity
import java.lang.ref.WeakReference

/** Keeps the guide's screens, so that the guide closes as a whole once it hands over to Home. */
object GuideRouter {
    private val screens = ArrayList<WeakReference<Activity>>()

    /** Counts [activity] as a screen of the running guide. */
    fun route(activity: Activity) {
        screens.removeAll { it.get() == null || it.get() === activity }
        screens.add(WeakReference(activity))
    }

    /** Finishes every guide screen that is still open. */
    fun finishGuide() {
        screens.mapNotNull { it.get() }.forEach { it.finish() }
        screens.clear()
    }
}
