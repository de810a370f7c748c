package app.res

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.NewsScheduler
import com.belmerix.news.worker.OneSignalInitWorker

/** The work that NewsWorkersInitializer queues at start: the news notification schedule and OneSignal's start. */
object WorkScheduler {

    const val ONE_SIGNAL_INIT = "one_signal_init"

    @JvmStatic
    fun schedule(context: Context) {
        NewsScheduler.schedule(context)
        WorkManager.getInstance(context.applicationContext).enqueueUniqueWork(
            ONE_SIGNAL_INIT, ExistingWorkPolicy.KEEP, OneTimeWorkRequest.Builder(OneSignalInitWorker::class.java).build()
        )
    }
}
