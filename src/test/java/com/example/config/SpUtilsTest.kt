/*
 * Seeds a plain SharedPreferences file and opens SpUtils under the same name, checking that
 * SpUtils takes the values over and empties the old file. It then round-trips strings, longs,
 * booleans and lists, including an empty list, which reads back as an empty list.
 */
package com.example.config

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SpUtilsTest {
    @Test
    fun oldPreferencesAreImportedOnceAndValuesRoundTrip() {
        val old = RuntimeEnvironment.getApplication().getSharedPreferences("imported", Context.MODE_PRIVATE)
        // commit() writes synchronously, so the values exist before SpUtils is opened.
        old.edit().putString("name", "Guest_1").putInt("count", 3).commit()

        val sp = SpUtils.getInstance("imported")
        assertEquals("Guest_1", sp.getString("name"))
        assertEquals(3, sp.getInt("count", 0))
        // the old file is emptied, so a later import cannot overwrite newer values
        assertTrue(old.all.isEmpty())

        sp.putString2("name", "Anna", commit = true)
        sp.putLong2("time", 42L)
        sp.putBoolean2("shown", true)
        // A second getInstance under the same name reads the committed "Anna", not the imported
        // "Guest_1".
        assertEquals("Anna", SpUtils.getInstance("imported").getString("name"))
        assertEquals(42L, sp.getLong("time"))
        assertTrue(sp.getBoolean("shown"))

        sp.putList("tags", listOf("a", "b"))
        assertEquals(listOf("a", "b"), sp.getList("tags", String::class.java))
        sp.putList<String>("tags", emptyList())
        assertEquals(emptyList<String>(), sp.getList("tags", String::class.java))
    }
}
