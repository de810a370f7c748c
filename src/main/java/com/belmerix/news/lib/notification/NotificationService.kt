/*
 * Runs as a WorkManager coroutine worker that picks one feed entry and shows it as a system
 * notification, then stores a matching in-app notification record. doWork gates on the local hour
 * and the "action" input, then calls postArticleNotification, which takes the entry from JSON
 * input data or else searches the DAOs over a widening time window. The notification id comes from
 * a rotating counter kept in the preference store, and the same id keys both PendingIntents. After
 * posting, the entry is marked seen through the DAO and a NewsNotification row is inserted.
 */
package com.belmerix.news.lib.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.res.AppResourceIds
import app.res.getPreferenceStore
import app.res.isDebuggable
import app.res.trackEvent
import app.res.DrawableRes
import app.res.FeedEntryDao
import app.res.NewsNotificationDao
import app.res.NotificationBuilders
import app.res.PendingIntents
import app.res.RssFeedDao
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.data.user.model.NewsNotification
import timber.log.Timber
import java.util.Calendar
import java.util.Date

/**
 * The constructor takes three DAOs besides Context and WorkerParameters, so WorkManager's default
 * reflective factory cannot build it and a custom WorkerFactory has to supply them.
 */
class NotificationService(
    appContext: Context,
    workerParams: WorkerParameters,
    private val rssFeedDao: RssFeedDao,
    private val feedEntryDao: FeedEntryDao,
    private val newsNotificationDao: NewsNotificationDao
) : CoroutineWorker(appContext, workerParams) {

    companion object {
        // Cycles through ids 100..110 so that at most a few notifications stack up
        fun nextNotificationId(context: Context): Int {
            val pref = context.getPreferenceStore()
            val key = "launcher.next_notif_id"
            val next = pref.preferences.getInt(key, 0)
            // The read and the write are not atomic, so two concurrent callers can get the same
            // id.
            // Eleven ids are used, 100 to 110: a stored value of 10 returns 110 and resets the
            // counter to 0, so the twelfth post reuses id 100 and replaces that notification.
            val nextNext = if (next < 10) next + 1 else 0
            pref.edit().putInt(key, nextNext).apply()
            return 100 + next
        }
    }

    /**
     * Returns false for a null or empty title too, so untitled entries are never picked; the match
     * is a case-insensitive substring, e.g. "Local Obituary Notice" lowercases to contain "obit"
     * and is rejected.
     */
    fun isNotObituary(entry: FeedEntry): Boolean {
        val title = entry.title
        return !title.isNullOrEmpty() && !title.lowercase().contains("obit")
    }

    fun postArticleNotification() {
        val json = inputData.getString("feed_entry")
        // Malformed JSON makes Gson throw, which reaches doWork's catch and ends in a retry.
        val entry = json?.let { Gson().fromJson(it, FeedEntry::class.java) }

        var fbEntry: FeedEntry? = entry
        // The fallback steps share one Calendar and each moves it further back: 12 hours for the
        // first pass, 24 for local news, 96 for the shuffled pass and for getLatest.
        if (entry == null) {
            val calendar = Calendar.getInstance()
            calendar.add(Calendar.HOUR_OF_DAY, -12)

            val topStoriesId = rssFeedDao.getIdByName(applicationContext.getString(AppResourceIds.feed_title_top_stories))
            // Top stories are left out of the first pass by comparing ids against the id looked up
            // by its display name.
            val feeds = feedEntryDao.getIds().filter { it != topStoriesId }

            // Feeds with entries, except top stories...
            for (id in feeds) {
                val sourceEntries = feedEntryDao.getEntries(id, calendar.time, 25)
                fbEntry = sourceEntries.firstOrNull { isNotObituary(it) }
                if (fbEntry != null) {
                    break
                }
            }

            // Local news...
            if (fbEntry == null) {
                calendar.add(Calendar.HOUR_OF_DAY, -12)
                val localId = rssFeedDao.getIdByName(applicationContext.getString(AppResourceIds.feed_title_local))
                // A local feed id of 0 or less is treated as absent and the step is skipped.
                if (localId > 0) {
                    val sourceEntries = feedEntryDao.getEntries(localId, calendar.time, 25)
                    fbEntry = sourceEntries.firstOrNull { isNotObituary(it) }
                }
            }

            // Other news...
            if (fbEntry == null) {
                calendar.add(Calendar.DAY_OF_YEAR, -3)
                // This pass walks every feed from rssFeedDao rather than only the feeds from
                // feedEntryDao, in random order, so repeated runs can pick different feeds.
                val feedEntriesShuffled = rssFeedDao.getIds().filter { it != topStoriesId }.shuffled()
                for (id in feedEntriesShuffled) {
                    val sourceEntries = feedEntryDao.getEntries(id, calendar.time, 25)
                    fbEntry = sourceEntries.firstOrNull { isNotObituary(it) }
                    if (fbEntry != null) {
                        break
                    }
                }
            }

            // Whatever was available...
            if (fbEntry == null) {
                // If this also yields null, nothing is posted and doWork still returns success.
                fbEntry = feedEntryDao.getLatest(calendar.time)
            }
        }

        if (fbEntry != null) {
            val feed = rssFeedDao.findById(fbEntry.feedId)

            // Input data overrides win, then the entry's source, then the feed's name, then the
            // generic headline string.
            val feedName = inputData.getString("channel_name")
                ?: fbEntry.source
                ?: feed?.name
                ?: applicationContext.getString(AppResourceIds.notif_reason_headline)
            // Only spaces are replaced, e.g. "Local News" becomes the channel id "local-news";
            // each distinct name gets its own high-importance channel.
            val channelKey = inputData.getString("channel_id")
                ?: feedName.lowercase().replace(" ", "-")

            val notificationManager = NotificationManagerCompat.from(applicationContext)
            val channel = NotificationChannelCompat.Builder(
                channelKey,
                NotificationManagerCompat.IMPORTANCE_HIGH
            ).apply {
                setName(feedName)
                setShowBadge(false)
                setVibrationEnabled(false)
                setLightsEnabled(false)
            }.build()
            notificationManager.createNotificationChannel(channel)

            // The id doubles as the request code for both PendingIntents, so each of the eleven
            // slots has its own intents, and FLAG_UPDATE_CURRENT refreshes their extras when a
            // slot is reused.
            val notificationId = nextNotificationId(applicationContext)

            // Notification...
            val notificationBuilder = NotificationCompat.Builder(applicationContext, channelKey).apply {
                setSmallIcon(DrawableRes.ic_stat_logo)
                setContentIntent(PendingIntents.forEntry(applicationContext, notificationId, fbEntry))
                setDeleteIntent(
                    PendingIntent.getBroadcast(
                        applicationContext,
                        notificationId,
                        Intent(applicationContext, NotificationActionReceiver::class.java).apply {
                            action = "${applicationContext.packageName}.action.DISMISS"
                            putExtra("feed", feed)
                            putExtra("feed_entry", fbEntry)
                        },
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                )
                setContentTitle(fbEntry.title)
                setContentText(fbEntry.source)
                setTicker(fbEntry.source)
            }
            // Runs after the fields above are set and before build(), so whatever it sets is part
            // of the posted notification.
            NotificationBuilders.configure(notificationBuilder, applicationContext, notificationId, channelKey, feedName, fbEntry)
            notificationManager.notify(notificationId, notificationBuilder.build())
            applicationContext.trackEvent("enticement_posted")

            // Post in app notification...
            fbEntry.seen = true // the picks above skip seen entries
            feedEntryDao.update(fbEntry)
            // Only building the record is guarded; if the constructor throws, the in-app record is
            // skipped without error, while an exception from insert still goes to doWork's catch.
            kotlin.runCatching {
                NewsNotification(
                    0L,
                    notificationId,
                    "local",
                    channelKey,
                    feedName,
                    fbEntry.title,
                    fbEntry.url,
                    fbEntry.imageLink,
                    fbEntry.source,
                    fbEntry.sourceUrl,
                    Date()
                )
            }.onSuccess {
                newsNotificationDao.insert(it)
            }
        }
    }

    /**
     * Outside debug builds, hours 6 through 22 inclusive are allowed, so 22:59 posts but 23:00
     * returns success without posting and is not retried.
     */
    override suspend fun doWork(): Result {
        try {
            val action = inputData.getString("action")

            // Debug builds are immune to time restrictions...
            if (!applicationContext.isDebuggable()) {
                val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                if (hour !in 6..22) return Result.success()
            }

            // A missing or unrecognised action falls through to failure, which WorkManager does
            // not retry.
            when (action) {
                "com.belmerix.news.lib.action.POST_ARTICLE" -> {
                    postArticleNotification()
                    return Result.success()
                }
            }

            return Result.failure()

        } catch (e: Exception) {
            Timber.d("doWork: error posting notification, ${e.message}")
            FirebaseCrashlytics.getInstance().recordException(RuntimeException("error posting notification", e))
            return Result.retry()
        }
    }

}
