package com.example.config

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import lover.heart.date.sweet.sweetdate.landing.LandingAdActivity

/** Holds the application context and follows the activities that are alive, for code outside an activity. */
object App2 {
    /** A landing ad that arrived after the landing screen moved on is shown on its own screen. */
    fun onLandingAdSkipped() {
        val context = AppContext.getContext()
        context.startActivity(Intent(context, LandingAdActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    object AppContext : Application.ActivityLifecycleCallbacks {
        private lateinit var app: Application
        private val activities = ArrayList<Activity>()
        private var started = 0

        /** Called once by the Application in onCreate. */
        fun init(application: Application) {
            app = application
            activities.clear()
            started = 0
            application.registerActivityLifecycleCallbacks(this)
        }

        fun getContext(): Context = app

        /** The signed-in account's id (stored at login), or null while no one is signed in. */
        val user: String?
            get() = SpUtils.getInstances().getString(com.example.config.config.AppConfigKeys.ConfigKeyType.CONFIG_USER_ID, "")
                ?.takeIf { it.isNotEmpty() }

        /** The activity created last that is still alive, or null when none is. */
        fun getTopActivity(): Activity? = activities.lastOrNull()

        fun getActivityStack(): List<Activity> = ArrayList(activities)

        /** True while at least one activity of the app is started. */
        fun isForeground(): Boolean = started > 0

        /** Lays [view] over the top activity's window (in-app banners); nothing without an activity. */
        fun addView(view: android.view.View) {
            val decor = getTopActivity()?.window?.decorView as? android.view.ViewGroup ?: return
            (view.parent as? android.view.ViewGroup)?.removeView(view)
            decor.addView(view, android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        /** Takes a view laid by [addView] away again. */
        fun removeView(view: android.view.View) {
            (view.parent as? android.view.ViewGroup)?.removeView(view)
        }

        /** The page name events log for the screen [className]. */
        fun getPageUrl(className: String): String = className

        /** Finishes every activity and starts the launcher activity in a new task. */
        fun restartApp() {
            val intent = app.packageManager.getLaunchIntentForPackage(app.packageName) ?: return
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            getActivityStack().forEach { it.finish() }
            app.startActivity(intent)
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            activities.add(activity)
        }

        override fun onActivityStarted(activity: Activity) {
            started++
        }

        override fun onActivityResumed(activity: Activity) {
            // the resumed activity is the one on top
            if (activities.remove(activity)) activities.add(activity)
        }

        override fun onActivityPaused(activity: Activity) = Unit

        override fun onActivityStopped(activity: Activity) {
            started--
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

        override fun onActivityDestroyed(activity: Activity) {
            activities.remove(activity)
        }
    }
}
