/*
 * Exercises the user database's article and notification DAOs against a fresh in-memory Room
 * database for each test. Each test inserts rows, reads them back through a LiveData query drained
 * by the value helper, and asserts the contents and order the queries are expected to return. The
 * database is built to allow main-thread queries and to run query work inline, so inserts and
 * LiveData refreshes complete on the test thread.
 */
package com.belmerix.news.data

import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.room.Room
import app.res.ArticleDao
import com.belmerix.news.lib.data.user.UserDatabase
import com.belmerix.news.lib.data.user.model.ArticleEntry
import com.belmerix.news.lib.data.user.model.NewsNotification
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class UserDatabaseTest {
    private lateinit var db: UserDatabase

    @Before
    fun open() {
        // The inline executor runs Room's LiveData query work at once instead of on a background
        // pool, so idling the main looper is enough to get a result.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), UserDatabase::class.java)
            .allowMainThreadQueries().setQueryExecutor { it.run() }.build()
    }

    @After
    fun close() = db.close()

    /**
     * Observes the LiveData forever, then idles Robolectric's main looper so the pending dispatch
     * is delivered. It returns null if nothing was posted, and the observer stays attached for the
     * rest of the test.
     */
    private fun <T> LiveData<T>.value(): T? {
        var value: T? = null
        observeForever { value = it }
        shadowOf(Looper.getMainLooper()).idle()
        return value
    }

    /**
     * The title repeats the link. A seen of 0 means no saved date; any other value becomes a Date
     * in epoch millis, so seen = 2000 gives Date(2000).
     */
    private fun article(link: String, read: Boolean, saved: Boolean, seen: Long = 0L) =
        ArticleEntry(link = link, title = link, savedDate = if (seen == 0L) null else Date(seen), isRead = read, isSaved = saved)

    @Test
    fun saveAndUnsaveArticle() {
        val dao: ArticleDao = db.articleDao()
        dao.insert(article("https://example.org/a", read = false, saved = true))
        val saved = dao.loadSavedArticles().value()!!
        assertEquals(listOf("https://example.org/a"), saved.map { it.link })
        dao.delete(saved[0])
        assertEquals(0, dao.loadSavedArticles().value()!!.size)
    }

    @Test
    fun readHistoryNewestFirst() {
        val dao = db.articleDao()
        dao.insert(article("a", read = true, saved = false, seen = 1000))
        dao.insert(article("b", read = true, saved = false, seen = 2000))
        // "c" is saved but unread, so the history is expected to hold only the read entries, with
        // b (seen 2000) before a (seen 1000).
        dao.insert(article("c", read = false, saved = true))
        assertEquals(listOf("b", "a"), dao.loadArticleHistory().value()!!.map { it.link })
        dao.clearArticleHistory()
        assertEquals(0, dao.loadArticleHistory().value()!!.size)
    }

    @Test
    fun receivedNotifications() {
        val dao = db.newsNotificationDao()
        // The two notifications differ in title, link and date, and getAll is expected to return
        // the Date(2000) one first.
        dao.insert(NewsNotification(0L, 7, "web_push", "ch", "Channel", "Old", "https://example.org/1", null, "example.org", null, Date(1000)))
        dao.insert(NewsNotification(0L, 8, "web_push", "ch", "Channel", "New", "https://example.org/2", null, "example.org", null, Date(2000)))
        val all = dao.getAll().value()!!
        assertEquals(listOf("New", "Old"), all.map { it.title })
        assertEquals("https://example.org/2", all[0].link)
    }
}
