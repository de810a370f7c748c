/*
 * Handles dismissal of an enticement notification. On the package-prefixed DISMISS action, it
 * tracks an event tagged with the feed name and the entry's source. It then passes the entry id to
 * the feed repository's dismiss with "local". Any other action is ignored.
 */
package com.belmerix.news.lib.notification

import android.content.Context
import android.content.Intent
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.data.feed.model.RssFeed
import app.res.failureOf
import app.res.resolveComponent
import app.res.trackEvent
import common.BaseReceiver
import common.NotificationEntryPoint

/**
 * Handles notification dismissal. The action carries the package-name prefix, as its senders
 * build it.
 */
class NotificationActionReceiver : BaseReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        val action = intent.action


        when(action){
            "${context.packageName}.action.DISMISS" -> {
                try {
                    // Keys are added only for non-empty values, so the event can be sent with an
                    // empty map.
                    val props = HashMap<String, String>(2)
                    val feed = intent.getParcelableExtra<RssFeed>("feed")
                    val feedName = feed?.name ?: ""
                    if (feedName.isNotEmpty()) {
                        props["feed"] = feedName
                    }
                    val feedEntry = intent.getParcelableExtra<FeedEntry>("feed_entry")
                    val source = feedEntry?.source ?: ""
                    if (source.isNotEmpty()) {
                        props["feed_entry"] = source
                    }
                    context.trackEvent("enticement_dismissed", props)
                } catch (e: Throwable) {
                    failureOf(e)
                }
                // A separate try ensures a tracking failure above does not skip the dismissal.
                // Errors here are handed to failureOf, not rethrown.
                try {
                    intent.getParcelableExtra<FeedEntry>("feed_entry")?.let {
                        // The repository is resolved through the NotificationEntryPoint on the
                        // application context. The receiver has no injected fields.
                        resolveComponent(context.applicationContext, NotificationEntryPoint::class.java)
                            .feedRepository().dismiss(it.id, "local")
                    }
                } catch (e: Throwable) {
                    failureOf(e)
                }
            }
        }
    }

}
