/*
 * Drives the article reader screen end to end under Robolectric, against in-memory feed and user
 * databases and a local MockWebServer that serves article, redirect, refresh and search pages.
 * open() installs both databases as the app-wide instances and sets the news.server property to
 * the server's root before any activity is built, and close() clears these again. Each test stores
 * an entry, opens the activity on it and then polls with waitOnMain until asynchronous loads,
 * database writes or fragment views appear. Only after that does it check views, rows, started
 * intents or logged analytics events.
 */
package com.belmerix.news.reader

import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import app.res.ArticleMetadataParser
import app.res.ViewIds
import com.belmerix.news.lib.activity.FeedArticleActivity
import com.belmerix.news.lib.activity.FeedArticleViewModel
import com.belmerix.news.lib.activity.ReaderModeActivity
import com.belmerix.news.lib.data.feed.RssFeedDatabase
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.data.feed.model.RssFeed
import com.belmerix.news.lib.data.user.UserDatabase
import com.belmerix.news.lib.util.NewsActions
import com.belmerix.news.lib.util.ReaderModeResult
import com.belmerix.news.lib.view.FeedMenuBottomSheet
import com.belmerix.news.noServer
import com.belmerix.news.startApp
import com.belmerix.news.weathergamestabs.waitOnMain
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.util.Date

/**
 * JUnit creates a new instance of this class for each test, so the field initializers below give
 * every test its own app and its own server.
 */
@RunWith(RobolectricTestRunner::class)
class FeedArticleActivityTest {
    private val app = startApp()
    private lateinit var feeds: RssFeedDatabase
    private lateinit var user: UserDatabase
    private val server = MockWebServer()

