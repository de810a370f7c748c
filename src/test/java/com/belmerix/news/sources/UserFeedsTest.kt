/*
 * Exercises MyNewsViewModel's insert, update, delete and list calls against an in-memory database.
 * The database's query and transaction executors run inline, so all database work completes on the
 * calling thread, and only callbacks queued on the main looper remain to be idled after each call.
 * The listed helper collects the user feeds through a MutableLiveData and sorts them with
 * FeedComparator, so each check does not depend on query order. A type 0 feed is inserted first,
 * and the first assertion shows that it never appears among the listed user feeds.
 */
package com.belmerix.news.sources

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.room.Room
import app.res.getPreferenceStore
import com.belmerix.news.lib.data.feed.RssFeedDatabase
import com.belmerix.news.lib.data.feed.model.RssFeed
import com.belmerix.news.lib.data.feed.model.UserRssFeed
import com.belmerix.news.lib.fragment.MyNewsViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The My News sources page's list: the user's feeds (rss_feed, type 2) added, renamed, listed and deleted. */
@RunWith(RobolectricTestRunner::class)
class UserFeedsTest {
    private lateinit var db: RssFeedDatabase

    @Before
    fun open() {
        // The inline executors keep Room's background work on the test thread, so no waiting is
        // needed beyond idling the main looper.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RssFeedDatabase::class.java)
            .allowMainThreadQueries().setQueryExecutor { it.run() }.setTransactionExecutor { it.run() }.build()
    }

    @After
    fun close() {
        db.close()
    }

    private fun listed(model: MyNewsViewModel): List<String?> {
        val result = MutableLiveData<Result<List<RssFeed>>>()
        model.getUserFeeds(result)
        // Idling delivers whatever the view model posted to the main looper, so result has a value
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // value!! fails if nothing was posted, and getOrThrow rethrows a reported failure instead
        // of returning an empty list.
        return result.value!!.getOrThrow().sortedWith(RssFeed.FeedComparator()).map { it.name }
    }

    @Test
    fun userFeedsAreAddedRenamedAndDeleted() {
        val app = RuntimeEnvironment.getApplication()
        app.getPreferenceStore().edit().putBoolean("launcher.has_initialize_user_feeds", true).commit()
        // This feed has type 0, and it must stay out of every listing below.
        db.rssFeedDao().insert(RssFeed(name = "Built in", url = "https://example.org/built-in", type = 0))
        val model = MyNewsViewModel(app, db.feedEntryDao(), db.rssFeedDao())

        var added: RssFeed? = null
        // The callback captures the stored feed, which carries the id that the later update and
        // delete use.
        model.insertFeed(UserRssFeed(0L, "Local news", "https://example.org/local", null, 1)) { added = it }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Local news"), listed(model))

        // The feed is renamed in place and then passed to updateFeed, so the stored row changes to
        // the new name.
        added!!.name = "City news"
        model.updateFeed(added!!) {}
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("City news"), listed(model))

        var deleted = false
        // deleteFeed reports success as a boolean through its callback.
        model.deleteFeed(added!!) { deleted = it }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, deleted)
        assertEquals(emptyList<String?>(), listed(model))
    }
}
