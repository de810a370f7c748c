/*
 * Tests the history and notification row adapters apart from their screens. Rows come from an
 * in-memory UserDatabase whose query executor runs each task on the calling thread. LiveData
 * results are read by observing and then idling the main looper. Each adapter is placed in a bare
 * RecyclerView with exact 480x800 bounds, so its first row is bound as on a page. Tap, swipe and
 * remove callbacks record what they receive in lists that the assertions check.
 */
package com.belmerix.news.mynews

import android.os.Looper
import android.text.TextPaint
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import app.res.ArticleAdapter
import app.res.NotificationItem
import app.res.NotificationsAdapter
import com.belmerix.news.lib.R
import com.belmerix.news.lib.data.user.UserDatabase
import com.belmerix.news.lib.data.user.model.ArticleEntry
import com.belmerix.news.lib.data.user.model.NewsNotification
import common.ArticleAdapterItem
import common.DeleteSwipeCallback
import common.DragStartListener
import common.RemoveAction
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
class MyNewsListsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var db: UserDatabase

    @Before
    fun open() {
        // setQueryExecutor runs each query task right away on the calling thread, so LiveData
        // loads do not wait on a background thread.
        db = Room.inMemoryDatabaseBuilder(app, UserDatabase::class.java)
            .allowMainThreadQueries().setQueryExecutor { it.run() }.build()
    }

    @After
    fun close() = db.close()

    /**
     * Returns the last value seen once the main looper is idle, or null if none arrived. The
     * observer stays attached.
     */
    private fun <T> LiveData<T>.value(): T? {
        var value: T? = null
        observeForever { value = it }
        shadowOf(Looper.getMainLooper()).idle()
        return value
    }

    /** The adapter's first row, laid out in a list as the page shows it. */
    private fun firstRow(adapter: RecyclerView.Adapter<*>): RecyclerView.ViewHolder {
        val list = RecyclerView(app)
        list.layoutManager = LinearLayoutManager(app)
        list.adapter = adapter
        // Exact measure specs and a layout make the layout manager bind rows. Before that,
        // findViewHolderForAdapterPosition(0) returns null and the !! fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        return list.findViewHolderForAdapterPosition(0)!!
    }

    @Test
    fun historyRowsShowTheReadArticlesAndTapAndSwipeReportTheirEntry() {
        val dao = db.articleDao()
        // Two read entries with rising saved dates. The first row shows New, the later one, so the
        // history is newest first.
        dao.insert(ArticleEntry(link = "https://example.org/old", title = "Old", source = "Example", savedDate = Date(1000), isRead = true))
        dao.insert(ArticleEntry(link = "https://example.org/new", title = "New", source = "Example", savedDate = Date(2000), isRead = true))
        val history = dao.loadArticleHistory().value()!!

        val clicked = ArrayList<ArticleEntry?>()
        val removed = ArrayList<ArticleEntry>()
        val listener = object : DragStartListener {
            override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {}
        }
        // Only the second callback argument, the entry, is recorded; the others are ignored.
        val adapter = ArticleAdapter(app, listener) { _, entry, _ -> clicked.add(entry) }
        // Each row gets a single RemoveAction, whose callback records the entry that it is asked
        // to remove.
        adapter.items = history.map { ArticleAdapterItem(it, listOf(RemoveAction(app) { e -> removed.add(e) })) }

        val holder = firstRow(adapter)
        assertEquals("New", holder.itemView.findViewById<TextView>(R.id.title).text.toString())

        holder.itemView.performClick()
        assertEquals(listOf("https://example.org/new"), clicked.map { it?.link })

        // onSwiped is called directly with LEFT, with no touch gesture. The removed list shows
        // that the swipe reached the row's RemoveAction with that row's entry.
        DeleteSwipeCallback(listener, null, app, "Remove", TextPaint()).onSwiped(holder, ItemTouchHelper.LEFT)
        assertEquals(listOf("https://example.org/new"), removed.map { it.link })
    }

    @Test
    fun notificationRowsShowTheReceivedNotificationsAndTapReportsOne() {
        val dao = db.newsNotificationDao()
        dao.insert(NewsNotification(notificationId = 1, type = "local", title = "Headline",
            articleLink = "https://example.org/a", articleDomain = "example.org", time = Date()))
        val notifications = dao.getAll().value()!!

        val clicked = ArrayList<NewsNotification>()
        val adapter = NotificationsAdapter(app, null) { _, notification, _ -> clicked.add(notification) }
        adapter.items = notifications.map { NotificationItem(it) }

        // The cast relies on the adapter building its own ViewHolder type, which exposes title and
        // source.
        val holder = firstRow(adapter) as NotificationsAdapter.ViewHolder
        assertEquals("Headline", holder.title.text.toString())
        assertEquals("example.org", holder.source.text.toString())

        holder.itemView.performClick()
        assertEquals(listOf("https://example.org/a"), clicked.map { it.link })
    }
}
