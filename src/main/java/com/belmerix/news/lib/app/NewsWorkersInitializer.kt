/*
 * Schedules the app's background work at startup: trending topics, periodic feed sync and server
 * value refresh, then a general scheduler call. It returns itself because only the side effects
 * matter, and its dependencies make logging, default settings and WorkManager ready before
 * anything is scheduled.
 */
package com.belmerix.news.lib.app

import android.content.Context
import androidx.annotation.Keep
import androidx.startup.Initializer
import app.res.WorkScheduler
import com.belmerix.launcher3.app.LoggingInitializer
import com.belmerix.launcher3.app.WorkManagerInitializer
import com.belmerix.launcher3.config.ServerValuesWorker
import com.belmerix.launcher3.config.SharedServerValues
import com.belmerix.news.lib.service.SyncFeedsWorker
import com.belmerix.news.lib.worker.TrendingTopicsWorker

@Keep
class NewsWorkersInitializer : Initializer<NewsWorkersInitializer> {
    /**
     * Logging, default settings and WorkManager must exist before any worker is scheduled.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> = listOf(
            LoggingInitializer::class.java,
            NewsSettingsInitializer::class.java,
            WorkManagerInitializer::class.java
    )

    override fun create(context: Context): NewsWorkersInitializer {
        TrendingTopicsWorker.enqueue(context)
        SyncFeedsWorker.schedulePeriodicSync(context)
        ServerValuesWorker.enqueue(context, SharedServerValues(context))

        // Runs after the three enqueues without waiting on them.
        WorkScheduler.schedule(context)
        return this
    }
}
