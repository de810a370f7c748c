/*
 * Draws every search-bar widget instance with a hint naming the app and makes a tap on the bar
 * open CustomContentActivity.
 */
package com.belmerix.news.lib.appwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.widget.RemoteViews
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.CustomContentActivity

class NewsSearchAppWidgetProvider : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)

        for (appWidgetId in appWidgetIds) {
            val remoteViews = RemoteViews(context.packageName, R.layout.appwidget_news_search)
            remoteViews.setTextViewText(R.id.search_src_text, context.getString(R.string.search_with_, context.getString(R.string.app_name)))
            // Request code 0 with FLAG_UPDATE_CURRENT makes all instances share one PendingIntent
            // whose extras are replaced by the latest intent, and FLAG_IMMUTABLE stops the host
            // from altering it.
            remoteViews.setOnClickPendingIntent(R.id.search_bar, PendingIntent.getActivity(context, 0, CustomContentActivity.createIntent(context, true), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))

            appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
        }
    }
}
