/*
 * Drives the news feed and search widgets through Robolectric's shadow AppWidgetManager. Widgets
 * are created from a provider and a layout, and configured through NewsFeedAppWidgetActivity's
 * feed dialog. Their RemoteViews are inflated by getViewFor, so clicks fire the pending intents
 * they carry. The server answers every path with the same two-item RSS feed and records each path,
 * letting tests count syncs by query. worldWidget chains creation, configuration and waiting for
 * stored entries; the list and refresh tests depend on it.
 */
package com.belmerix.news.widgets

import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import com.android.internal.widget.IRemoteViewsFactory
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.CustomContentActivity
import com.belmerix.news.lib.activity.FeedArticleActivity
import com.belmerix.news.lib.activity.settings.AppWidgetsPreviewActivity
import com.belmerix.news.lib.appwidget.NewsFeedAppWidgetActivity
import com.belmerix.news.lib.appwidget.NewsFeedAppWidgetProvider
import com.belmerix.news.lib.appwidget.NewsFeedAppWidgetService
import com.belmerix.news.lib.appwidget.NewsSearchAppWidgetProvider
import com.belmerix.news.lib.data.feed.RssFeedDatabase
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.noServer
import com.belmerix.news.startApp
import com.belmerix.news.weathergamestabs.waitOnMain
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.CopyOnWriteArrayList

