/*
 * Checks MyNewsViewModel.seedUserFeeds against an in-memory Room database installed as
 * RssFeedDatabase.instance for each test and cleared afterward. With six built-in feeds stored,
 * seeding with null must yield the first five with their URLs intact and set the preference flag
 * that records that user feeds were initialised.
 */
package com.belmerix.news.fragments

import androidx.room.Room
import app.res.getPreferenceStore
import com.belmerix.news.lib.data.feed.RssFeedDatabase
import com.belmerix.news.lib.data.feed.model.RssFeed
import com.belmerix.news.lib.fragment.MyNewsViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MyNewsViewModelTest {
    private lateinit var db: RssFeedDatabase

    @Before
    fun open() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RssFeedDatabase::class.java)
            .allowMainThreadQueries().setQueryExecutor { it.run() }.build()
        RssFeedDatabase.instance = db
    }

    @After
    fun close() {
        // The shared instance is cleared before the database is closed, so no later code is handed
        // a closed database.
        RssFeedDatabase.instance = null
        db.close()
    }

    @Test
    fun firstFiveBuiltInFeedsBecomeUserFeeds() {
        val app = RuntimeEnvironment.getApplication()
        (1..6).forEach { db.rssFeedDao().insert(RssFeed(name = "Feed $it", url = "https://example.org/$it", type = 0)) }
        val viewModel = MyNewsViewModel(app, db.feedEntryDao(), db.rssFeedDao())

        val userFeeds = viewModel.seedUserFeeds(null)

        // Feed 6 must be left out; names are sorted, so the order of the returned list does not
        // matter.
        assertEquals((1..5).map { "Feed $it" }, userFeeds.mapNotNull { it.name }.sorted())
        assertEquals(listOf("https://example.org/1"), userFeeds.filter { it.name == "Feed 1" }.map { it.url })
        assertTrue(app.getPreferenceStore().getBoolean("launcher.has_initialize_user_feeds", false))
    }
}
