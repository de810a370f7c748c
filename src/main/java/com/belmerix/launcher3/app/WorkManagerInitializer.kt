/*
 * Initializes WorkManager with an explicit configuration and returns the resulting singleton.
 */
package com.belmerix.launcher3.app

import android.content.Context
import android.util.Log
import androidx.annotation.Keep
import androidx.startup.Initializer
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import app.res.isDebuggable
import app.res.resolveComponent

@Keep
class WorkManagerInitializer : Initializer<WorkManager> {

    /**
     * Resolved from the application context through resolveComponent; WorkManager uses its
     * WorkerFactory to create workers.
     */
    interface WorkerFactoryProvider {
        fun getWorkerFactory(): WorkerFactory
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }

    override fun create(context: Context): WorkManager {
        // Debuggable builds log from INFO upward, other builds only ERROR. WorkManager.initialize
        // may run only once per process, so WorkManager's default initializer must not run as
        // well.
        val config = Configuration.Builder()
            .setMinimumLoggingLevel(if (context.isDebuggable()) Log.INFO else Log.ERROR)
            .setWorkerFactory(
                resolveComponent(
                    context.applicationContext, WorkerFactoryProvider::class.java
                ).getWorkerFactory()
            ).build()
        WorkManager.initialize(context, config)
        return WorkManager.getInstance(context)
    }
}
