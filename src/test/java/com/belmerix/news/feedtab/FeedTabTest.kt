/*
 * Tests the feed tab's building blocks directly, without the pager. FeedRepository and
 * FeedEntriesLiveData read a feed from an in-memory RssFeedDatabase. FeedAdapter renders a weather
 * card above the entries in a RecyclerView laid out by hand. CustomContentHostImpl handles clicks,
 * analytics logging and the overflow sheet. The sync goes through a WorkManager whose workers are
 * replaced. storeFeed seeds one built-in feed with three entries out of date order, and await
 * polls a LiveData until a condition holds.
 */
package com.belmerix.news.feedtab

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import androidx.work.Configuration
import androidx.work.Worker
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.res.FeedAdapter
import app.res.FeedCache
import app.res.FeedEntriesLiveData
import app.res.FeedRepository
import app.res.ViewIds
import app.res.getPreferenceStore
import com.belmerix.news.lib.activity.CustomContentHostImpl
import com.belmerix.news.lib.data.feed.RssFeedDatabase
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.data.feed.model.RssFeed
import com.belmerix.launcher3.vo.Status
import com.belmerix.news.lib.view.FeedMenuBottomSheet
import com.belmerix.weather.api.model.CurrentWeather
import com.belmerix.weather.api.model.param.Main
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import com.belmerix.news.startApp
import com.belmerix.news.weathergamestabs.waitOnMain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class FeedTabTest {
    private lateinit var db: RssFeedDatabase

    @Before
    fun open() {
        // A fresh database for each test, closed in the @After method.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), RssFeedDatabase::class.java)
            .allowMainThreadQueries().build()
    }

    @After
    fun close() = db.close()

    /**
     * Inserts the feed first, so on a fresh database it gets the first generated id;
     * overflowSheetShowsTheSourceAndOpensItsSite relies on that id being 1. The entries are dated
     * 2, 0 and 1 hours back in insertion order, so a newest-first read must reorder them.
     */
    private fun storeFeed(): RssFeed {
        val feed = RssFeed(name = "Top stories", url = "https://example.org/top", type = 0)
        feed.id = db.rssFeedDao().insert(feed)
        val now = System.currentTimeMillis()
        listOf("Old" to 2, "New" to 0, "Middle" to 1).forEach { (title, hoursAgo) ->
            val date = Date(now - hoursAgo * 3_600_000L)
            db.feedEntryDao().insert(FeedEntry(0L, feed.id, "https://example.org/$title", null, null, "Example",
                "https://example.org", title, null, "About $title", date, date, false, false, false, false))
        }
        return feed
    }

    /**
     * Observes forever, then idles the main looper and sleeps 10 ms until a value has arrived and
     * satisfies done, or until 5 s pass. After a timeout it returns the last value even if done is
     * false. If no value ever arrived, the !! throws.
     */
    private fun <T> LiveData<T>.await(done: (T) -> Boolean): T {
        var last: T? = null
        observeForever { last = it }
        val deadline = System.currentTimeMillis() + 5000
        while ((last == null || !done(last!!)) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return last!!
    }

    @Test
    fun frontPageListsTheWeatherCardThenTheStoredEntriesNewestFirst() {
        val app = RuntimeEnvironment.getApplication()
        val feed = storeFeed()
        // A temperature of 21.7 is expected to show as "21°", so the card truncates rather than
        // rounds.
        val weather = CurrentWeather(main = Main(temp = 21.7), name = "Springfield")
        // Seeds cached weather as JSON with a last fetch time of now. The locality is the name the
        // card is expected to show in place of the weather's own city name.
        app.getPreferenceStore().putString("weather.current_weather", Gson().toJson(weather))
        app.getPreferenceStore().putLong("weather.last_fetch_time", System.currentTimeMillis())
        app.getPreferenceStore().putString("launcher.locality", "Springfield, IL")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val host = object : CustomContentHostImpl(activity) {}
        var opened: FeedEntry? = null
        host.setItemClickListener { _, entry, _ -> opened = entry }

        val repository = FeedRepository(app, FeedCache(), db.feedEntryDao(), db.rssFeedDao())
        // The inline executor keeps the repository's work on the test thread, and await waits
        // until the status leaves LOADING.
        val loaded = FeedEntriesLiveData(repository, feed, { it.run() }).liveData
            .await { it.status != Status.LOADING }
        val adapter = FeedAdapter(activity, host, host, host)
        adapter.items = host.weatherItems + adapter.buildItems(loaded.data!!, true)
        val list = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            this.adapter = adapter
        }
        activity.setContentView(list)
        // The list is measured and laid out at 1080x1920 by hand so its children exist without a
        // full frame. Child 0 is the weather card and the children after it are entries.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)

        val card = list.getChildAt(0)
        assertEquals("21°", card.findViewById<TextView>(ViewIds.temp).text.toString())
        assertEquals("Springfield, IL", card.findViewById<TextView>(ViewIds.name).text.toString())
        val titles = (1 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(ViewIds.title).text.toString() }
        assertEquals(listOf("New", "Middle", "Old"), titles)

        list.getChildAt(1).performClick()
        assertEquals("New", opened?.title)
        list.getChildAt(1).findViewById<View>(ViewIds.share_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The overflow button opens the article's menu, its last action naming the article's site.
        val menu = shadowOf(app).latestPopupWindow.contentView as ListView
        val actions = (0 until menu.adapter.count).map { (menu.adapter.getItem(it) as MenuItem).title.toString() }
        // The last action is expected to name example.org, the host of the entry's source link.
        assertEquals(listOf("Save", "Share", "Block source", "Report article", "Go to example.org"), actions)
    }

    @Test
    fun aClickOnAnEntryWithoutTitleOrAffiliateIsTracked() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val host = object : CustomContentHostImpl(activity) {}

        // The entry has only a feed id and a link, so the logged event is expected to carry empty
        // title and aff values.
        host.onItemClick(null, FeedEntry(feedId = -1L, link = "https://example.org/untitled"), 0)

        fun clicks() = ShadowLog.getLogsForTag("AnalyticsTracker").map { it.msg }.filter { it.startsWith("event feed_entry_clicked") }
        // Polls the log captured for the AnalyticsTracker tag until the click event line appears.
        waitOnMain { clicks().isNotEmpty() }
        assertTrue(clicks().single().startsWith("event feed_entry_clicked {title=, aff=}"))
    }

    @Test
    fun overflowSheetShowsTheSourceAndOpensItsSite() {
        storeFeed()
        // Takes the first stored entry of the feed with id 1, the one storeFeed just inserted.
        val entry = db.feedEntryDao().findByFeedId(1L).first()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val host = object : CustomContentHostImpl(activity) {}

        host.onShare(null, entry, 0)
        shadowOf(Looper.getMainLooper()).idle()

        val sheet = activity.supportFragmentManager.findFragmentByTag("feed_menu_dialog") as FeedMenuBottomSheet
        val view = sheet.requireView()
        assertEquals("Example", view.findViewById<TextView>(ViewIds.source).text.toString())
        view.findViewById<View>(ViewIds.open_in_browser).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started: Intent? = shadowOf(activity).nextStartedActivity
        assertNotNull(started)
        // A chooser wraps the browser intent under EXTRA_INTENT. When no wrapper is present, the
        // started intent itself is checked.
        val target = started!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT) ?: started
        assertEquals("https://example.org", target.dataString)
    }

    @Test
    fun loadingAFeedSyncsItThroughSyncFeedWorkerThenReadsItsEntries() {
        val app = startApp()
        val feed = storeFeed()
        val synced = mutableListOf<Long>()
        // Inline executors and a worker factory whose every worker records its feed_id input (-1
        // when absent) and succeeds, so no real sync runs. setDelegate makes this instance the
        // WorkManager the app gets, and it is cleared in finally.
        val config = Configuration.Builder().setExecutor { it.run() }.setTaskExecutor { it.run() }
            .setWorkerFactory(object : WorkerFactory() {
                override fun createWorker(appContext: Context, workerClassName: String, workerParameters: WorkerParameters) =
                    object : Worker(appContext, workerParameters) {
                        override fun doWork(): Result {
                            synced += inputData.getLong("feed_id", -1L)
                            return Result.success()
                        }
                    }
            }).build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor), true))
        try {
            val repository = FeedRepository(app, FeedCache(), db.feedEntryDao(), db.rssFeedDao())
            val loaded = FeedEntriesLiveData(repository, feed, { it.run() }).liveData
                .await { it.status != Status.LOADING }

            // Exactly one sync is expected, with this feed's id, before the stored entries are
            // read back newest first.
            assertEquals(listOf(feed.id), synced)
            assertEquals(listOf("New", "Middle", "Old"), loaded.data!!.map { it.title })
        } finally {
            WorkManagerImpl.setDelegate(null)
        }
    }
}
