/*
 * Handles each incoming OneSignal push in three parts. A background coroutine logs a receive event
 * and stores a NewsNotification row. At the same time, a customized copy of the notification is
 * built and the event is completed with it. Customization reads channel and article fields from
 * additionalData, creates a high-importance channel on API 26 and up, and installs an extender
 * that turns the payload into a FeedEntry for NotificationBuilders.configure. Logging, storage and
 * customization each catch their own failures, so one failing does not stop the others.
 */
package com.belmerix.news.lib.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.annotation.Keep
import common.Logger
import com.onesignal.OSMutableNotification
import app.res.NotificationBuilders
import app.res.NotificationHelper
import com.onesignal.OSNotificationReceivedEvent
import com.onesignal.OSNotification
import app.res.UrlUtils
import app.res.resolveComponent
import app.res.trackEvent
import common.NotificationEntryPoint
import com.onesignal.OneSignal
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.data.user.model.NewsNotification
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Keep
class NotificationServiceExtension : OneSignal.OSRemoteNotificationReceivedHandler {

    // Creates the notification channel and attaches an extender that renders the article layout.
    private fun customizePushNotification(context: Context, notification: OSNotification): OSMutableNotification {
        // Any exception while building the channel or extender falls back to an unmodified
        // OSMutableNotification, so the event always has a notification to complete with.
        return runCatching {
            val mutableNotification = notification.mutableCopy()
            // Without additionalData the copy is returned as is, with no channel created and no
            // extender set.
            if (notification.additionalData != null) {
                // optString falls back to the default when the key is absent. For example, a
                // payload without channel_id uses "headline-news". The same id and name are later
                // passed to configure.
                val channelId = notification.additionalData.optString("channel_id", "headline-news")
                val channelName = notification.additionalData.optString("channel_name", "Headline News")
                val channelManager = NotificationHelper(context)
                val soundUri = Settings.System.DEFAULT_NOTIFICATION_URI
                val audioAttributes = Notification.AUDIO_ATTRIBUTES_DEFAULT
                // Channels exist only from API 26. Below that, channel stays null, and the version
                // check before createNotificationChannel skips it, so the !! there is reached only
                // when a channel was built.
                val channel: NotificationChannel? = if (Build.VERSION.SDK_INT < 26) {
                    null
                } else {
                    // If a channel with this id already exists, Android keeps its existing
                    // importance, sound and vibration settings, so these values take effect only
                    // when the channel is first created.
                    NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH).apply {
                        setDescription(null)
                        setGroup(null)
                        setShowBadge(false)
                        setSound(soundUri, audioAttributes)
                        enableLights(false)
                        setLightColor(0)
                        setVibrationPattern(null)
                        enableVibration(false)
                    }
                }
                if (Build.VERSION.SDK_INT >= 26) {
                    channelManager.notificationManager.createNotificationChannel(channel!!)
                }
                // The extender is stored on the copy and applied when the notification is built.
                // It reads fields with getString, which throws JSONException for a missing key,
                // unlike the optString defaults above.
                mutableNotification.setExtender { builder ->
                    val notificationId = mutableNotification.androidNotificationId
                    builder.setContentTitle(mutableNotification.additionalData.getString("title"))
                    builder.setContentText(mutableNotification.additionalData.getString("channel_name"))
                    builder.setSubText(mutableNotification.additionalData.getString("channel_name"))
                    val title = mutableNotification.additionalData.getString("title")
                    val link = mutableNotification.additionalData.getString("article_url")
                    val imageLink = mutableNotification.additionalData.getString("image_url")
                    val source = Uri.parse(mutableNotification.additionalData.getString("article_url")).host!!
                    val sourceUrl = UrlUtils.getSourceUrl(
                        Uri.parse(mutableNotification.additionalData.getString("article_url"))
                    )!!
                    // Only link, imageLink, source, sourceUrl and title come from the payload.
                    // Every other field is set to null or false.
                    val feedEntry = FeedEntry()
                    feedEntry.id = -1L
                    feedEntry.link = link
                    feedEntry.imageLink = imageLink
                    feedEntry.description = null
                    feedEntry.source = source
                    feedEntry.sourceUrl = sourceUrl
                    feedEntry.title = title
                    feedEntry.publishedAt = null
                    feedEntry.author = null
                    feedEntry.category = null
                    feedEntry.topic = null
                    feedEntry.isSaved = false
                    feedEntry.isRead = false
                    feedEntry.isExcluded = false
                    feedEntry.isSponsored = false
                    // configure receives the same channel id and name that were used to create the
                    // channel above.
                    NotificationBuilders.configure(builder, context, notificationId, channelId, channelName, feedEntry)
                }
            }
            mutableNotification
        }.getOrElse {
            Logger.d("customizePushNotification: error customizing notification, ${it.message}")
            // A fresh copy is returned, so an extender set on the failed copy is not carried over.
            notification.mutableCopy()
        }
    }

    private fun logPushNotificationReceive(context: Context, notification: OSNotification) {
        runCatching {
            // Any failure while reading fields or tracking drops the event without logging. A
            // missing launch URL, or one without an id parameter, is reported as "param_not_found",
            // and other absent values as "not_set".
            context.trackEvent(
                eventName = "push_notification_receive",
                params = mapOf(
                    "id" to (notification.launchURL?.let { Uri.parse(it).getQueryParameter("id") } ?: "param_not_found"),
                    "priority" to notification.priority.toString(),
                    "group_key" to (notification.groupKey ?: "not_set"),
                    "collapse_id" to (notification.collapseId ?: "not_set"),
                    "template_id" to (notification.templateId ?: "not_set"),
                    "template_name" to (notification.templateName ?: "not_set"),
                    "from_project" to (notification.fromProjectNumber ?: "not_set"),
                    "notification_id" to (notification.notificationId ?: "not_set"),
                    "and_notification_id" to notification.androidNotificationId.toString(),
                    "channel_id" to (notification.additionalData?.optString("channel_id") ?: "not_set"),
                    "channel_name" to (notification.additionalData?.optString("channel_name") ?: "not_set"),
                )
            )
        }
    }

    override fun remoteNotificationReceived(
        context: Context,
        notificationReceivedEvent: OSNotificationReceivedEvent
    ) {
        val notification = notificationReceivedEvent.notification

        // This scope is not awaited. Logging and the database insert may still be running after
        // complete() below has handed back the notification.
        CoroutineScope(Dispatchers.Default).launch {
            logPushNotificationReceive(context, notification)
            val androidNotificationId = notification.androidNotificationId
            // A null additionalData or any missing key makes construction throw. runCatching turns
            // that into null, so nothing is stored. The stored timestamp is the time of receipt.
            val newsNotification = runCatching {
                NewsNotification(
                    0L,
                    androidNotificationId,
                    "os_push",
                    notification.additionalData.getString("channel_id"),
                    notification.additionalData.getString("channel_name"),
                    notification.additionalData.getString("title"),
                    notification.additionalData.getString("article_url"),
                    notification.additionalData.getString("image_url"),
                    Uri.parse(notification.additionalData.getString("article_url")).host,
                    UrlUtils.getSourceUrl(Uri.parse(notification.additionalData.getString("article_url"))),
                    Date(),
                )
            }.getOrNull()
            if (newsNotification != null) {
                runCatching {
                    // The DAO is looked up through the NotificationEntryPoint on the application
                    // context for every push.
                    resolveComponent(context.applicationContext, NotificationEntryPoint::class.java)
                        .newsNotificationDao()
                        .insert(newsNotification)
                }.onFailure {
                    Logger.d("recordNotification: error. ${it.message}")
                }
            }
        }

        // This runs on the calling thread without waiting for the coroutine. The event is
        // completed with either the customized copy or, after an error, a plain copy.
        val modifiedNotification = customizePushNotification(context, notification)
        notificationReceivedEvent.complete(modifiedNotification)
    }
}
