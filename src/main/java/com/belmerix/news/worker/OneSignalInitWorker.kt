package com.belmerix.news.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.belmerix.news.lib.R
import com.onesignal.OneSignal

/**
 * Starts OneSignal with the app's id, so that its pushes reach the notification service extension
 * that the manifest names. Queued at each start by WorkScheduler.
 */
class OneSignalInitWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        OneSignal.initWithContext(applicationContext)
        OneSignal.setAppId(applicationContext.getString(R.string.onesignal_app_id))
        return Result.success()
    }
}
