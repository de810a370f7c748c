/*
 * Builds the collapsed article notification view from a title, a reason line and an optional
 * bitmap, using the same launcher icon as the large view.
 */
package com.belmerix.news.lib.notification.widget

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.RemoteViews
import com.belmerix.news.lib.R
import app.res.ViewIds

class ArticleSmallRemoteViews(
    context: Context,
    title: String,
    reason: String,
    bitmap: Bitmap?
) : RemoteViews(context.packageName, R.layout.notification_template_article) {

    init {
        if (bitmap != null) {
            setImageViewBitmap(ViewIds.image, bitmap)
        } else {
            // With no bitmap the image view is removed from layout instead of being left empty.
            setViewVisibility(ViewIds.image, View.GONE)
        }
        setImageViewResource(ViewIds.small_image, R.mipmap.ic_launcher_round)
        setTextViewText(ViewIds.text, title)
        setTextViewText(ViewIds.reason, reason)
    }
}
