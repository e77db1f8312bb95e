/*
 * A JobService that reschedules itself each time it runs, so jobs keep firing about every 5 to 10
 * seconds while the system allows it, and each run shows a toast.
 */
package lover.heart.date.sweet.sweetdate.hack

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Intent
import com.example.config.Logger
import lover.heart.date.sweet.sweetdate.utils.NotifyHelper

class AlarmJobSchedule : JobService() {
    override fun onCreate() {
        super.onCreate()
        Logger.log(TAG, "===onCreate===")
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.log(TAG, "===onDestroy===")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.log(TAG, "===onStartCommand===")
        return START_STICKY
    }

    override fun onStartJob(params: JobParameters): Boolean {
        Logger.log(TAG, "===onStartJob===")
        val jobScheduler = getSystemService(JOB_SCHEDULER_SERVICE) as JobScheduler
        val serviceName = ComponentName(this, AlarmJobSchedule::class.java)
        // Scheduling under the fixed ID 123 replaces any pending job with that ID instead of
        // adding another. The job may run after 5 s and must run by 10 s, needs only some network
        // and neither charging nor idle, and is not kept across reboots.
        val jobInfo = JobInfo.Builder(123, serviceName)
            .setMinimumLatency(5000)
            .setOverrideDeadline(10000)
            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
            .setRequiresCharging(false)
            .setRequiresDeviceIdle(false)
            .setPersisted(false)
            .setBackoffCriteria(3000, JobInfo.BACKOFF_POLICY_LINEAR)
            .build()
        jobScheduler.schedule(jobInfo)
        NotifyHelper.showToast("Alarm JobSchedule start")
        // Returning true reports the job as still running; the false from onStopJob asks the
        // system not to retry a stopped job.
        return true
    }

    override fun onStopJob(params: JobParameters): Boolean {
        Logger.log(TAG, "===onStopJob===")
        return false
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        Logger.log(TAG, "onTaskRemoved: ")
    }

    companion object {
        private const val TAG = "AlarmJobSchedule"
    }
}
