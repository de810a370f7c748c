/*
 * Receives Firebase Cloud Messaging pushes, subscribes to per-package topics, and turns topic
 * messages into system notifications and stored records. onSubscribe registers topic names built
 * by getFullTopic. onMessageReceived strips the "/topics/" prefix and passes the topic to
 * handlePushMessage. That method either schedules the keep-alive job or, when the matching
 * preference allows it (a debuggable build for the test topic), builds a channel, posts a
 * notification and records it through the Hilt-provided DAO. Errors raised while handling a
 * message are caught and logged, so they never propagate out of the receiver.
 */
package com.belmerix.news.lib.fcm.receiver

import android.app.PendingIntent
import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import androidx.annotation.Keep
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.belmerix.news.lib.R
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.data.user.model.NewsNotification
import com.belmerix.news.lib.notification.NotificationActionReceiver
import com.belmerix.news.lib.notification.NotificationService
import com.belmerix.news.lib.service.KeepAliveService
import com.belmerix.launcher3.fcm.receiver.FirebaseMessageReceiver
import app.res.NewsPreferences
import common.NotificationEntryPoint
import app.res.NotificationBuilders
import app.res.PendingIntents
import app.res.UrlUtils
import app.res.isDebuggable
import dagger.hilt.EntryPoints
import java.util.Date
import timber.log.Timber

@Keep
class NewsMessageReceiver : FirebaseMessageReceiver() {

    /**
     * Base topic names. Every subscription and every match adds the package suffix from
     * getFullTopic, so installs of different packages receive separate topics.
     */
    companion object {
        const val TOPIC_KEEP_ALIVE = "keep_alive"
        const val TOPIC_BREAKING_NEWS = "breaking_news"
        const val TOPIC_HEADLINE_NEWS = "headline_news"
        const val TOPIC_ANNOUNCEMENTS = "announcements"
        const val TOPIC_TEST = "test"
    }

    /**
     * Appends the package name, so "test" in package p becomes "test_p". handlePushMessage matches
     * these names with startsWith, so a sent topic that extends this string also matches.
     */
    private fun getFullTopic(context: Context, topic: String) = "${topic}_${context.packageName}"

    private fun handlePushMessage(context: Context, topic: String, remoteMessage: RemoteMessage) {
        // Keep-alive is checked first, and it never posts a notification or consults preferences.
        if (topic.startsWith(getFullTopic(context, TOPIC_KEEP_ALIVE))) {
            scheduleKeepAlive(context)
        } else {
            val preferenceHelper = NewsPreferences.getInstance()
            // && binds tighter than ||, so each topic is paired with its own preference. A topic
            // that matches none of them, or whose preference is off, is dropped without any
            // output.
            if (
                topic.startsWith(
                    getFullTopic(context, TOPIC_BREAKING_NEWS)
                ) && preferenceHelper.getBoolean(context, "pref_allow_breaking")
                || topic.startsWith(
                    getFullTopic(context, TOPIC_HEADLINE_NEWS)
                ) && preferenceHelper.getBoolean(context, "pref_allow_headlines")
                || topic.startsWith(
                    getFullTopic(context, TOPIC_ANNOUNCEMENTS)
                ) && preferenceHelper.getBoolean(context, "pref_allow_announcements")
                || topic.startsWith(
                    getFullTopic(context, TOPIC_TEST)
                ) && context.isDebuggable()
            ) {
                // A missing or non-numeric notification_id falls back to a fresh id. The same id
                // is both the notify id and the request code of the delete intent. Resending an id
                // therefore replaces the shown notification and, through FLAG_UPDATE_CURRENT, that
                // intent's extras.
                val id = remoteMessage.data["notification_id"]?.toIntOrNull()
                    ?: NotificationService.nextNotificationId(context)
                val channelId = remoteMessage.data["channel_id"] ?: "headline-news"
                val channelName = remoteMessage.data["channel_name"] ?: "Headline News"
                // Absent fields become empty strings. An empty article_url parses to a Uri with no
                // host, so the domain also ends up empty.
                val title = remoteMessage.data["title"] ?: ""
                val message = remoteMessage.data["body"] ?: ""
                val articleLink = remoteMessage.data["article_url"] ?: ""
                val imageLink = remoteMessage.data["image_url"] ?: ""
                val articleDomain = Uri.parse(articleLink).host ?: ""
                val articleSource = UrlUtils.getSourceUrl(Uri.parse(articleLink)) ?: ""
                // The entry is not stored here (id -1L); it only carries the article to the
                // content intent.
                val feedEntry = FeedEntry.Builder(-1L)
                    .title(title)
                    .description(message)
                    .content(message)
                    .link(articleLink)
                    .imageLink(imageLink)
                    .source(articleDomain)
                    .sourceUrl(articleSource)
                    .build()

                val notificationManager = NotificationManagerCompat.from(context)
                // The channel is rebuilt on every message. For an id that already exists, the
                // platform keeps the user's importance settings rather than resetting them.
                val notificationChannel =
                    NotificationChannelCompat.Builder(channelId, NotificationManagerCompat.IMPORTANCE_HIGH)
                        .setName(channelName)
                        .setShowBadge(false)
                        .setLightsEnabled(false)
                        .setVibrationEnabled(false)
                        .build()
                notificationManager.createNotificationChannel(notificationChannel)

                // Title, text and ticker take the raw data values, which stay null when missing,
                // unlike the empty-string defaults above.
                val notificationBuilder = NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.ic_stat_logo)
                    .setContentIntent(PendingIntents.forEntry(context, id, feedEntry))
                    .setDeleteIntent(
                        PendingIntent.getBroadcast(
                            context,
                            id,
                            Intent(context, NotificationActionReceiver::class.java)
                                .setAction("${context.packageName}.action.DISMISS")
                                .putExtra("feed", null as Parcelable?)
                                .putExtra("feed_entry", null as Parcelable?),
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                    )
                    .setContentTitle(remoteMessage.data["title"])
                    .setContentText(remoteMessage.data["body"])
                    .setTicker(remoteMessage.data["body"])
                // Any further configuration must happen before build() below, because the built
                // notification does not see later builder changes.
                NotificationBuilders.configure(
                    notificationBuilder,
                    context,
                    id,
                    channelId,
                    channelName,
                    FeedEntry(
                        id = -1L,
                        title = title,
                        articleLink = articleLink,
                        articleImageLink = imageLink,
                        articleDomain = articleDomain,
                        articleSource = articleSource
                    )
                )

                // Posting comes before recording, so a failure to build or store the record never
                // withholds the notification.
                notificationManager.notify(id, notificationBuilder.build())

                // The stored record keeps the nullable raw values. If construction throws,
                // notification is null and nothing is saved.
                val notification = kotlin.runCatching {
                    NewsNotification(
                        id = 0L,
                        notificationId = id,
                        type = "web_push",
                        channelId = remoteMessage.data["channel_id"],
                        channelName = remoteMessage.data["channel_name"],
                        title = remoteMessage.data["title"],
                        articleLink = remoteMessage.data["article_url"],
                        imageLink = remoteMessage.data["image_url"],
                        articleDomain = Uri.parse(articleLink).host,
                        articleSource =
                        UrlUtils.getSourceUrl(Uri.parse(articleLink)),
                        time = Date()
                    )
                }.getOrNull()

                if (notification != null) {
                    // The DAO is fetched from the application context's Hilt component on each
                    // call. An insert failure is only logged.
                    kotlin.runCatching {
                        EntryPoints.get(context.applicationContext, NotificationEntryPoint::class.java)
                            .newsNotificationDao()
                            .insert(notification)
                    }.onFailure {
                        Timber.d("recordNotification: error. ${it.message}")
                    }
                }
            }
        }
    }

