/*
 * Drives NotificationActionActivity with the intents that its own PendingIntent factories wrap,
 * against in-memory feed and user databases installed as the singletons. Save must mark the stored
 * feed entry saved and add its link to the article table as a favorite. Share must start
 * ShareArticleDialogActivity with the entry, and exclude must finish at once and mark the entry's
 * source excluded in news_source. The save and exclude effects land off the main thread, so the
 * tests wait for them before asserting.
 */
package com.belmerix.news.notifications

import android.content.Intent
import android.os.Looper
import androidx.room.Room
import com.belmerix.news.lib.data.feed.RssFeedDatabase
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.data.feed.model.RssFeed
import com.belmerix.news.lib.data.user.UserDatabase
import com.belmerix.news.lib.activity.ShareArticleDialogActivity
import com.belmerix.news.lib.notification.NotificationActionActivity
import com.belmerix.news.weathergamestabs.waitOnMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class NotificationActionActivityTest {
    /**
     * Built in open and installed as the singletons the activity reaches; cleared in close before
     * they are closed.
     */
    private lateinit var feeds: RssFeedDatabase
    private lateinit var user: UserDatabase

    @Before
    fun open() {
        val app = RuntimeEnvironment.getApplication()
        feeds = Room.inMemoryDatabaseBuilder(app, RssFeedDatabase::class.java).allowMainThreadQueries().build()
        user = Room.inMemoryDatabaseBuilder(app, UserDatabase::class.java).allowMainThreadQueries().build()
        RssFeedDatabase.instance = feeds
        UserDatabase.instance = user
    }

    @After
    fun close() {
        RssFeedDatabase.instance = null
        UserDatabase.instance = null
        feeds.close()
        user.close()
    }

    @Test
    fun saveActionStoresTheArticleAndMarksTheEntrySaved() {
        val app = RuntimeEnvironment.getApplication()
        val feedId = feeds.rssFeedDao().insert(RssFeed(name = "Top", url = "https://example.org/top", type = 0))
        val now = Date()
        val entry = FeedEntry(0L, feedId, "https://example.org/a", null, null, "Example", null, "A title", null, null, now, now,
            false, false, false, false)
        // insert returns one id for each entry passed. The stored id is set back on the entry so
        // the intent carries the row's real id.
        entry.id = feeds.feedEntryDao().insert(entry)[0]

        val pending = NotificationActionActivity.createSaveArticlePendingIntent(app, 101, entry)
        // savedIntent is the Intent that the PendingIntent wraps, so the activity starts as a tap
        // on the save action would start it.
        val intent: Intent = shadowOf(pending).savedIntent
        // The graph hands the activity the DAOs of the app's databases.
        Robolectric.buildActivity(NotificationActionActivity::class.java, intent).create()

        // The save starts on the main looper and runs on a background dispatcher; wait for it.
        val deadline = System.currentTimeMillis() + 5000
        while (feeds.feedEntryDao().findByFeedId(feedId).none { it.isSaved } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(feeds.feedEntryDao().findByFeedId(feedId).single().isSaved)
        // favorite = 1 selects only rows marked by the save, and exactly one is expected.
        val saved = user.query("SELECT link FROM article WHERE favorite = 1", null)
        saved.use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals("https://example.org/a", it.getString(0))
        }
    }

    @Test
    fun shareOpensTheShareDialogAndExcludeHidesTheSource() {
        val app = RuntimeEnvironment.getApplication()
        // This entry is not inserted. Its source name and source link are only carried through the
        // intents.
        val entry = FeedEntry(0L, 1L, "https://example.org/b", null, null, "Example", "https://example.org", "B title", null,
            null, Date(), Date(), false, false, false, false)

        val share = shadowOf(NotificationActionActivity.createShareArticlePendingIntent(app, 102, entry)).savedIntent
        Robolectric.buildActivity(NotificationActionActivity::class.java, share).create()
        // The share action must start the share dialog activity next, with the same entry as its
        // feed_entry extra.
        val dialog = shadowOf(app).nextStartedActivity
        assertEquals(ShareArticleDialogActivity::class.java.name, dialog.component!!.className)
        assertEquals("B title", dialog.getParcelableExtra<FeedEntry>("feed_entry")!!.title)

        val exclude = shadowOf(NotificationActionActivity.createExcludeSourcePendingIntent(app, 102, entry)).savedIntent
        val activity = Robolectric.buildActivity(NotificationActionActivity::class.java, exclude).create().get()
        // Exclude does its work without a screen, so the activity is already finishing right after
        // create.
        assertTrue(activity.isFinishing)
        // Looks the source up by the entry's source name. It is null until an excluded row exists.
        fun excluded() = feeds.query("SELECT url FROM news_source WHERE name = 'Example' AND excluded = 1", null)
            .use { if (it.moveToFirst()) it.getString(0) else null }
        waitOnMain(5000) { excluded() != null }
        // The excluded source is stored with the entry's source link as its url.
        assertEquals("https://example.org", excluded())
    }
}
