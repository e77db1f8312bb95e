package com.umeet.social.live.chat

import android.view.View
import com.umeet.social.live.chat.host.AppHost
import lover.heart.date.sweet.sweetdate.R
import lover.heart.date.sweet.sweetdate.guide.GuideStartActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command's body (see RunApp): launches the app from its launcher activity and lets it
 * run to the screens it reaches by itself, printing and saving each one; with -Dapp.findWomen=true it
 * goes on past the guide's start screen as a user would, to Home.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val host = AppHost()
        val dir = File(System.getProperty("screenshot.dir", "target/screenshots"))
        try {
            host.onShown = { activity -> println("shown: ${activity.javaClass.name} -> ${host.screenshot(activity, dir)}") }
            host.launch()
            host.run(seconds = 12)
            // -Dapp.findWomen=true: past the guide's start screen by its "Find women now", on to Home
            val guide = host.current
            if (System.getProperty("app.findWomen") == "true" && guide is GuideStartActivity) {
                guide.findViewById<View>(R.id.find_women).performClick()
                host.run(seconds = 6)
            }
        } finally {
            host.stop()
        }
    }
}
