/*
 * Syncs each stored feed whose last fetch is older than the configured interval, and manages the
 * single unique periodic work named SYNC_FEEDS. schedulePeriodicSync observes that unique work
 * once and calls restart only when no work info exists. restart cancels any existing work and, if
 * sync is enabled, enqueues a new periodic request with network and battery constraints. doWork
 * and restart read the same pref_sync and pref_sync_frequency settings, so the run period and the
 * staleness threshold use the same number of hours, with a default of 2.
 */
package com.belmerix.news.lib.service

import android.content.Context
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.res.FeedEntryDao
import common.Logger
import app.res.PreferenceStore
import app.res.RssFeedDao
import com.belmerix.news.lib.appwidget.NewsFeedAppWidgetProvider
import java.util.concurrent.TimeUnit

public class SyncFeedsWorker(appContext: Context, workerParams: WorkerParameters,
                             mSettings: PreferenceStore,
                             mRssFeedDao: RssFeedDao,
                             feedEntryDao: FeedEntryDao)
    : SyncWorker(appContext, workerParams, mSettings, mRssFeedDao, feedEntryDao) {

    override suspend fun doWork(): Result {

        val store = PreferenceStore.getInstance(applicationContext)

        // Returning success while sync is disabled avoids a retry, but the periodic work stays
        // enqueued until restart runs.
        if (!store.getBoolean("pref_sync", true)) {
            // Sync is disabled: nothing to do
            return Result.success()
        }

        // The frequency preference holds whole hours as a string; with no value the interval is 2
        // hours, which gives a threshold of 7,200,000 ms.
        val syncIntervalHours = (store.getString("pref_sync_frequency", null)?.toInt() ?: 2)
        val syncTimeMillisThreshold = TimeUnit.HOURS.toMillis(syncIntervalHours.toLong())

        val iterator = rssFeedDao.getAll().iterator()

        while (iterator.hasNext()) {
            
            val feed = iterator.next()

            try {

                // With a 2-hour threshold, a feed fetched 90 minutes ago is skipped, while one
                // fetched 3 hours ago, or never fetched, is synced.
                if (feed.fetchDate != null && (System.currentTimeMillis() - feed.fetchDate!!.time) < syncTimeMillisThreshold) {

                    // Fetched recently enough, skip this feed
                    
                } else {

                    syncFeed(feed)
                    
                    NewsFeedAppWidgetProvider.notifyFeedChanged(applicationContext, feed)
                    
                }
                
            } catch (ex: Exception) {
                // Errors are caught per feed, so one failing feed is logged and the loop continues
                // with the rest.
                Logger.e("doWork: error syncing rss feed, %s", ex.message)
            }
        }

        // The sync time is recorded even when some feeds were skipped or failed.
        store.putLong("launcher.last_feeds_sync_time", System.currentTimeMillis())

        return Result.success()
        
    }

    public companion object {

        public fun schedulePeriodicSync(context: Context) {
            try {
                val liveData = WorkManager.getInstance(context).getWorkInfosForUniqueWorkLiveData("SYNC_FEEDS")
                // The observer removes itself on its first callback, so each call checks the work
                // state only once.
                liveData.observeForever(PeriodicWorkObserver(liveData, context))
            } catch (ex: Exception) {
                Logger.e("schedulePeriodicSync: error querying existing work, %s", ex.message)
                // If the query fails, the periodic work is rebuilt from scratch.
                restart(context)
            }
        }

        public fun restart(context: Context) {

            val uniqueWorkName = "SYNC_FEEDS"
            
            try {

                val workManager = WorkManager.getInstance(context)

                // Cancelling first means that turning sync off in the preferences leaves no
                // periodic work behind.
                workManager.cancelUniqueWork(uniqueWorkName)

                val store = PreferenceStore.getInstance(context)

                if (store.getBoolean("pref_sync", true)) {

                    val syncIntervalHours = (store.getString("pref_sync_frequency", null)?.toInt() ?: 2)

                    val constraints = Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .setRequiresBatteryNotLow(true)
                            .setRequiresCharging(false)
                            .setRequiresStorageNotLow(false)
                            .apply {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    setRequiresDeviceIdle(false)
                                }
                            }
                            .build()

                    // The request repeats every syncIntervalHours, with a 10-minute flex window at
                    // the end of each period.
                    val workRequest = PeriodicWorkRequest.Builder(
                            SyncFeedsWorker::class.java,
                            syncIntervalHours.toLong(), TimeUnit.HOURS,
                            10L, TimeUnit.MINUTES)
                            .setConstraints(constraints)
                            .build()

                    // REPLACE swaps out any work still registered under the same name.
                    workManager.enqueueUniquePeriodicWork(
                            uniqueWorkName,
                            ExistingPeriodicWorkPolicy.REPLACE,
                            workRequest)

                }

            } catch (ex:Exception) {
                Logger.e("schedulePeriodicSyncInternal: error enqueuing periodic work, %s", ex.message)
            }

        }

        private class PeriodicWorkObserver(
                private val data: LiveData<MutableList<WorkInfo>>,
                private val context: Context)
            : Observer<MutableList<WorkInfo>> {

            override fun onChanged(t: MutableList<WorkInfo>?) {
                // Removing the observer first stops further callbacks; only a null or empty list,
                // meaning no SYNC_FEEDS work exists, triggers restart, so existing periodic work
                // keeps its schedule.
                data.removeObserver(this)
                if (t.isNullOrEmpty()) {
                    restart(context)
                }

            }
        }
    }
}
