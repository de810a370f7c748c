/*
 * Runs MyNewsViewModel's feed backup and restore against in-memory Room databases, which each test
 * gets fresh and closes afterwards. The view model returns its results as LiveData, which await()
 * polls on the main looper. The test stores two feeds of type 2 and one of type 0, backs up,
 * deletes one, restores, and checks that only the missing feed was added back.
 */
package com.belmerix.news.activities2

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.room.Room
import com.belmerix.news.lib.activity.MyNewsViewModel
import com.belmerix.news.lib.data.feed.RssFeedDatabase
import com.belmerix.news.lib.data.feed.model.RssFeed
import com.belmerix.news.lib.data.user.UserDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyNewsViewModelTest {
    private lateinit var feeds: RssFeedDatabase
    private lateinit var user: UserDatabase

    @Before
    fun open() {
        val app = RuntimeEnvironment.getApplication()
        // allowMainThreadQueries lets the test insert and read through the DAO directly on the
        // test thread.
        feeds = Room.inMemoryDatabaseBuilder(app, RssFeedDatabase::class.java).allowMainThreadQueries().build()
        user = Room.inMemoryDatabaseBuilder(app, UserDatabase::class.java).allowMainThreadQueries().build()
    }

    @After
    fun close() {
        feeds.close()
        user.close()
    }

    /**
     * Idles the main looper and checks for a value up to 500 times, sleeping 10 ms between tries,
     * which is about five seconds in all. It returns the first non-null value or fails.
     */
    private fun <T> await(data: LiveData<T>): T {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            data.value?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no value")
    }

    @Test
    fun restoreAddsTheBackedUpFeedsThatAreMissing() {
        val dao = feeds.rssFeedDao()
        val kept = RssFeed(name = "Kept", url = "https://example.org/kept", type = 2)
        val removed = RssFeed(name = "Removed", url = "https://example.org/removed", type = 2)
        kept.id = dao.insert(kept)
        removed.id = dao.insert(removed)
        dao.insert(RssFeed(name = "Built in", url = "https://example.org/top", type = 0))
        val viewModel = MyNewsViewModel(RuntimeEnvironment.getApplication(), dao,
            user.articleDao(), user.newsNotificationDao())

        // The backup counts only the two type-2 feeds, not the built-in type-0 one.
        assertEquals(2, await(viewModel.backupUserFeeds()).getOrThrow())
        dao.delete(removed)
        // After Removed is deleted, restore adds one feed, because Kept is still present and is
        // not added again.
        assertEquals(1, await(viewModel.restoreUserFeeds()).getOrThrow())

        // Sorting makes the check independent of the DAO's order. Exactly the two user feeds
        // remain, with no duplicate of Kept.
        assertEquals(listOf("https://example.org/kept", "https://example.org/removed"),
            dao.getFeedsOfType(2).map { it.url }.sortedBy { it })
    }
}
