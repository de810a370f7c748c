/*
 * Tests the news tab's feed pages under Robolectric, with MoPub shadowed. The tests cover a single
 * FeedContainerFragment listing stored entries, the pager in CustomContentActivity building one
 * tab per feed, syncing against a MockWebServer that serves a fixed RSS document, the single-feed
 * screen opening articles, click metrics carrying UTC times, and pull-to-refresh without a
 * network. Tests that touch feeds put an in-memory RssFeedDatabase into RssFeedDatabase.instance,
 * then set it back to null and close the database in finally, so rows don't leak into later tests.
 * withFeedServer also points the news.server property at the mock server and calls noServer
 * afterwards.
 */
package com.belmerix.news.feedtab

import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.room.Room
import app.res.FeedCache
import app.res.FeedContainerFragmentInjector
import app.res.FeedContainerPagerFragmentInjector
import app.res.FeedRepository
import app.res.SourceActivity
import app.res.ViewIds
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.CustomContentViewModel
import com.belmerix.news.lib.activity.NewsSourcesViewModel
import com.belmerix.news.lib.data.feed.RssFeedDatabase
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.data.feed.model.RssFeed
import com.belmerix.news.lib.fragment.FeedContainerFragment
import com.belmerix.news.lib.fragment.FeedContainerPagerFragment
import com.belmerix.news.lib.fragment.FeedContainerViewModel
import com.belmerix.news.weathergamestabs.ShadowMoPub
import com.google.android.material.tabs.TabLayout
import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import com.belmerix.news.lib.activity.CustomContentActivity
import com.belmerix.news.startApp
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import android.content.Intent
import com.belmerix.news.lib.activity.FeedArticleActivity
import com.belmerix.news.lib.activity.SingleRssFeedActivity
import com.belmerix.news.noServer
import com.belmerix.news.weathergamestabs.settle
import com.belmerix.news.weathergamestabs.titles
import com.belmerix.news.weathergamestabs.waitOnMain
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMoPub::class], instrumentedPackages = ["com.mopub.common"])
class FeedContainerFragmentTest {

