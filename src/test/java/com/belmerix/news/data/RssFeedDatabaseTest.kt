/*
 * Tests RssFeedDatabase under Robolectric. Most tests use a fresh in-memory database, opened
 * before and closed after each test, with inline query execution, and check the feed, entry and
 * news-source daos. Two tests open the on-disk feed.db through RssFeedDatabase.create, one on a
 * new file and one on a version-7 file, and delete the file afterwards. The last test runs
 * MIGRATION_10_11 by hand on a version-10 schema.
 */
package com.belmerix.news.data

import android.os.Looper
import androidx.room.Room
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.belmerix.news.lib.data.feed.RssFeedDatabase
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.data.feed.model.NewsSource
import com.belmerix.news.lib.data.feed.model.RssFeed
import com.belmerix.news.lib.data.feed.model.UserRssFeed
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class RssFeedDatabaseTest {
    private lateinit var db: RssFeedDatabase

    @Before
    fun open() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RssFeedDatabase::class.java)
            .allowMainThreadQueries().setQueryExecutor { it.run() }.build()
    }

    @After
    fun close() = db.close()

    /**
     * The published time fills both date fields, so the order checks below depend on that one
     * value.
     */
    private fun entry(feedId: Long, link: String, source: String?, published: Long, image: String? = null) =
        FeedEntry(0L, feedId, link, image, null, source, null, link, null, null, Date(published), Date(published),
            false, false, false, false)

    @Test
    fun feedsByType() {
        val dao = db.rssFeedDao()
        val id = dao.insert(UserRssFeed(0L, "Mine", "https://example.org/rss", null, 1))
        dao.insert(RssFeed(name = "Top", url = "https://example.org/top", type = 0))
        // Type 2 returns only the user feed, not the type-0 RssFeed inserted after it.
        val mine = dao.getFeedsOfType(2)
        assertEquals(listOf(id), mine.map { it.id })
        assertEquals("https://example.org/rss", mine[0].url)
        assertEquals(id, dao.getIdByName("Mine"))
    }

    @Test
    fun entriesOfFeedNewestFirstWithoutBlockedSources() {
        val feedId = db.rssFeedDao().insert(RssFeed(name = "Top"))
        val entries = db.feedEntryDao()
        // Trace: a (A, 1000), b (B, 3000), c (A, 2000). Blocking B drops b, leaving c then a,
        // newest first. The block is inserted after the entries, so the filter applies when the
        // query runs.
        entries.insert(entry(feedId, "a", "A", 1000), entry(feedId, "b", "B", 3000), entry(feedId, "c", "A", 2000))
        db.newsSourceDao().insert(NewsSource("B", "https://b.example", isBlocked = true))
        assertEquals(listOf("c", "a"), entries.findByFeedId(feedId).map { it.link })
    }

    @Test
    fun randomRecentEntryWithImage() {
        val feedId = db.rssFeedDao().insert(RssFeed(name = "Top"))
        val entries = db.feedEntryDao()
        entries.insert(entry(feedId, "old", "A", 1000, "img"), entry(feedId, "plain", "A", 5000),
            entry(feedId, "new", "A", 5000, "img"))
        // Against Date(4000), "old" is too early and "plain" has no image, which leaves "new".
        // Against Date(6000), nothing qualifies and the result is null.
        assertEquals("new", entries.findRandomEntryWithImage(Date(4000)).link)
        assertNull(entries.findRandomEntryWithImage(Date(6000)))
    }

    @Test
    fun blockedSources() {
        val sources = db.newsSourceDao()
        sources.insert(NewsSource("A", "https://a.example", isBlocked = true))
        sources.insert(NewsSource("B", "https://b.example", excluded = true))
        // A is blocked and listed; B is only excluded, so it is left out.
        val live = sources.blockedSources()
        var names: List<String>? = null
        live.observeForever { list -> names = list.map { it.name } }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("A"), names)
    }

    @Test
    fun buildOpensFeedDbWithItsCallback() {
        val app = RuntimeEnvironment.getApplication()
        val built = RssFeedDatabase.create(app)
        // a new feed.db starts with the built-in feeds (the news tab's pages), Top stories first
        assertEquals(10, built.rssFeedDao().getFeedsOfType(0).size)
        assertEquals("Top stories", built.rssFeedDao().getFeedsOfType(0).first().name)
        built.rssFeedDao().insert(RssFeed(name = "Top"))
        assertEquals("Top", built.rssFeedDao().getAll().last().name)
        built.close()
        // Deleting feed.db keeps this file from carrying into the next on-disk test.
        app.deleteDatabase("feed.db")
    }

    @Test
    fun aVersion7FeedDbOpensAtTheCurrentVersion() {
        val app = RuntimeEnvironment.getApplication()
        val old = FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(app).name("feed.db")
                .callback(object : SupportSQLiteOpenHelper.Callback(7) {
                    override fun onCreate(db: SupportSQLiteDatabase) = db.execSQL("CREATE TABLE feed (id INTEGER PRIMARY KEY, name TEXT)")
                    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
                }).build())
        // Opening writableDatabase creates feed.db at version 7, holding a bare feed table, before
        // RssFeedDatabase.create opens the same file.
        old.writableDatabase
        old.close()
        val built = RssFeedDatabase.create(app)
        built.rssFeedDao().insert(RssFeed(name = "Top"))
        // After the open, getAll lists only the row inserted here.
        assertEquals(listOf("Top"), built.rssFeedDao().getAll().map { it.name })
        built.close()
        app.deleteDatabase("feed.db")
    }

    @Test
    fun migration10To11AddsExcluded() {
        // A null name makes an in-memory helper, holding only the version-10 news_source table and
        // one row, without the excluded column.
        val helper = FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(RuntimeEnvironment.getApplication()).name(null)
                .callback(object : SupportSQLiteOpenHelper.Callback(10) {
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        db.execSQL("CREATE TABLE news_source (name TEXT NOT NULL PRIMARY KEY, url TEXT, blocked INTEGER NOT NULL)")
                        db.execSQL("INSERT INTO news_source VALUES ('A', 'https://a.example', 1)")
                    }

                    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
                }).build())
        val sqlite = helper.writableDatabase
        // The migration runs directly on the raw database, and the existing row must read excluded
        // as 0.
        RssFeedDatabase.MIGRATION_10_11.migrate(sqlite)
        sqlite.query("SELECT excluded FROM news_source WHERE name = 'A'").use {
            it.moveToFirst()
            assertEquals(0, it.getInt(0))
        }
        helper.close()
    }
}
