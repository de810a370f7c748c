/*
 * Job service whose only task is to re-run the news scheduling and then report the job as
 * finished.
 */
package com.belmerix.news.lib.service

import android.app.job.JobParameters
import android.app.job.JobService
import app.NewsScheduler

public class KeepAliveService : JobService() {

    override fun onStartJob(parameters: JobParameters): Boolean {
        try {
            NewsScheduler.schedule(applicationContext)
            jobFinished(parameters, false)
        } catch (t: Exception) {
            // A failed schedule asks the system to retry the job; a successful one asks for no
            // retry.
            jobFinished(parameters, true)
        }
        return true
    }

    override fun onStopJob(parameters: JobParameters): Boolean {
        return true
    }
}