    /**
     * Schedules KeepAliveService under a fixed job id, so a new keep-alive message replaces any
     * pending job rather than queuing another. The only requirement is a network connection of any
     * type.
     */
    private fun scheduleKeepAlive(context: Context) {
        (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).schedule(
            JobInfo.Builder(4339, ComponentName(context, KeepAliveService::class.java))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setRequiresCharging(false)
                .apply {
                    // Battery and storage constraints exist only from API 26, hence the guard.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        setRequiresBatteryNotLow(false)
                        setRequiresStorageNotLow(false)
                    }
                }
                .build()
        )
    }

    override fun onMessageReceived(context: Context, remoteMessage: RemoteMessage) {
        kotlin.runCatching {
            // Messages without a sender are ignored. A topic message comes from "/topics/<topic>".
            // Any exception raised while handling is logged here rather than thrown to the caller.
            val from: String = remoteMessage.from?.removePrefix("/topics/") ?: return@runCatching
            // For example, "/topics/headline_news_p" reaches handlePushMessage as
            // "headline_news_p".
            handlePushMessage(context, from, remoteMessage)
        }.onFailure {
            Timber.d("onMessageReceived: push message error. ${it.message}")
        }
    }

    override fun onNewToken(context: Context, token: String) {

    }

    /**
     * Subscribes to topics named by getFullTopic, so incoming names match handlePushMessage's
     * prefixes. The three content topics are subscribed unconditionally; preferences filter them
     * only at delivery. Keep-alive needs API 23 or higher, and test mirrors the debuggable check
     * made on receipt.
     */
    override fun onSubscribe(context: Context, firebaseMessaging: FirebaseMessaging) {
        firebaseMessaging.subscribeToTopic(getFullTopic(context, TOPIC_HEADLINE_NEWS))
        firebaseMessaging.subscribeToTopic(getFullTopic(context, TOPIC_BREAKING_NEWS))
        firebaseMessaging.subscribeToTopic(getFullTopic(context, TOPIC_ANNOUNCEMENTS))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            firebaseMessaging.subscribeToTopic(getFullTopic(context, TOPIC_KEEP_ALIVE))
        }
        if (context.isDebuggable()) {
            firebaseMessaging.subscribeToTopic(getFullTopic(context, TOPIC_TEST))
        }
    }
}
