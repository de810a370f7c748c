/*
 * Supplies the rows of a collection app widget that lists recent feed entries. The service gets
 * its two DAOs by injection and passes them, with the request intent, to a new factory. The
 * factory loads the entries for this widget's feed in onDataSetChanged and keeps them in a list
 * shared with getCount and getViewAt. getViewAt builds each row, loading the article image and
 * source icon synchronously through Glide and showing placeholder drawables when a load fails.
 * Each row carries a fill-in intent holding its entry, which the host merges into the widget's
 * click template.
 */
package com.belmerix.news.lib.appwidget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.text.format.DateUtils
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import androidx.core.os.bundleOf
import app.res.glideRequests
import app.res.BaseRemoteViewsService
import app.res.FeedEntryDao
import app.res.GlideUrls
import app.res.RssFeedDao
import com.bumptech.glide.request.target.Target
import com.belmerix.news.lib.R
import com.belmerix.news.lib.data.feed.model.FeedEntry
import javax.inject.Inject

class NewsFeedAppWidgetService : BaseRemoteViewsService() {

    @Inject
    lateinit var rssFeedDao: RssFeedDao

    @Inject
    lateinit var feedEntryDao: FeedEntryDao

    override fun onGetViewFactory(intent: Intent): RemoteViewsService.RemoteViewsFactory {
        // The lateinit DAOs throw if injection has not set them before this call; each factory is
        // tied to the widget id in this intent.
        return FeedRemoteViewsFactory(applicationContext, intent, rssFeedDao, feedEntryDao)
    }

    class FeedRemoteViewsFactory(
        val context: Context,
        intent: Intent,
        private val rssFeedDao: RssFeedDao,
        private val feedEntryDao: FeedEntryDao
    ) : RemoteViewsService.RemoteViewsFactory {

        /**
         * Falls back to INVALID_APPWIDGET_ID when the intent lacks the extra, and that value is
         * then passed to getSavedFeedId.
         */
        private val appWidgetId =
            intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)

        /**
         * Stays null until the first onDataSetChanged, so getCount reports 0 and getViewAt returns
         * blank rows until then.
         */
        private var entries: MutableList<FeedEntry>? = null

        override fun onCreate() {
        }

        override fun onDataSetChanged() {
            // The top-stories feed is found by its localized title and passed with the widget id
            // to getSavedFeedId, which picks the feed to show.
            val rssFeedId = rssFeedDao.getIdByName(context.getString(R.string.feed_title_top_stories))
            val feedId = NewsFeedAppWidgetProvider.getSavedFeedId(context, appWidgetId, rssFeedId)

            val list = feedEntryDao.findByFeedId(feedId)
            // Replaces the list on each refresh with at most the first 12 entries, in DAO order; a
            // shorter result keeps all of them.
            entries = list.take(12).toMutableList()
        }

        override fun onDestroy() {
            entries?.clear()
        }

        override fun getCount(): Int {
            return entries?.size ?: 0
        }

        /**
         * The Glide calls below block with get(), which the host allows because it calls this
         * factory off the main thread.
         */
        override fun getViewAt(position: Int): RemoteViews {
            val result = RemoteViews(context.packageName, R.layout.appwidget_news_feed_item)

            entries?.let {
                // A position past the list, for example after a refresh shrank it, yields an empty
                // row instead of throwing.
                if (position < it.size) {
                    val entry = it[position]

                    try {
                        // Any exception, including a failed or null image link, falls through to
                        // the error placeholder.
                        val imageBitmap = glideRequests(context)
                            .asBitmap()
                            .override(300, 160)
                            .load(entry.imageLink)
                            .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get()
                        result.setImageViewBitmap(R.id.image, imageBitmap)
                    } catch (e: Exception) {
                        result.setImageViewResource(R.id.image, R.drawable.ic_placeholder_error)
                    }

                    result.setTextViewText(R.id.title, entry.title)

                    try {
                        // The source icon is fetched from a URL built out of sourceUrl, and any
                        // failure shows the generic favicons drawable.
                        val sourceIcon = glideRequests(context)
                            .asBitmap()
                            .override(40, 40)
                            .load(GlideUrls.create(entry.sourceUrl))
                            .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                            .get()
                        result.setImageViewBitmap(R.id.source_icon, sourceIcon)
                    } catch (e: Exception) {
                        result.setImageViewResource(R.id.source_icon, R.drawable.favicons)
                    }
                    result.setTextViewText(R.id.source, entry.source)
                    // A null publishDate leaves the text null; otherwise, an entry published 5
                    // minutes ago reads as "5 minutes ago", with minute resolution.
                    result.setTextViewText(R.id.publish_date, entry.publishDate?.run {
                        DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS)
                    })


                    // bundleOf accepts only types a Bundle can hold, so FeedEntry must be
                    // Parcelable or Serializable, or this throws.
                    val extras = bundleOf("feed_entry" to entry)
                    val fillInIntent = Intent().putExtra("click_extras", extras)
                    result.setOnClickFillInIntent(R.id.root, fillInIntent)
                }
            }

            return result
        }

        override fun getLoadingView(): RemoteViews? {
            return null
        }

        override fun getViewTypeCount(): Int {
            return 1
        }

        /**
         * Ids are positions and are declared stable, so the host treats position 3 as the same
         * item across refreshes.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun hasStableIds(): Boolean {
            return true
        }
    }
}
