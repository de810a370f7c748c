package app

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.belmerix.news.lib.notification.NotificationService
import java.util.concurrent.TimeUnit

/** Schedules the periodic news notification: the NotificationService worker posts an article. */
object NewsScheduler {

    const val WORK_NAME = "news_notification"
    const val ACTION_POST_ARTICLE = "com.belmerix.news.lib.action.POST_ARTICLE"
    private const val INTERVAL_HOURS = 4L

    /** Keeps the existing schedule, so calling it again (boot, clock change, keep-alive) is safe. */
    @JvmStatic
    fun schedule(context: Context) {
        val request = PeriodicWorkRequest.Builder(NotificationService::class.java, INTERVAL_HOURS, TimeUnit.HOURS)
            .setInputData(Data.Builder().putString("action", ACTION_POST_ARTICLE).build())
            .build()
        WorkManager.getInstance(context.applicationContext)
            .enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request)
    }
}
