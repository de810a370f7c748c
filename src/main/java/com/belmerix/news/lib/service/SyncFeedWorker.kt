/*
 * Worker that syncs one feed, named by a positive id in its input data, and then tells the news
 * widget provider that the feed changed. schedule enqueues a single run that carries that id.
 * doWork looks the feed up and returns failure without a retry when the id is not positive or no
 * feed matches. Any exception is logged and also ends in failure.
 */
package com.belmerix.news.lib.service

import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.res.FeedEntryDao
import common.Logger
import app.res.PreferenceStore
import app.res.RssFeedDao
import com.belmerix.news.lib.appwidget.NewsFeedAppWidgetProvider

public class SyncFeedWorker(appContext: Context, workerParams: WorkerParameters,
                            mSettings: PreferenceStore,
                            mRssFeedDao: RssFeedDao,
                            feedEntryDao: FeedEntryDao)
    : SyncWorker(appContext, workerParams, mSettings, mRssFeedDao, feedEntryDao) {

    override suspend fun doWork(): Result {

        try {

            // A missing feed_id gives -1, which the positivity check below rejects just like zero
            // or a negative id.
            val feedId = inputData.getLong("feed_id", -1L)

            if (feedId <= 0L) {

                Logger.w("doWork: feed id must be positive, [%d]", feedId)

                return Result.failure()

            } else {

                val feed = rssFeedDao.findById(feedId)

                if (feed == null) {

                    Logger.w("doWork: no feed found for id, [%d]", feedId)

                    return Result.failure()

                } else {

                    syncFeed(feed)

                    // The widget is notified only after syncFeed returns normally; if syncFeed
                    // throws, the catch below logs the error and the worker fails.
                    NewsFeedAppWidgetProvider.notifyFeedChanged(applicationContext, feed)

                    return Result.success()

                }

            }

        } catch (ex : Exception) {

            Logger.e("doWork: error syncing rss feed, %s", ex.message)

        }
        
        return Result.failure()
        
    }

    public companion object {

        public fun schedule(context: Context, feedId: Long) {
            try {
                val workRequest = OneTimeWorkRequest.Builder(SyncFeedWorker::class.java)
                        .setInputData(Data.Builder().putLong("feed_id", feedId).build())
                        .build()
                // Enqueue errors are logged and swallowed, so the caller gets no signal that the
                // sync was not queued.
                WorkManager.getInstance(context).enqueue(workRequest)
            } catch (ex: Exception) {
                Logger.e("scheduleOneTimeSync: error enqueuing one time work, %s", ex.message)
            }
        }
    }
}
