/*
 * Configuration screen for the news feed home-screen widget: it loads the feed list from the
 * database, shows it as a single-choice dialog with the widget's current feed preselected, and
 * saves the chosen feed id and name under per-widget preference keys. On a pick it reloads the
 * widget list, rebuilds the widget views, schedules a sync of that feed and returns RESULT_OK with
 * the widget id. Every other way out simply finishes the activity, keeping the RESULT_CANCELED set
 * at the start. The observer and listener classes receive the activity and widget id as
 * constructor values rather than capturing them.
 */
package com.belmerix.news.lib.appwidget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.res.AppResourceIds
import app.res.BaseActivity
import com.belmerix.news.lib.R
import app.res.RssFeedDao
import app.res.ViewIds
import app.res.getPreferenceStore
import app.res.showToastText
import com.belmerix.news.lib.data.feed.model.RssFeed
import com.belmerix.news.lib.service.SyncFeedWorker
import javax.inject.Inject

class NewsFeedAppWidgetActivity : BaseActivity() {
    @Inject lateinit var rssFeedDao: RssFeedDao

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first so that leaving by any route other than a feed pick reports cancellation,
        // which makes the launcher drop a widget that is being placed.
        setResult(Activity.RESULT_CANCELED)

        val appWidgetId = intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID) ?: 0
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            showToastText("Invalid appwidget id")
            finish()
            return
        }
        val feedId = NewsFeedAppWidgetProvider.getSavedFeedId(this, appWidgetId)

        val data = rssFeedDao.getFeeds(0)
        data.observe(this, FeedListObserver(
                data = data,
                owner = this,
                activity = this,
                feedId = feedId,
                appWidgetId = appWidgetId
        ))
    }

    class FeedListObserver(
            val data: LiveData<List<RssFeed>>,
            val owner: LifecycleOwner,
            val activity: NewsFeedAppWidgetActivity,
            val feedId: Long,
            val appWidgetId: Int
    ) : Observer<List<RssFeed>> {
        /**
         * Handles only the first emission: removing the observers at the end stops later database
         * changes from opening a second dialog.
         */
        override fun onChanged(list: List<RssFeed>) {
            val items = list.map { it.name }
            // Gives -1 when the saved id is not in the list, for example 0 on an unconfigured
            // widget, and -1 leaves every item unchecked.
            val selected = list.indexOfFirst { it.id == feedId }
            AlertDialog.Builder(activity)
                    .setIcon(R.mipmap.ic_launcher_round)
                    .setTitle(activity.getString(AppResourceIds.dialog_title_select_news_feed))
                    .setSingleChoiceItems(items.toTypedArray(), selected,
                            FeedSelectListener(
                                    feeds = list,
                                    activity = activity,
                                    appWidgetId = appWidgetId
                            ))
                    .setNegativeButton(android.R.string.cancel, CancelClickListener(activity))
                    .setOnCancelListener(CancelListener(activity))
                    .setOnDismissListener(DismissListener(activity))
                    .create().show()
            data.removeObservers(owner)
        }
    }

    class FeedSelectListener(
            val feeds: List<RssFeed>,
            val activity: NewsFeedAppWidgetActivity,
            val appWidgetId: Int
    ) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // The index matches the feeds list because the dialog items were built by mapping that
            // same list in order.
            val selectedFeed = feeds[which]
            // commit writes synchronously, so buildRemoteViews below already reads the new id and
            // name for the title and refresh button.
            activity.getPreferenceStore().edit()
                    .putLong("appwidget_news_feed_id_$appWidgetId",
                            selectedFeed.id)
                    .putString("appwidget_news_feed_name_$appWidgetId",
                            selectedFeed.name!!)
                    .commit()

            // Makes the list's remote adapter reload for the newly chosen feed.
            AppWidgetManager.getInstance(activity)
                    .notifyAppWidgetViewDataChanged(appWidgetId, ViewIds.list_view)
            val rv = NewsFeedAppWidgetProvider.buildRemoteViews(activity, appWidgetId)
            SyncFeedWorker.schedule(activity, selectedFeed.id)
            AppWidgetManager.getInstance(activity).updateAppWidget(appWidgetId, rv)
            activity.setResult(Activity.RESULT_OK, Intent().putExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId
            ))
            // Dismissing fires DismissListener, which also finishes the activity; the OK result is
            // already set by then.
            dialog.dismiss()
            activity.finish()
        }
    }

    class CancelClickListener(val activity: NewsFeedAppWidgetActivity) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            activity.finish()
        }
    }

    class CancelListener(val activity: NewsFeedAppWidgetActivity) : DialogInterface.OnCancelListener {
        override fun onCancel(dialog: DialogInterface) {
            dialog.dismiss()
            activity.finish()
        }
    }

    class DismissListener(val activity: NewsFeedAppWidgetActivity) : DialogInterface.OnDismissListener {
        /**
         * Runs on every dismissal, including back press and the selection path, so the activity
         * does not stay open once its dialog is gone.
         */
        override fun onDismiss(dialog: DialogInterface) {
            dialog.dismiss()
            activity.finish()
        }
    }
}