/** The home-screen widgets, each job started as Android starts it, against a local server serving a feed. */
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val server = MockWebServer()
    /**
     * The dispatcher appends on server threads while tests read, hence a copy-on-write list.
     */
    private val paths = CopyOnWriteArrayList<String>()
    private lateinit var app: Application
    /**
     * A getter, so every use fetches the shadow for the app that start assigned.
     */
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))

    @Before
    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                paths += request.path!!
                // Same body for every request. The first item's title ends in " - Coast Gazette"
                // and has a source element; the second has neither.
                return MockResponse().setBody("""<?xml version="1.0"?><rss version="2.0"><channel><title>T</title>
                    <link>https://news.example/</link><description>d</description>
                    <item><title>Harbour reopens - Coast Gazette</title><link>https://coast.example/harbour</link>
                    <pubDate>Mon, 01 Jan 2024 12:00:00 GMT</pubDate><source url="https://coast.example">Coast Gazette</source></item>
                    <item><title>Bridge opens</title><link>https://other.example/bridge</link>
                    <pubDate>Mon, 01 Jan 2024 10:00:00 GMT</pubDate></item></channel></rss>""")
            }
        }
        server.start()
        // Set before startApp so the app's feed requests reach this server.
        System.setProperty("news.server", server.url("/").toString())
        app = startApp()
    }

    @After
    fun stop() {
        noServer()
        server.shutdown()
    }

    /** The configure screen as the home screen opens it for [appWidgetId], with its feed dialog shown. */
    private fun configure(appWidgetId: Int): Pair<NewsFeedAppWidgetActivity, AlertDialog> {
        // Matches a home screen's configure launch: the configure action, an explicit class and
        // the widget id.
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, NewsFeedAppWidgetActivity::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        val activity = Robolectric.buildActivity(NewsFeedAppWidgetActivity::class.java, intent).setup().get()
        // The feed dialog is not shown during setup itself, so the test waits until a dialog
        // exists.
        waitOnMain { ShadowDialog.getLatestDialog() != null }
        return activity to ShadowDialog.getLatestDialog() as AlertDialog
    }

    /** A news feed widget set up for the feed "World", whose entries the server has served. */
    private fun worldWidget(): Int {
        val appWidgetId = widgets.createWidget(NewsFeedAppWidgetProvider::class.java, R.layout.appwidget_news_feed)
        val (_, dialog) = configure(appWidgetId)
        // Row 1 picks the second feed, which configuringSavesTheChosenFeedForTheWidget shows is
        // "World". Row 0 is "Top stories".
        dialog.listView.performItemClick(dialog.listView.getChildAt(1), 1, 1)
        // Reads 0 when no feed was saved, as the cancel test shows.
        val feedId = NewsFeedAppWidgetProvider.getSavedFeedId(app, appWidgetId)
        // Waits until the fetched entries of that feed are in the database; the row and refresh
        // tests need them.
        waitOnMain { RssFeedDatabase.instance!!.feedEntryDao().findByFeedId(feedId).isNotEmpty() }
        return appWidgetId
    }

    @Test
    fun configuringSavesTheChosenFeedForTheWidget() {
        val appWidgetId = widgets.createWidget(NewsFeedAppWidgetProvider::class.java, R.layout.appwidget_news_feed)
        val (activity, dialog) = configure(appWidgetId)
        assertEquals("Top stories", dialog.listView.adapter.getItem(0))

        dialog.listView.performItemClick(dialog.listView.getChildAt(1), 1, 1)

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The result intent must carry the same widget id back to the home screen.
        assertEquals(appWidgetId, shadowOf(activity).resultIntent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0))
        val feed = RssFeedDatabase.instance!!.rssFeedDao().findById(NewsFeedAppWidgetProvider.getSavedFeedId(app, appWidgetId))
        assertEquals("World", feed.name)
        // Configuring also updates the widget's views with the feed name.
        assertEquals("World", widgets.getViewFor(appWidgetId).findViewById<TextView>(R.id.title).text)
    }

    @Test
    fun backOrAnInvalidIdLeavesTheWidgetUnconfigured() {
        val appWidgetId = widgets.createWidget(NewsFeedAppWidgetProvider::class.java, R.layout.appwidget_news_feed)
        val (activity, dialog) = configure(appWidgetId)
        // Cancelling the dialog stands in for Back.
        dialog.cancel()
        waitOnMain { activity.isFinishing }
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
        assertEquals(0L, NewsFeedAppWidgetProvider.getSavedFeedId(app, appWidgetId))

        // An intent with no EXTRA_APPWIDGET_ID: the activity finishes during setup and shows a
        // toast.
        val noId = Robolectric.buildActivity(NewsFeedAppWidgetActivity::class.java,
            Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, NewsFeedAppWidgetActivity::class.java)).setup().get()
        assertTrue(noId.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(noId).resultCode)
        assertEquals("Invalid appwidget id", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theListServiceListsTheServedTitlesAndARowOpensItsArticle() {
        val appWidgetId = worldWidget()
        // The home screen binds the list service with the widget's adapter intent and asks its factory for rows.
        val adapterIntent = Intent(app, NewsFeedAppWidgetService::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        val service = Robolectric.buildService(NewsFeedAppWidgetService::class.java, adapterIntent).create().get()
        // onBind with the same adapter intent returns the factory's binder. asInterface on a local
        // binder gives the factory itself, so the calls run in-process.
        val factory = IRemoteViewsFactory.Stub.asInterface(service.onBind(adapterIntent))
        // Loads the rows; count and getViewAt are read only after this.
        factory.onDataSetChanged()
        val list = widgets.getViewFor(appWidgetId).findViewById<ListView>(R.id.list_view)
        // RemoteViews.apply inflates each row with the widget's list as parent.
        val rows = (0 until factory.count).map { factory.getViewAt(it).apply(app, list) }
        // The " - Coast Gazette" suffix is dropped from the first title and shown in the source
        // view. The second title has no suffix.
        assertEquals(listOf("Harbour reopens", "Bridge opens"), rows.map { it.findViewById<TextView>(R.id.title).text.toString() })
        assertEquals("Coast Gazette", rows[0].findViewById<TextView>(R.id.source).text.toString())

        // The home screen shows the rows in the widget's list; a tap on the second sends the list's template with its fill-in.
        list.adapter = object : BaseAdapter() {
            override fun getCount() = rows.size
            override fun getItem(position: Int) = rows[position]
            override fun getItemId(position: Int) = position.toLong()
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?) = rows[position]
        }
        // Without measure and layout the list creates no child views, and getChildAt(1) would be
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1280)
        list.performItemClick(list.getChildAt(1), 1, 1)
        waitOnMain { shadowOf(app).peekNextStartedActivity()?.component?.className == FeedArticleActivity::class.java.name }

        val article = shadowOf(app).nextStartedActivity
        assertEquals(FeedArticleActivity::class.java.name, article.component!!.className)
        // The fill-in carries the FeedEntry of the second served item.
        assertEquals("https://other.example/bridge", article.getParcelableExtra<FeedEntry>("feed_entry")!!.link)
    }

    @Test
    fun refreshSchedulesTheSyncOfTheWidgetsFeed() {
        val appWidgetId = worldWidget()
        // The baseline counts "q=World" syncs already made while worldWidget set up the widget.
        val synced = paths.count { "q=World" in it }

        widgets.getViewFor(appWidgetId).findViewById<View>(R.id.refresh).performClick()
        waitOnMain { paths.count { "q=World" in it } > synced }

        // Exactly one sync is added per refresh click.
        assertEquals(synced + 1, paths.count { "q=World" in it })
        assertEquals(app.getString(R.string.toast_refreshing_feed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theFeedWidgetsLogoOpensTheMainScreenAndItsSearchOpensSearchMode() {
        val header = widgets.getViewFor(widgets.createWidget(NewsFeedAppWidgetProvider::class.java, R.layout.appwidget_news_feed))
        widgets.createWidget(NewsSearchAppWidgetProvider::class.java, R.layout.appwidget_news_search)

        header.findViewById<View>(R.id.logo).performClick()
        // nextStartedActivity consumes the intent, so the two reads give the logo's intent and
        // then the search's intent.
        val main = shadowOf(app).nextStartedActivity
        header.findViewById<View>(R.id.search).performClick()
        val search = shadowOf(app).nextStartedActivity

        assertEquals(CustomContentActivity::class.java.name, main.component!!.className)
        // Each default is the opposite of the expected value, so a missing extra fails the check.
        assertFalse(main.getBooleanExtra(CustomContentActivity.EXTRA_SEARCH, true))
        assertEquals(CustomContentActivity::class.java.name, search.component!!.className)
        assertTrue(search.getBooleanExtra(CustomContentActivity.EXTRA_SEARCH, false))
    }

    @Test
    fun theSearchWidgetOpensTheMainScreenInSearchMode() {
        val appWidgetId = widgets.createWidget(NewsSearchAppWidgetProvider::class.java, R.layout.appwidget_news_search)
        val bar = widgets.getViewFor(appWidgetId)
        assertEquals("Search with News", bar.findViewById<TextView>(R.id.search_src_text).text.toString())

        bar.findViewById<View>(R.id.search_bar).performClick()

        // The started intent is fed into CustomContentActivity to show that search mode opens with
        // the search view expanded.
        val main = Robolectric.buildActivity(CustomContentActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val search = main.findViewById<SearchView>(R.id.search)
        assertFalse(search.isIconified)
        assertEquals("Search with News", search.queryHint.toString())
    }

    @Test
    fun pinningFromThePreviewAddsTheWidgetAndTellsTheApp() {
        // Pin requests must be reported as supported for the preview's add buttons to pin.
        widgets.setRequestPinAppWidgetSupported(true)
        val preview = Robolectric.buildActivity(AppWidgetsPreviewActivity::class.java).setup().get()
        val buttons = ArrayList<View>()
        preview.window.decorView.findViewsWithText(buttons, app.getString(R.string.appwidget_add_to_homescreen), View.FIND_VIEWS_WITH_TEXT)

        // The test expects the second "add to home screen" button to pin the search widget.
        buttons[1].performClick()
        // Runs what the pin posted, including the app's notice of the added widget.
        shadowOf(Looper.getMainLooper()).idle()

        val pinned = AppWidgetManager.getInstance(app).getAppWidgetIds(ComponentName(app, NewsSearchAppWidgetProvider::class.java))
        assertEquals(1, pinned.size)
        // The tracker logs each event under the "AnalyticsTracker" tag. The prefix checked holds
        // the event name, the new widget id and the provider class.
        assertTrue(ShadowLog.getLogsForTag("AnalyticsTracker").any {
            it.msg.startsWith("event appwidget_added {id=${pinned[0]}, class_name=${NewsSearchAppWidgetProvider::class.java.name}}")
        })
    }
}
