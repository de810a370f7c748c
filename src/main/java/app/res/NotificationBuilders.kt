/*
 * Fills a notification builder with its channel, auto-cancel, and the small and expanded article
 * views for one feed entry, returning that builder for further chaining.
 */
package app.res

import android.content.Context
import androidx.core.app.NotificationCompat
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.notification.widget.ArticleLargeRemoteViews
import com.belmerix.news.lib.notification.widget.ArticleSmallRemoteViews

/** Gives a news notification its article views (the expanded one holds the action buttons). */
object NotificationBuilders {

    @JvmStatic
    fun configure(
        builder: NotificationCompat.Builder,
        context: Context,
        notificationId: Int,
        channelKey: String,
        feedName: String,
        entry: FeedEntry
    ): NotificationCompat.Builder {
        // A missing title becomes an empty string, so both views get non-null text.
        val title = entry.title ?: ""
        // DecoratedCustomViewStyle keeps the system header around the custom views; only the
        // expanded view gets the notification id and the entry.
        return builder
            .setChannelId(channelKey)
            .setAutoCancel(true)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setCustomContentView(ArticleSmallRemoteViews(context, title, feedName, null))
            .setCustomBigContentView(
                ArticleLargeRemoteViews(context, title, feedName, null, notificationId, entry)
            )
    }
}
