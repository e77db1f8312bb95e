package com.umeet.social.live.chat

import com.umeet.social.live.chat.host.AppHost
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command's body (see RunApp): launches the app from its launcher activity and lets it
 * run to the screens it reaches by itself, printing and saving each one.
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
        } finally {
            host.stop()
        }
    }
}
