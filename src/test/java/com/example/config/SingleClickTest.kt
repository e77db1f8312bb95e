/*
 * Checks setSingleClickListener: with the default interval, a second click right after the first
 * is dropped, while an interval of 0 lets the next click through.
 */
package com.example.config

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SingleClickTest {
    @Test
    fun aSecondClickWithinTheIntervalIsDropped() {
        val view = View(RuntimeEnvironment.getApplication())
        var clicks = 0
        // The counter is shared by both listeners, so the second listener counts from 1 to 2.
        view.setSingleClickListener { clicks++ }
        view.performClick()
        view.performClick()
        assertEquals(1, clicks)

        // with no interval the next click passes
        view.setSingleClickListener(0) { clicks++ }
        view.performClick()
        assertEquals(2, clicks)
    }
}
