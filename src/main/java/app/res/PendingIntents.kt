package app.res

import android.app.PendingIntent
import android.content.Context
import com.belmerix.news.lib.activity.FeedArticleActivity
import com.belmerix.news.lib.data.feed.model.FeedEntry

/** PendingIntents of the news notifications. */
object PendingIntents {

    /** Opens [entry] in the article screen when notification [notificationId] is tapped. */
    @JvmStatic
    fun forEntry(context: Context, notificationId: Int, entry: FeedEntry): PendingIntent =
        PendingIntent.getActivity(
            context,
            notificationId,
            FeedArticleActivity.createIntent(context, entry),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
}
