/*
 * Every four hours, downloads the trending-topic list and turns it into RSS feed rows in the local
 * database. enqueue registers a unique periodic request that needs a network connection and
 * replaces any existing schedule. doWork picks the dev or regular list by the debuggable flag and
 * accepts the payload only when lastModified is present. An empty or null topic list sets the
 * status of every feed to 3; otherwise storeTopics localises and inserts the topics. Either way,
 * feed entries are cleared and the sync time is saved, and every error path returns failure rather
 * than retry, leaving the next attempt to the following period.
 */
package com.belmerix.news.lib.worker

import android.content.Context
import android.os.Build
import android.text.TextUtils
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.res.FeedEntryDao
import common.Logger
import app.res.RssFeedDao
import app.res.getPreferenceStore
import app.res.isDebuggable
import app.res.serverUrl
import app.res.translate
import com.belmerix.launcher3.app.HttpClientInitializer
import com.belmerix.news.lib.data.feed.model.TrendingRssFeed
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import java.util.ArrayList
import java.util.Locale
import java.util.concurrent.TimeUnit

class TrendingTopicsWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val rssFeedDao: RssFeedDao,
    private val feedEntryDao: FeedEntryDao
) : CoroutineWorker(appContext, workerParams) {

    companion object {
        private const val TAG = "TrendingTopics"

        fun enqueue(context: Context) {
            try {
                val constraints = Constraints.Builder().apply {
                    setRequiredNetworkType(NetworkType.CONNECTED)
                    setRequiresCharging(false)
                    setRequiresStorageNotLow(false)
                    setRequiresBatteryNotLow(false)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        setRequiresDeviceIdle(false)
                    }
                }
                // A four-hour period with no flex interval and no backoff settings.
                val workRequest =
                    PeriodicWorkRequestBuilder<TrendingTopicsWorker>(4L, TimeUnit.HOURS)
                        .setConstraints(constraints.build())
                        .build()
                val workManager = WorkManager.getInstance(context.applicationContext)
                workManager.cancelAllWorkByTag(TAG)
                // With REPLACE, each call cancels the existing periodic work and starts a new
                // schedule, so the four-hour timer restarts from this call.
                workManager.enqueueUniquePeriodicWork(
                    TAG, ExistingPeriodicWorkPolicy.REPLACE, workRequest
                )
            } catch (e: Exception) {
                Logger.i("enqueue: error enqueuing trending topics work, ${e.message}")
                FirebaseCrashlytics.getInstance()
                    .recordException(RuntimeException("work manager : trending topics", e))
            }
        }
    }

    /**
     * Captured when the worker is constructed and used for every topic in storeTopics.
     */
    private val locale = Locale.getDefault()

    private interface TrendingTopicsApi {
        @GET("/launcher.store/news/trending_topics.json")
        suspend fun fetchTopics(): Response<TrendingTopicsResponse>

        @GET("/launcher.store/news/trending_topics_dev.json")
        suspend fun fetchDevTopics(): Response<TrendingTopicsResponse>
    }

    /**
     * A Retrofit client is built for each worker instance; serverUrl receives the default host and
     * returns the base URL, and the HTTP client comes from HttpClientInitializer.
     */
    private val api: TrendingTopicsApi = Retrofit.Builder()
        .baseUrl(serverUrl("https://s3.amazonaws.com"))
        .client(HttpClientInitializer.getInstance(appContext))
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(TrendingTopicsApi::class.java)

    override suspend fun doWork(): Result {
        return try {
            // Debuggable builds read the dev topic list; release builds read the regular one.
            val trendingTopicsResponse = if (applicationContext.isDebuggable()) {
                api.fetchDevTopics()
            } else {
                api.fetchTopics()
            }
            // A null body from an unsuccessful response becomes an empty response, whose null
            // lastModified leads to failure below.
            val body = trendingTopicsResponse.body() ?: TrendingTopicsResponse()
            if (body.lastModified != null) {
                val topics: List<TrendingTopicsResponse.TrendingTopic>? = body.trendingTopics
                if (topics.isNullOrEmpty()) {
                    rssFeedDao.setAllStatus(3)
                } else {
                    storeTopics(topics)
                }
                // Feed entries are cleared in both branches, after the feed table has been
                // updated.
                feedEntryDao.clear()
                applicationContext.getPreferenceStore().putLong(
                    "launcher.last_trending_topics_sync", System.currentTimeMillis()
                )
                Result.success()
            } else {
                Result.failure()
            }
        } catch (t: Throwable) {
            Logger.i("doWork: error syncing trending topics, ${t.message}")
            // Any thrown error, including a null query or display name in storeTopics, ends the
            // run as failure without updating the sync time.
            Result.failure()
        }
    }

    /**
     * Mutates each topic in place: for a non-English locale with a non-empty translation, both
     * displayName and query are replaced by that text. For example, a topic with translations
     * {"de": "Fussball"} on a German device gets "Fussball" as its title and as the input to
     * translate, which produces feedUrl. tags joins icon name and colour with a colon, e.g.
     * "star:#ff0", and every row is built with id 0L. The ids returned by insert are then set to
     * status 3.
     */
    private fun storeTopics(topics: List<TrendingTopicsResponse.TrendingTopic>) {
        val feeds = ArrayList<TrendingRssFeed>(topics.size)
        val processedTopics = ArrayList<String>(topics.size)
        for (topic in topics) {
            // Locale.language is a lowercase code, so English locales of any region keep the
            // original text.
            if ("en" != locale.language) {
                if (!TextUtils.isEmpty(topic.translations?.get(locale.language))) {
                    topic.displayName = topic.translations?.get(locale.language)
                    topic.query = topic.translations?.get(locale.language)
                }
            }
            feeds.add(
                TrendingRssFeed(
                    id = 0L,
                    title = topic.displayName,
                    feedUrl = translate(applicationContext, topic.query!!),
                    tags = topic.faIconName + ":" + topic.faIconColor,
                    widgetClass = topic.widget
                )
            )
            processedTopics.add(topic.displayName!!)
        }
        val insertedIds = rssFeedDao.insert(feeds)
        rssFeedDao.updateStatus(insertedIds, 3)
    }
}
