/*
 * Home-screen widget that shows one chosen news feed as a list, with header buttons for opening
 * the app, searching, reconfiguring and refreshing. buildRemoteViews assembles the layout and
 * every click target from the per-widget feed id and name in the preference store, and onUpdate
 * pushes the result to each widget. Row taps and the refresh button come back as broadcasts to
 * onReceive, which either opens the article over the app's main content screen or schedules a sync
 * of the feed. notifyFeedChanged lets other code reload the list of every widget showing a given
 * feed.
 */
package com.belmerix.news.lib.appwidget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import app.res.AppResourceIds
import com.belmerix.news.lib.R
import app.res.ViewIds
import app.res.getPreferenceStore
import app.res.showToast
import com.belmerix.news.lib.activity.CustomContentActivity
import com.belmerix.news.lib.activity.FeedArticleActivity
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.data.feed.model.RssFeed
import com.belmerix.news.lib.service.SyncFeedWorker

class NewsFeedAppWidgetProvider : AppWidgetProvider() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "action.OPEN_ARTICLE" -> {
                // Each row fills in the template intent with a bundle under click_extras; if the
                // bundle or entry is missing, feed is null and only the content screen opens.
                val extras = intent.extras?.getBundle("click_extras")
                val feed = extras?.getParcelable<FeedEntry>("feed_entry")
                // set up a back stack of activities to launch
                val intents = ArrayList<Intent>()
                intents.add(CustomContentActivity.createIntent(context))
                if (feed != null) {
                    intents.add(FeedArticleActivity.createIntent(
                            context = context,
                            feedEntry = feed,
                            extras = bundleOf(
                                    "start_from" to "app_widget"
                            )
                    ))
                }
                // startActivities needs at least one intent to act as the root of the new task.
                if (intents.isEmpty()) {
                    throw IllegalStateException("No intents added to TaskStackBuilder; cannot startActivities")
                }
                val stack = intents.toTypedArray()
                // Only the root gets the task flags, on a copy so the list entry is untouched: a
                // new task is required when starting from a non-activity context, and clearing it
                // makes the back stack exactly content screen then article, with back from the
                // root returning home.
                stack[0] = Intent(stack[0]).addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_CLEAR_TASK or
                                Intent.FLAG_ACTIVITY_TASK_ON_HOME
                )
                ContextCompat.startActivities(context, stack, null)
            }
            "action.REFRESH_FEED" -> {
                // A missing extra gives 0L, the same value that marks an unconfigured widget.
                SyncFeedWorker.schedule(context, intent.getLongExtra("feed_id", 0L))
                context.showToast(AppResourceIds.toast_refreshing_feed)
            }
        }
        // Other actions, including the standard widget update broadcasts, are passed to
        // AppWidgetProvider, which dispatches them to onUpdate and the other callbacks.
        super.onReceive(context, intent)
    }


    override fun onUpdate(
            context: Context,
            appWidgetManager: AppWidgetManager,
            appWidgetIds: IntArray
    ) {
        // Views are built per widget because the title, feed id and click intents all depend on
        // the widget id.
        for (appWidgetId in appWidgetIds) {
            appWidgetManager.updateAppWidget(appWidgetId, buildRemoteViews(context, appWidgetId))
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    companion object {
        /**
         * Reads the saved feed at call time, so the views must be rebuilt after a new feed is
         * stored, as FeedSelectListener does.
         */
        fun buildRemoteViews(context: Context, appWidgetId: Int) : RemoteViews {
            val rv = RemoteViews(context.packageName, R.layout.appwidget_news_feed)

            // header
            // logo
            rv.setOnClickPendingIntent(ViewIds.logo, PendingIntent.getActivity(
                    context,
                    0,
                    CustomContentActivity.createIntent(context).apply { data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME)) },
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE // include extras in intent
            ))
            // title
            rv.setTextViewText(
                    ViewIds.title,
                    context.getPreferenceStore().getString(
                            "appwidget_news_feed_name_$appWidgetId",
                            context.getString(AppResourceIds.app_name)
                    )
            )
            // Tapping the title reopens the configuration screen for this widget.
            val configurationIntent = PendingIntent.getActivity(
                    context,
                    0,
                    Intent(context, NewsFeedAppWidgetActivity::class.java).apply {
                        action = AppWidgetManager.ACTION_APPWIDGET_CONFIGURE
                        putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                        // PendingIntents that differ only in extras count as the same, so putting
                        // the intent's own URI form, extras included, into data gives each widget
                        // its own PendingIntent even though every request code is 0.
                        data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
                    },
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE // include extras in intent
            )
            rv.setOnClickPendingIntent(ViewIds.title, configurationIntent)
            // search
            rv.setOnClickPendingIntent(ViewIds.search, PendingIntent.getActivity(
                    context,
                    0,
                    CustomContentActivity.createIntent(context, true).apply { data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME)) },
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE // include extras in intent
            ))
            // refresh
            rv.setOnClickPendingIntent(ViewIds.refresh, PendingIntent.getBroadcast(
                    context,
                    0,
                    Intent(context, NewsFeedAppWidgetProvider::class.java).apply {
                        action = "action.REFRESH_FEED"
                        putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                        // The feed id is captured now, so the refresh button targets a newly
                        // chosen feed only after the views are rebuilt.
                        putExtra("feed_id", getSavedFeedId(context, appWidgetId))
                        data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
                    },
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE // include extras in intent
            ))

            // content list view
            rv.setRemoteAdapter(
                    ViewIds.list_view,
                    Intent(context, NewsFeedAppWidgetService::class.java).apply {
                        putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                        // The remote adapter service is matched by intent equality, so the unique
                        // data keeps one adapter per widget.
                        data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
                    }
            )
            rv.setEmptyView(ViewIds.list_view, ViewIds.empty_text)
            // The template must be mutable so each row's fill-in intent can add its click_extras.
            rv.setPendingIntentTemplate(
                    ViewIds.list_view,
                    PendingIntent.getBroadcast(
                            context,
                            0,
                            Intent(context, NewsFeedAppWidgetProvider::class.java).apply {
                                action = "action.OPEN_ARTICLE"
                                putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                                data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
                            },
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                    )
            )
            // 0 means no feed is saved for this widget, so the empty view shows setup text and
            // opens the configuration screen when tapped.
            if (getSavedFeedId(context, appWidgetId) == 0L) {
                rv.setTextViewText(
                        ViewIds.empty_text, context.getString(
                        AppResourceIds.appwidget_setup_text
                ))
                rv.setOnClickPendingIntent(
                        ViewIds.empty_text,
                        PendingIntent.getActivity(
                                context,
                                0,
                                Intent(context, NewsFeedAppWidgetActivity::class.java).apply {
                                    action = AppWidgetManager.ACTION_APPWIDGET_CONFIGURE
                                    putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                                    // keeps the pending intent distinct per widget
                                    data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME))
                                },
                                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE // include extras in intent
                        )
                )
            }

            return rv
        }

        /**
         * Keys carry the widget id, so widget 17 reads appwidget_news_feed_id_17; the default 0
         * also stands for not configured.
         */
        fun getSavedFeedId(context: Context, appWidgetId: Int, defaultValue: Long = 0L) : Long =
                context.getPreferenceStore().getLong(
                        "appwidget_news_feed_id_$appWidgetId",
                        defaultValue
                )

        /**
         * Reloads only the list of each placed widget whose saved feed matches and leaves headers
         * untouched; widgets showing other feeds are skipped.
         */
        fun notifyFeedChanged(context: Context, rssFeed: RssFeed) {
            AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(ComponentName(context, NewsFeedAppWidgetProvider::class.java))
                    .forEach { appWidgetId ->
                        if (getSavedFeedId(context, appWidgetId) == rssFeed.id) {
                            AppWidgetManager.getInstance(context)
                                    .notifyAppWidgetViewDataChanged(appWidgetId, ViewIds.list_view)
                        }
                    }
        }
    }
}
