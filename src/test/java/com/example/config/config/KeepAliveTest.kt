/*
 * Follows the keep-alive loop through Robolectric shadows instead of real time. Starting
 * AlarmService sets an alarm whose pending intent targets AlarmReceiver. The receiver starts the
 * service again, and one run of the AlarmJobSchedule job queues the next job. Each step is read
 * from the shadowed AlarmManager, the application and the JobScheduler.
 */
package com.example.config.config

import android.app.AlarmManager
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PersistableBundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class KeepAliveTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun theAlarmLoopRestartsTheServiceAndTheJobReschedulesItself() {
        // the service sets a one-shot alarm 3 s ahead that fires AlarmReceiver
        val before = System.currentTimeMillis()
        // startCommand passes flags 0 and start id 1.
        Robolectric.buildService(AlarmService::class.java, Intent(app, AlarmService::class.java)).create().startCommand(0, 1)
        // Idling runs any work the service posted to the main looper before the alarm is read.
        ShadowLooper.idleMainLooper()
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        // The window runs from the clock before start plus 3000 ms to the clock now plus 3000 ms,
        // which allows for time passing while the service starts.
        assertTrue(alarm.triggerAtTime in before + 3000..System.currentTimeMillis() + 3000)
        // savedIntent is the intent wrapped inside the alarm's PendingIntent.
        val fired = shadowOf(alarm.operation).savedIntent
        assertEquals(AlarmReceiver::class.java.name, fired.component!!.className)

        // the receiver starts the service again
        AlarmReceiver().onReceive(app, fired)
        assertEquals(AlarmService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // each run of the job schedules the next under id 123, 5 to 10 s later
        val params = JobParameters::class.java.constructors.single { it.parameterCount == 13 }
            .newInstance(null, null, 123, PersistableBundle(), Bundle(), null, 0, false, false, false, null, null, null) as JobParameters
        // onStartJob is called directly on the created service instance.
        Robolectric.buildService(AlarmJobSchedule::class.java).create().get().onStartJob(params)
        val job = (app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).getPendingJob(123)!!
        // The pending job waits at least 5000 ms, with a deadline of 10000 ms.
        assertEquals(5000, job.minLatencyMillis)
        assertEquals(10000, job.maxExecutionDelayMillis)
    }
}
