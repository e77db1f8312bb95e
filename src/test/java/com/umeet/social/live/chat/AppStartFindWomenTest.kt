/*
 * Runs the start command with the find-women switch on and screenshots sent to a temporary folder.
 * It then checks that exactly three PNGs were saved, numbered in order from the landing screen
 * through the guide's start screen to Home, and that the Home one has content.
 */
package com.umeet.social.live.chat

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartFindWomenTest {
    private val dir = Files.createTempDirectory("shots").toFile()

    @After
    fun tearDown() {
        System.clearProperty("app.findWomen")
        System.clearProperty("screenshot.dir")
        // Both properties are cleared so that later runs of AppStart in this JVM get its defaults
        // again.
        dir.deleteRecursively()
    }

    @Test
    fun theStartCommandGoesOnPastTheGuideToHomeWhenTold() {
        System.setProperty("app.findWomen", "true")
        System.setProperty("screenshot.dir", dir.path)
        AppStart().start()
        val shots = dir.list()!!.sorted()
        assertEquals(listOf("1-LandingActivity.png", "2-GuideStartActivity.png", "3-HomeActivity.png"), shots)
        assertTrue(File(dir, "3-HomeActivity.png").length() > 0)
    }
}