    @Before
    fun open() {
        // Main-thread queries are allowed because the tests insert rows and query them on the test
        // thread, including inside the waitOnMain conditions, and Room rejects such queries
        // otherwise.
        feeds = Room.inMemoryDatabaseBuilder(app, RssFeedDatabase::class.java).allowMainThreadQueries().build()
        user = Room.inMemoryDatabaseBuilder(app, UserDatabase::class.java).allowMainThreadQueries().build()
        // The assertions read these two databases directly, so the app code has to reach them
        // through these static instances. The instances are nulled in close() before the databases
        // are closed.
        RssFeedDatabase.instance = feeds
        UserDatabase.instance = user
        // Routes requests by path, and the order of the branches matters. Anything not matched
        // falls to the article page, so "/story?from=old" serves the article because it is not
        // equal to "/old", and so does "/pilots".
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                // Page URLs are built with server.url at dispatch time, so the links in each body
                // point back at this same server.
                request.path!!.startsWith("/rss/search") -> MockResponse().setBody(
                    """<?xml version="1.0"?><rss version="2.0"><channel><title>Search</title><link>${server.url("/")}</link>
                    <description>d</description><item><title>Pilots return to the harbour</title><link>${server.url("/pilots")}</link>
                    </item></channel></rss>""")
                // A page that sends its reader on to the article, after a meta of its own.
                request.path == "/old" -> MockResponse().setBody("""<html><head><meta name="description" content="Moved">
                    <meta http-equiv="REFRESH" content="0;url=${server.url("/story?from=old")}"></head><body></body></html>""")
                // A page that reloads itself after a while, and one that sends its reader back to itself.
                request.path == "/wait" -> MockResponse().setBody("""<html><head><meta http-equiv="REFRESH" content="30"></head></html>""")
                // The refresh target is the page's own URL, so following it would request the same
                // page again.
                request.path == "/loop" -> MockResponse().setBody(
                    """<html><head><meta http-equiv="REFRESH" content="0;url=${server.url("/loop")}"></head></html>""")
                else -> MockResponse().setBody(
                    """<html><head><title>Harbour reopens</title><meta property="article:author" content="Mara Quill">
                    <meta property="og:site_name" content="Coast Gazette"></head><body><nav>Menu</nav><article>
                    <p>The first boats left the harbour at dawn.</p></article></body></html>""")
            }
        }
        // Started here rather than at construction, after the dispatcher is set, so that the very
        // first request is already routed.
        server.start()
        System.setProperty("news.server", server.url("/").toString())
    }

    @After
    fun close() {
        // Cleanup runs in this order: the server property first, then the server, then the static
        // instances are cleared before the databases they point to are closed.
        noServer()
        server.shutdown()
        RssFeedDatabase.instance = null
        UserDatabase.instance = null
        feeds.close()
        user.close()
    }

    /** A stored entry of a stored feed, whose page is at [path] of the server. */
    private fun storedEntry(path: String = "/story"): FeedEntry {
        // Each call inserts a new feed, so the returned entry is the only one under its feedId,
        // which the single() check in the first test relies on.
        val feedId = feeds.rssFeedDao().insert(RssFeed(name = "Top", url = "https://example.org/top", type = 0))
        val now = Date()
        val entry = FeedEntry(0L, feedId, server.url(path).toString(), null, null, "Coast Gazette", server.url("/").toString(),
            "Harbour reopens after the storm", null, null, now, now, false, false, false, false)
        // The DAO returns one id per inserted row. Index 0 is this entry's row id, and it is
        // copied back so that the intent built from the entry carries it.
        entry.id = feeds.feedEntryDao().insert(entry)[0]
        return entry
    }

    /**
     * setup() takes the activity through create, start, resume and becoming visible before it is
     * returned.
     */
    private fun openReader(entry: FeedEntry) =
        Robolectric.buildActivity(FeedArticleActivity::class.java, FeedArticleActivity.createIntent(app, entry)).setup().get()

    /**
     * Reads only the rows currently attached (childCount), not the whole adapter. Rows without a
     * title view are dropped by mapNotNull.
     */
    private fun RecyclerView.titles() = (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(ViewIds.title)?.text?.toString() }

    @Test
    fun anOpenedEntryShowsItsPageAndRelatedTitlesIsMarkedReadAndShowsInTheHistory() {
        val entry = storedEntry()
        val activity = openReader(entry)
        val related = activity.findViewById<RecyclerView>(ViewIds.recycler_view)
        // Three titles are expected: the section heading, one search hit and the stored entry. The
        // history row is written asynchronously, so both conditions are awaited together.
        waitOnMain { related.titles().size == 3 &&
            user.query("SELECT title FROM article WHERE history = 1", null).use { it.count == 1 } }

        // ShadowWebView records the last URL passed to loadUrl, which has to be the entry's own
        // link.
        assertEquals(entry.link, shadowOf(activity.findViewById<android.webkit.WebView>(ViewIds.web_view)).lastLoadedUrl)
        // The news search's results, then the entries of the same feed.
        assertEquals(listOf("Related articles", "Pilots return to the harbour", "Harbour reopens after the storm"), related.titles())
        // Opening the entry has to set its read flag in the feed database.
        assertTrue(feeds.feedEntryDao().findByFeedId(entry.feedId).single().read)
        user.query("SELECT title FROM article WHERE history = 1", null).use {
            it.moveToFirst()
            assertEquals("Harbour reopens after the storm", it.getString(0))
        }
        // The activity's result intent returns the entry under "feed_entry".
        assertEquals(entry.link, shadowOf(activity).resultIntent.getParcelableExtra<FeedEntry>("feed_entry")!!.link)
    }

    @Test
    fun readerModeFollowsThePageRedirectAndShowsTheServedTitleAuthorAndText() {
        // The entry's page is "/old", whose meta refresh with a zero delay points on to
        // "/story?from=old".
        val activity = openReader(storedEntry("/old"))
        val viewModel = ViewModelProvider(activity)[FeedArticleViewModel::class.java]
        // The menu click comes only after the view model has published a reader-mode result.
        waitOnMain { viewModel.readerModeResult.value != null }

        // Choosing reader mode has to start ReaderModeActivity with the result as an extra.
        shadowOf(activity).clickMenuItem(ViewIds.item_reader_mode)
        val started = shadowOf(activity).nextStartedActivity
        val result = started.getParcelableExtra<ReaderModeResult>(ReaderModeActivity.EXTRA_READER_MODE_RESULT)!!
        // The location is the page reached after the refresh, not the entry's "/old" link.
        assertEquals(server.url("/story?from=old").toString(), result.location)
        assertEquals("Coast Gazette", result.source)
        // Builds the started activity from the exact intent the reader sent, so it shows what that
        // intent carries.
        val reader = Robolectric.buildActivity(ReaderModeActivity::class.java, started).setup().get()
        // Title, author and body come from the served page's title tag, its article:author meta
        // and the paragraph inside its article element. The nav text has to be left out of the
        // body, and trim() drops surrounding whitespace.
        assertEquals("Harbour reopens", reader.findViewById<TextView>(ViewIds.title).text.toString())
        assertEquals("Mara Quill", reader.findViewById<TextView>(ViewIds.author).text.toString())
        assertEquals("The first boats left the harbour at dawn.", reader.findViewById<TextView>(ViewIds.content).text.toString().trim())
    }

    @Test
    fun aRefreshWithoutATargetOrBackToItsOwnPageEndsOnThatPage() {
        // The parser is used on its own here, without any activity.
        val parser = ArticleMetadataParser()
        // A refresh with only a delay and no url gives no target, so the fetched document stays at
        // "/wait".
        assertEquals(server.url("/wait").toString(), parser.fetchDocument(server.url("/wait")).location())
        // A zero-delay refresh to the page's own URL has to end on that same URL rather than keep
        // following it.
        assertEquals(server.url("/loop").toString(), parser.fetchDocument(server.url("/loop")).location())
    }

    @Test
    fun anEntryWithoutALinkGetsNoReaderModeResult() {
        // The view model is built directly from the app, a parser and the entry DAO, so no
        // activity is involved.
        val viewModel = FeedArticleViewModel(app, ArticleMetadataParser(), feeds.feedEntryDao())
        // A non-null starting value lets the wait tell a published null apart from no update at
        // all.
        var result: Any? = "none"
        viewModel.readerModeResult.observeForever { result = it }

        // The entry has a title and no link set.
        viewModel.setCurrentFeedEntry(FeedEntry(title = "No link"))
        waitOnMain { result == null }

        assertNull(result)
    }

    @Test
    fun saveAndBlockFromTheReaderMenuChangeWhatTheDatabaseHolds() {
        val activity = openReader(storedEntry())
        // the opened page is in the history (a row of its own) before the user saves it
        waitOnMain { user.query("SELECT link FROM article", null).use { it.count == 1 } }
        // Saving has to mark the article row as a favorite in the user database.
        shadowOf(activity).clickMenuItem(ViewIds.item_save_for_later)
        waitOnMain { user.query("SELECT link FROM article WHERE favorite = 1", null).use { it.count == 1 } }

        // The overflow item shows a bottom sheet under the tag "feed_menu_dialog". Its view only
        // exists once the fragment transaction has run, which is why the wait comes first.
        shadowOf(activity).clickMenuItem(ViewIds.overflow)
        waitOnMain { activity.supportFragmentManager.findFragmentByTag("feed_menu_dialog")?.view != null }
        (activity.supportFragmentManager.findFragmentByTag("feed_menu_dialog") as FeedMenuBottomSheet)
            .requireView().findViewById<View>(ViewIds.block_source).performClick()
        // Blocking the source has to write a news_source row with blocked set to 1.
        waitOnMain { feeds.query("SELECT name FROM news_source WHERE blocked = 1", null).use { it.count == 1 } }

        user.query("SELECT link FROM article WHERE favorite = 1", null).use {
            it.moveToFirst()
            // The favorite row keeps the entry's page link.
            assertEquals(server.url("/story").toString(), it.getString(0))
        }
        feeds.query("SELECT name FROM news_source WHERE blocked = 1", null).use {
            it.moveToFirst()
            assertEquals("Coast Gazette", it.getString(0))
        }
    }

    @Test
    fun aReportSendsItsReasonFromTheReaderSheetAndFromTheListDialog() {
        val entry = storedEntry()
        val activity = openReader(entry)
        // The report is sent from the sheet by choosing the report item, then the clickbait chip,
        // then OK.
        shadowOf(activity).clickMenuItem(ViewIds.overflow)
        waitOnMain { activity.supportFragmentManager.findFragmentByTag("feed_menu_dialog")?.view != null }
        val sheet = (activity.supportFragmentManager.findFragmentByTag("feed_menu_dialog") as FeedMenuBottomSheet).requireView()
        sheet.findViewById<View>(ViewIds.report_article).performClick()
        sheet.findViewById<View>(ViewIds.chip_choice_clickbait).performClick()
        sheet.findViewById<View>(ViewIds.button_ok).performClick()

        // The second report goes through the list dialog instead of the sheet.
        NewsActions.showReportArticleDialog(activity, entry)
        waitOnMain { ShadowDialog.getLatestDialog() is AlertDialog }
        val list: ListView = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        // Clicks the item at position 3, which the last assertion expects to be sent with the
        // reason "Misleading".
        list.performItemClick(null, 3, 3L)

        // Analytics events are read from the log under the AnalyticsTracker tag. Only lines that
        // start with the report_article event are kept, in the order they were logged.
        val reports = ShadowLog.getLogsForTag("AnalyticsTracker").map { it.msg }.filter { it.startsWith("event report_article") }
        assertEquals(2, reports.size)
        // The first report comes from the sheet and carries both the chosen reason and the entry's
        // link.
        assertTrue(reports[0], reports[0].contains("reason=Clickbait") && reports[0].contains("url=${entry.link}"))
        assertTrue(reports[1], reports[1].contains("reason=Misleading"))
    }
}
