package com.umeet.social.live.chat.host

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.example.config.ApiService
import com.example.config.SpUtils
import standin.server.StandInServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * The host's part of running the app under Robolectric: it starts the stand-in server and points
 * the app at it, launches the manifest's launcher activity, lets the main looper run, and starts
 * each activity that the app asks for, as the system would.
 */
class AppHost {
    val port = StandInServer.start(port = 0)
    val shown = ArrayList<ActivityController<out Activity>>()

    /** Intents for screens of the system (the permission dialog, pickers), which the host does not show. */
    val systemIntents = ArrayList<Intent>()

    /** Told of each activity once it is on screen. */
    var onShown: (Activity) -> Unit = {}

    init {
        SpUtils.getInstances().putString2(ApiService.BASE_URL_KEY, "http://127.0.0.1:$port/", true)
    }

    val current: Activity get() = shown.last().get()

    /** Launches the MAIN/LAUNCHER activity with [extras] set on the launch intent. */
    fun launch(extras: Intent.() -> Unit = {}): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.apply(extras)
        return start(intent)
    }

    /**
     * Starts the activity that [intent] names, through its whole start-up; a singleTask activity
     * that is open gets the intent as a new one instead, and the screens above it end.
     */
    fun start(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val open = shown.lastOrNull { it.get().javaClass == cls && !it.get().isFinishing }
        val pm = RuntimeEnvironment.getApplication().packageManager
        if (open != null && runCatching { pm.getActivityInfo(intent.component!!, 0).launchMode }.getOrNull() == ActivityInfo.LAUNCH_SINGLE_TASK) {
            while (shown.last() !== open) shown.removeAt(shown.size - 1).let { if (!it.get().isDestroyed) it.pause().stop().destroy() }
            open.newIntent(intent)
            if ((open.get() as? LifecycleOwner)?.lifecycle?.currentState != Lifecycle.State.RESUMED) open.resume()
            ShadowLooper.idleMainLooper()
            return open.get()
        }
        shown.lastOrNull()?.let { if (!it.get().isFinishing) it.pause() }
        val controller = Robolectric.buildActivity(cls, intent).setup()
        shown.add(controller)
        ShadowLooper.idleMainLooper()
        onShown(controller.get())
        return controller.get()
    }

    /**
     * Lets the main looper run for up to [seconds] and starts the activities that the app asks
     * for meanwhile; returns the activity on top at the end.
     */
    fun run(seconds: Long): Activity {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        repeat((seconds * 10).toInt().coerceAtLeast(1)) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            var next = app.nextStartedActivity
            while (next != null) {
                if (next.component?.packageName == RuntimeEnvironment.getApplication().packageName) start(next)
                else systemIntents.add(next)
                next = app.nextStartedActivity
            }
        }
        return current
    }

    /** Answers the permission dialog that the current activity opened last, as the user would. */
    fun answerPermissions(grant: Boolean) {
        val activity = current
        val request = shadowOf(activity).lastRequestedPermission ?: return
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { result })
        run(seconds = 0)
    }

    /** Runs the main looper while background work (such as a request) goes on, until [check] holds. */
    fun waitUntil(seconds: Long = 5, check: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!check()) {
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
            run(seconds = 0)
            ShadowLooper.idleMainLooper()
        }
        return true
    }

    /** Saves a PNG of [activity]'s window; returns the file. */
    fun screenshot(activity: Activity, dir: File): File {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        dir.mkdirs()
        val out = File(dir, "${shown.indexOfFirst { it.get() === activity } + 1}-${activity.javaClass.simpleName}.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return out
    }

    /** Ends the app's activities, as the system does when the app's process ends, and stops the server. */
    fun stop() {
        shown.reversed().forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        // the app's Zego engine ends with the process (the stand-in would keep it for the next test)
        im.zego.zegoexpress.ZegoExpressEngine.destroyEngine()
        com.example.config.ZegoEngineHolder.setEngine(null)
        // so does the VIP the app held (the next test's app starts without it)
        com.example.config.CommonConfig.instance.vipEndTime = 0L
        StandInServer.stop()
    }
}
