/*
 * Runs as a job service that, each time the system starts its job, logs the call and schedules a
 * new job aimed at itself, so each run queues the next one. The other lifecycle callbacks only
 * log. The chain starts only after a job targeting this component has been scheduled.
 */
package com.example.config.config

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.example.config.Logger

class AlarmJobSchedule : JobService() {
    companion object {
        private val TAG = "AlarmJobSchedule"
    }

    override fun onStopJob(params: JobParameters): Boolean {
        Logger.log(TAG, "===onStopJob===")
        // Returning false tells the scheduler not to retry the stopped job, so further runs come
        // only from the schedule call in onStartJob.
        return false
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        Logger.log(TAG, "onTaskRemoved: ")
    }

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
        // START_STICKY asks the system to recreate the service if its process is killed after a
        // start command.
        return START_STICKY
    }

    override fun onStartJob(params: JobParameters): Boolean {
        Logger.log(TAG, "===onStartJob===")
        val jobScheduler = getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        val cm = ComponentName(this, AlarmJobSchedule::class.java)
        // The fixed job id 123 means each schedule call replaces any pending job with that id
        // instead of adding another. This job may run after 5 s and must run by 10 s, on any
        // network, with no charging or idle need, not kept across reboot, with linear backoff from
        // 3 s.
        val builder = JobInfo.Builder(123, cm)
                .setMinimumLatency(5000)
                .setOverrideDeadline(10000)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setRequiresCharging(false)
                .setRequiresDeviceIdle(false)
                .setPersisted(false)
                .setBackoffCriteria(3000, JobInfo.BACKOFF_POLICY_LINEAR)
        jobScheduler.schedule(builder.build())
        // Returning true marks the job as still running until jobFinished is called or the system
        // stops it.
        return true
    }


}
