/*
 * Drives two BaseActivity subclasses through Robolectric's lifecycle controller and checks that
 * App2.AppContext follows them. The top activity is the one most recently resumed. The stack holds
 * both while both exist. Foreground ends once the last visible one is stopped.
 */
package com.example.config

import com.example.config.base.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class App2Test {
    class First : BaseActivity()
    class Second : BaseActivity()

    @Test
    fun followsTheTopActivityAndForeground() {
        val first = Robolectric.buildActivity(First::class.java).setup()
        assertSame(first.get(), App2.AppContext.getTopActivity())
        assertTrue(App2.AppContext.isForeground())

        val second = Robolectric.buildActivity(Second::class.java).setup()
        /**
         * Only first is paused and stopped; second stays resumed, so it is the top and both
         * activities are still counted.
         */
        first.pause().stop()
        assertSame(second.get(), App2.AppContext.getTopActivity())
        assertEquals(2, App2.AppContext.getActivityStack().size)

        /**
         * After second is destroyed, the top falls back to first; since first is already stopped,
         * nothing is in the foreground.
         */
        second.pause().stop().destroy()
        assertSame(first.get(), App2.AppContext.getTopActivity())
        assertFalse(App2.AppContext.isForeground())
    }
}
