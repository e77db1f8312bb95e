/*
 * Checks the app's uncaught-exception handling. The default handler installed at start must be a
 * CrashHandler. Calling it directly must write exactly one crash log holding the exception
 * message, and must schedule an alarm whose pending intent opens LandingActivity.
 */
package lover.heart.date.sweet.sweetdate.utils

import android.app.AlarmManager
import com.example.config.DirectoryUtils
import lover.heart.date.sweet.sweetdate.landing.LandingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CrashHandlerTest {
    @Test
    fun anUncaughtExceptionWritesTheCrashLogAndSchedulesTheLandingScreenAgain() {
        // the Application installed the handler at start
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        assertTrue(handler is CrashHandler)
        // The handler is called directly rather than by throwing, so the test thread keeps running
        // to check the results.
        handler!!.uncaughtException(Thread.currentThread(), IllegalStateException("boom at home"))

        // Only files named with the crash- prefix count, and exactly one is expected.
        val logs = File(DirectoryUtils.getDirectory("crash")).listFiles()!!.filter { it.name.startsWith("crash-") }
        assertEquals(1, logs.size)
        assertTrue(logs[0].readText().contains("boom at home"))

        val alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager::class.java))
        // The alarm's PendingIntent keeps the intent it will send, read back through its shadow.
        val relaunch = shadowOf(alarms.nextScheduledAlarm!!.operation).savedIntent
        assertEquals(LandingActivity::class.java.name, relaunch.component!!.className)
    }
}