    /**
     * Adds a FeedContainerFragment for the feed, not as the front page, to a fresh
     * CustomContentActivity and brings the activity to visible. While the progress bar shows, it
     * idles the main looper in 50 ms steps for up to 10 s, sleeping 20 ms between steps so
     * background loads can post back. A final 200 ms idle lets the list bind. The view is returned
     * even if the deadline passes with the bar still visible.
     */
    private fun showPage(feed: RssFeed): View {
        val controller = Robolectric.buildActivity(CustomContentActivity::class.java).create()
        // commitNow adds the fragment after create but before start, so the fragment follows the
        // activity through start, resume and visible.
        val fragment = FeedContainerFragment().apply { arguments = bundleOf("feed" to feed, "front_page" to false) }
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        controller.start().resume().visible()
        val deadline = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < deadline &&
            fragment.requireView().findViewById<View>(ViewIds.progress_bar).visibility == View.VISIBLE) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        return fragment.requireView()
    }

    @Test
    fun aPageListsItsStoredEntriesNewestFirstAndShowsTheEmptyTextWithoutEntries() {
        val db = Room.inMemoryDatabaseBuilder(startApp(), RssFeedDatabase::class.java).allowMainThreadQueries().build()
        RssFeedDatabase.instance = db
        try {
            val feed = RssFeed(name = "Top stories", url = "https://example.org/top", type = 0)
            feed.id = db.rssFeedDao().insert(feed)
            val empty = RssFeed(name = "Quiet", url = "https://example.org/quiet", type = 0)
            empty.id = db.rssFeedDao().insert(empty)
            val now = System.currentTimeMillis()
            // Entries are inserted as Old, New, Middle with dates 2, 0 and 1 hours back. The
            // expected New, Middle, Old order can therefore only come from sorting by date, not
            // insertion order; Old, for example, gets now minus 7,200,000 ms.
            listOf("Old" to 2, "New" to 0, "Middle" to 1).forEach { (title, hoursAgo) ->
                val date = Date(now - hoursAgo * 3_600_000L)
                db.feedEntryDao().insert(FeedEntry(0L, feed.id, "https://example.org/$title", null, null, "Example",
                    "https://example.org", title, null, "About $title", date, date, false, false, false, false))
            }

            val page = showPage(feed)
            val list = page.findViewById<RecyclerView>(ViewIds.recycler_view)
            val titles = (0 until list.adapter!!.itemCount).map {
                // findViewHolderForAdapterPosition returns null for rows that aren't laid out, and
                // the !! would then fail; the three rows are expected to fit on screen.
                list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(ViewIds.title).text.toString()
            }
            assertEquals(listOf("New", "Middle", "Old"), titles)
            assertEquals(View.GONE, page.findViewById<View>(ViewIds.empty_layout).visibility)

            // A feed with no stored entries is expected to show the empty layout once loading
            // ends.
            val emptyPage = showPage(empty)
            assertEquals(View.VISIBLE, emptyPage.findViewById<View>(ViewIds.empty_layout).visibility)
        } finally {
            RssFeedDatabase.instance = null
            db.close()
        }
    }

    @Test
    fun theNewsTabHasAPageAndATabPerBuiltInThenFollowedFeed() {
        val db = Room.inMemoryDatabaseBuilder(startApp(), RssFeedDatabase::class.java).allowMainThreadQueries().build()
        RssFeedDatabase.instance = db
        try {
            // Two built-in feeds (type 0) and one followed feed (type 2).
            listOf("Top stories", "World").forEach { db.rssFeedDao().insert(RssFeed(name = it, url = "https://example.org/$it", type = 0)) }
            db.rssFeedDao().insert(RssFeed(name = "Followed", url = "https://example.org/followed", type = 2))
            // following a built-in feed, as My News starts, replaces it (names are unique): still one page
            db.rssFeedDao().insert(RssFeed(name = "World", url = "https://example.org/World", type = 2))
            val controller = Robolectric.buildActivity(CustomContentActivity::class.java).create()
            val activity = controller.get()
            controller.start().resume().visible()
            val pager = activity.supportFragmentManager.findFragmentById(ViewIds.container) as FeedContainerPagerFragment
            val state = ViewModelProvider(activity)[CustomContentViewModel::class.java].state
            val deadline = System.currentTimeMillis() + 10000
            // Polls in 50 ms steps until the view model's state lists three tabs, or until 10 s
            // pass. state.value can be null before the first load, hence the safe calls.
            while (state.value?.tabs?.size != 3 && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                Thread.sleep(20)
            }

            // The expected order is the built-in Top stories, then Followed, then World, which now
            // sits among the followed feeds.
            assertEquals(listOf("Top stories", "Followed", "World"), state.value!!.tabs.map { it.text.toString() })
            assertEquals(3, pager.requireView().findViewById<androidx.viewpager.widget.ViewPager>(ViewIds.view_pager).adapter!!.count)
        } finally {
            RssFeedDatabase.instance = null
            db.close()
        }
    }

    /**
     * Two items an hour apart, with Harbour reopens the newer one. Since every request gets this
     * body, any feed URL yields the same two titles.
     */
    private val rss = """<?xml version="1.0" encoding="UTF-8"?><rss version="2.0"><channel>
        <title>Coast Gazette</title><link>https://gazette.example</link><description>News</description>
        <item><title>Harbour reopens</title><link>https://gazette.example/harbour</link>
          <pubDate>Mon, 01 Jan 2024 12:00:00 GMT</pubDate></item>
        <item><title>Storm warning</title><link>https://gazette.example/storm</link>
          <pubDate>Mon, 01 Jan 2024 11:00:00 GMT</pubDate></item>
        </channel></rss>"""

    /** Runs [test] against a server that serves [rss] for every request, with an in-memory feed database. */
    private fun withFeedServer(test: (MockWebServer, RssFeedDatabase) -> Unit) {
        val server = MockWebServer()
        // Answers every path with the RSS body, including metrics calls. The tests later read
        // request paths such as /top and /api/v1/metrics from the server.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(rss)
        }
        server.start()
        System.setProperty("news.server", server.url("/").toString())
        val db = Room.inMemoryDatabaseBuilder(startApp(), RssFeedDatabase::class.java).allowMainThreadQueries().build()
        RssFeedDatabase.instance = db
        try {
            test(server, db)
        } finally {
            noServer()
            RssFeedDatabase.instance = null
            db.close()
            server.shutdown()
        }
    }

    @Test
    fun theHomeTabSyncsEachShownFeedOnceAndListsTheServedTitles() = withFeedServer { server, db ->
        listOf("top", "world").forEach { db.rssFeedDao().insert(RssFeed(name = it, url = "https://news.example/$it", type = 0)) }
        val activity = Robolectric.buildActivity(CustomContentActivity::class.java).setup().get()
        val pager = activity.supportFragmentManager.findFragmentById(ViewIds.container) as FeedContainerPagerFragment
        // Finds the child page whose feed argument is named top and returns its list. It returns
        // null while the page or its view doesn't exist yet.
        val topPage = {
            pager.childFragmentManager.fragments.firstOrNull { it.requireArguments().getParcelable<RssFeed>("feed")?.name == "top" }
                ?.view?.findViewById<RecyclerView>(ViewIds.recycler_view)
        }
        settle { topPage()?.titles()?.size == 2 }
        // A sync that started another load would fetch the feeds again meanwhile.
        settle(1000) { false }

        assertEquals(listOf("Harbour reopens", "Storm warning"), topPage()!!.titles())
        // Drains every recorded request. Because requestCount includes other calls such as
        // metrics, the paths are filtered to the two feed paths and sorted, since the fetches may
        // arrive in either order. A second fetch of a feed would add an extra entry and fail the
        // comparison.
        val paths = (0 until server.requestCount).mapNotNull { server.takeRequest().path }
        assertEquals(listOf("/top", "/world"), paths.filter { it == "/top" || it == "/world" }.sorted())
    }

    @Test
    fun aFeedScreenListsTheServedTitlesAndATapOpensThatArticle() = withFeedServer { _, db ->
        val feed = RssFeed(name = "Gazette", url = "https://news.example/gazette", type = 2)
        feed.id = db.rssFeedDao().insert(feed)
        val intent = Intent(RuntimeEnvironment.getApplication(), SingleRssFeedActivity::class.java).putExtra("feed", feed)
        val activity = Robolectric.buildActivity(SingleRssFeedActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(ViewIds.recycler_view)
        settle { list.titles().size == 2 }

        assertEquals(listOf("Harbour reopens", "Storm warning"), list.titles())
        // Child 1 is Storm warning, the older item by the asserted order, so the started intent
        // should carry its link.
        list.getChildAt(1).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(FeedArticleActivity::class.java.name, started.component!!.className)
        assertEquals("https://gazette.example/storm", started.getParcelableExtra<FeedEntry>("feed_entry")!!.link)
    }

    @Test
    fun aTappedArticlesClickIsSentWithItsTimeInUtc() = withFeedServer { server, db ->
        val zone = TimeZone.getDefault()
        // In GMT+05:30, a time formatted in local zone but read as UTC would be 19,800,000 ms off,
        // far beyond the 60 s tolerance checked below. The default zone is restored in finally.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"))
        try {
            val feed = RssFeed(name = "Gazette", url = "https://news.example/gazette", type = 2)
            feed.id = db.rssFeedDao().insert(feed)
            val intent = Intent(RuntimeEnvironment.getApplication(), SingleRssFeedActivity::class.java).putExtra("feed", feed)
            val list = Robolectric.buildActivity(SingleRssFeedActivity::class.java, intent).setup().get()
                .findViewById<RecyclerView>(ViewIds.recycler_view)
            settle { list.titles().size == 2 }
            list.getChildAt(0).performClick()
            // Takes requests one at a time, waiting up to 10 s for each, until one on the metrics
            // path appears. A timeout yields null, which ends the sequence and makes first throw.
            val click = generateSequence { server.takeRequest(10, TimeUnit.SECONDS) }.first { it.path!!.startsWith("/api/v1/metrics") }
            // The data parameter is Base64 and the MIME decoder is used to read it. The dateTime
            // value is then pulled out with a regex and parsed as UTC in yyyy-MM-dd HH:mm:ss form.
            val data = String(Base64.getMimeDecoder().decode(click.requestUrl!!.queryParameter("data")))
            val sent = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
                .parse(Regex("\"dateTime\":\"([^\"]+)\"").find(data)!!.groupValues[1])!!
            assertTrue(abs(System.currentTimeMillis() - sent.time) < 60_000)
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    /** Refreshes the page as its pull-down does once the spinner is in place: it spins and tells the page. */
    private fun pullToRefresh(page: View): SwipeRefreshLayout {
        // Setting isRefreshing alone doesn't notify SwipeRefreshLayout's listener. The private
        // mListener field is therefore read by reflection and its onRefresh is called directly, as
        // a user's pull would.
        val refresh = page.findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_layout)
        refresh.isRefreshing = true
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        return refresh
    }

    @Test
    fun aPullToRefreshWithoutANetworkStopsTheSpinner() = withFeedServer { _, db ->
        val feed = RssFeed(name = "Gazette", url = "https://news.example/gazette", type = 0)
        feed.id = db.rssFeedDao().insert(feed)
        val page = showPage(feed)
        // The active network is cleared only after the page has loaded, so only the refresh sees
        // no connection.
        shadowOf(page.context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val refresh = pullToRefresh(page)
        // One second of looper time lets the page react to the failed refresh before the spinner
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(refresh.isRefreshing)
    }
}
