/*
 * Builds the expanded article notification view. The constructor picks the full-image layout when
 * a bitmap is given and the no-image layout otherwise. The init block then sets the launcher icon
 * and the title and topic text. It also wires the save, share and exclude-source buttons to
 * pending intents from NotificationActionActivity, each carrying the notification id and feed
 * entry.
 */
package com.belmerix.news.lib.notification.widget

import android.content.Context
import android.graphics.Bitmap
import android.widget.RemoteViews
import com.belmerix.news.lib.R
import app.res.ViewIds
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.notification.NotificationActionActivity

class ArticleLargeRemoteViews(
    context: Context,
    title: String,
    topic: String,
    bitmap: Bitmap?,
    notificationId: Int,
    feedEntry: FeedEntry
) : RemoteViews(
    context.packageName,
    if (bitmap != null) R.layout.notification_template_article_full_image else R.layout.notification_template_article_no_image
) {
    init {
        // The layout id is fixed in the super constructor, so this check must match that choice;
        // the no-image layout gets no bitmap.
        if (bitmap != null) {
            setImageViewBitmap(ViewIds.image, bitmap)
        }
        setImageViewResource(ViewIds.icon, R.mipmap.ic_launcher_round)
        // Each text is written to both a shadow view and a plain view, so both layouts must define
        // all four ids.
        setTextViewText(ViewIds.title_shadow, title)
        setTextViewText(ViewIds.title, title)
        setTextViewText(ViewIds.topic_shadow, topic)
        setTextViewText(ViewIds.topic, topic)
        setOnClickPendingIntent(
            ViewIds.item_save_for_later,
            NotificationActionActivity.createSaveArticlePendingIntent(context, notificationId, feedEntry)
        )
        setOnClickPendingIntent(
            ViewIds.item_share_article,
            NotificationActionActivity.createShareArticlePendingIntent(context, notificationId, feedEntry)
        )
        setOnClickPendingIntent(
            ViewIds.item_exclude_source,
            NotificationActionActivity.createExcludeSourcePendingIntent(context, notificationId, feedEntry)
        )
    }
}
