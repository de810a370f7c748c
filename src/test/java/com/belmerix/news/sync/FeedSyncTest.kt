/*
 * Runs the sync code of SyncWorker and TrendingTopicsWorker against a MockWebServer and an
 * in-memory Room database. Before each test, the news.server property is pointed at the mock
 * server and a fresh database is built. Each test then enqueues one response, runs the work under
 * runBlocking with workerParams, and reads back what was stored. After each test, noServer is
 * called and both the server and the database are shut down. FeedSync exists only so the test can
 * obtain a SyncWorker instance and call syncFeed directly.
 */
package com.belmerix.news.sync

import android.content.Context
import androidx.room.Room
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.res.PreferenceStore
import com.belmerix.news.lib.data.feed.RssFeedDatabase
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.data.feed.model.RssFeed
import com.belmerix.news.lib.service.SyncWorker
import com.belmerix.news.lib.worker.TrendingTopicsWorker
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Date
import java.util.UUID
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class FeedSyncTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A single server is shared by all requests in a test, and every response is enqueued before
     * the sync runs.
     */
    private val server = MockWebServer()
    private lateinit var db: RssFeedDatabase

    /** The sync of SyncFeedWorker and SyncFeedsWorker, without their widget updates. */
    class FeedSync(context: Context, params: WorkerParameters, db: RssFeedDatabase) : SyncWorker(
        context, params, PreferenceStore.getInstance(context), db.rssFeedDao(), db.feedEntryDao()
    ) {
        /**
         * doWork does nothing; the tests call syncFeed instead, so no widget or scheduling work
         * runs.
         */
        override suspend fun doWork() = Result.success()
    }

    @Before
    fun start() {
        server.start()
        // The feed URLs name other hosts, yet the path assertion below shows the request reaches
        // this server with the feed's path.
        System.setProperty("news.server", server.url("/").toString())
        db = Room.inMemoryDatabaseBuilder(context, RssFeedDatabase::class.java)
            .allowMainThreadQueries().setQueryExecutor { it.run() }.build()
    }

    @After
    fun stop() {
        com.belmerix.news.noServer()
        server.shutdown()
        db.close()
    }

    /**
     * There are two items. The first has a title suffix, a source element and media content; the
     * second has only a title, link and publication time, so it exercises every fallback.
     */
    private val rss = """<?xml version="1.0" encoding="UTF-8"?>
        <rss version="2.0" xmlns:media="http://search.yahoo.com/mrss/"><channel>
        <title>World</title><link>https://news.example/world</link><description>World news</description>
        <item><title>Rivers rise - Daily Post</title><link>https://daily.example/rivers</link>
          <pubDate>Mon, 01 Jan 2024 10:00:00 GMT</pubDate><description>Rain all week</description>
          <source url="https://daily.example">Daily Post</source>
          <media:content url="https://img.example/rivers.jpg" medium="image"/></item>
        <item><title>Bridge opens</title><link>https://other.example/bridge</link>
          <pubDate>Mon, 01 Jan 2024 12:00:00 GMT</pubDate></item>
        </channel></rss>"""

    @Test
    fun syncStoresTheServedEntries() {
        val feed = RssFeed(name = "World", url = "https://news.example/rss/world")
        // insert returns the new row id, which is copied onto feed so the entries are stored under
        // it.
        feed.id = db.rssFeedDao().insert(feed)
        server.enqueue(MockResponse().setBody(rss))

        runBlocking { FeedSync(context, workerParams(), db).syncFeed(feed) }

        assertEquals("/rss/world", server.takeRequest().path)
        val entries = db.feedEntryDao().findByFeedId(feed.id)
        // The item published later comes first, so entries are ordered newest first.
        assertEquals(listOf("https://other.example/bridge", "https://daily.example/rivers"), entries.map { it.link })
        val rivers = entries[1]
        // The title "Rivers rise - Daily Post" loses the " - Daily Post" suffix, which becomes the
        // entry's source.
        assertEquals("Rivers rise", rivers.title)
        assertEquals("Daily Post", rivers.source)
        assertEquals("https://img.example/rivers.jpg", rivers.imageLink)
        assertEquals("Rain all week", rivers.descriptionClean)
        // An item without a source element takes the channel title "World" as its source.
        assertEquals("World", entries[0].source)
        // An item without media gets an image link built from its own link, passed as domain_url.
        assertTrue(entries[0].imageLink!!.endsWith("domain_url=https://other.example/bridge"))
        // A successful sync stamps fetchDate on the feed row.
        assertTrue(db.rssFeedDao().findById(feed.id).fetchDate != null)
    }

    @Test
    fun failingServerKeepsTheStoredEntriesAndReportsTheError() {
        val feed = RssFeed(name = "World", url = "https://news.example/rss/world")
        feed.id = db.rssFeedDao().insert(feed)
        // A previously stored entry checks that a failed sync does not remove anything.
        db.feedEntryDao().insert(FeedEntry(feedId = feed.id, link = "https://daily.example/old", fetchDate = Date()))
        server.enqueue(MockResponse().setResponseCode(500).setBody("Internal error"))

        // A 500 response makes syncFeed throw instead of returning quietly.
        assertThrows(Exception::class.java) { runBlocking { FeedSync(context, workerParams(), db).syncFeed(feed) } }

        assertEquals(listOf("https://daily.example/old"), db.feedEntryDao().findByFeedId(feed.id).map { it.link })
        // fetchDate stays null, so the failed attempt is not recorded as a fetch.
        assertEquals(null, db.rssFeedDao().findById(feed.id).fetchDate)
    }

    @Test
    fun trendingTopicsBecomeFeeds() {
        val body = """{"last_modified": "2024-01-01T00:00:00Z", "trending_topics": [
            {"id": "1", "display_name": "Elections", "fa_icon_name": "vote-yea", "fa_icon_color": "#3366cc",
             "query": "elections", "translations": {"de": "Wahlen"}},
            {"id": "2", "display_name": "Space", "fa_icon_name": "rocket", "fa_icon_color": "#222222",
             "query": "space launch"}]}"""
        server.enqueue(MockResponse().setBody(body))
        val dao = db.rssFeedDao()

        // doWork is called directly, and its result is compared below.
        val result = runBlocking { TrendingTopicsWorker(context, workerParams(), dao, db.feedEntryDao()).doWork() }

        assertEquals(ListenableWorker.Result.success(), result)
        assertTrue(server.takeRequest().path!!.startsWith("/launcher.store/news/trending_topics"))
        val feeds = dao.getAll().sortedBy { it.name }
        assertEquals(listOf("Elections", "Space"), feeds.map { it.name })
        // Each icon is stored as the icon name, a colon, then the color, for example
        // "rocket:#222222".
        assertEquals(listOf("vote-yea:#3366cc", "rocket:#222222"), feeds.map { it.icon })
        // The query "space launch" becomes a Google News RSS search URL, with the space encoded as
        // %20.
        assertTrue(feeds[1].url!!.startsWith("https://news.google.com/rss/search?q=space%20launch&"))
        // Both topic feeds are stored with status 3.
        assertEquals(listOf(3, 3), feeds.map { it.status })
    }
}

/** A worker's parameters that run its work on the calling thread. */
fun workerParams(): WorkerParameters {
    // The direct executor runs each task immediately on the thread that submits it.
    val direct = Executor { it.run() }
    // The arguments are a random id, empty input, no tags, a run attempt count of 1 and generation
    // 0. The two trailing updaters return futures that are never completed, so a worker under test
    // must not wait on progress or foreground updates.
    return WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 1, 0,
        direct, WorkManagerTaskExecutor(direct), WorkerFactory.getDefaultWorkerFactory(),
        { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() })
}
