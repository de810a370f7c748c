/*
 * Tests NewsPushActivity with an in-memory feed database holding one feed and one entry dated now.
 * The screen must load that entry's title, and with the keyguard locked its read more button must
 * start the main screen and the article and finish itself.
 */
package com.belmerix.news.live

import com.belmerix.news.weathergamestabs.waitOnMain
import android.app.KeyguardManager
import android.widget.TextView
import androidx.room.Room
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.CustomContentActivity
import com.belmerix.news.lib.activity.FeedArticleActivity
import com.belmerix.news.lib.activity.NewsPushActivity
import com.belmerix.news.lib.data.feed.RssFeedDatabase
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.data.feed.model.RssFeed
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
import org.robolectric.annotation.Config
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class NewsPushActivityTest {
    private lateinit var feeds: RssFeedDatabase

    @Before
    fun open() {
        val app = RuntimeEnvironment.getApplication()
        feeds = Room.inMemoryDatabaseBuilder(app, RssFeedDatabase::class.java).allowMainThreadQueries().build()
        RssFeedDatabase.instance = feeds
    }

    @After
    fun close() {
        RssFeedDatabase.instance = null
        feeds.close()
    }

    @Test
    fun aPushShowsARecentArticleAndReadMoreOpensIt() {
        // insert returns the new row id, which the entry below uses as its feed id so it belongs
        // to this feed.
        val feedId = feeds.rssFeedDao().insert(RssFeed(name = "Top", url = "http://127.0.0.1/top", type = 0))
        val now = Date()
        // Both Date arguments are set to now, so the entry is as recent as an entry can be.
        feeds.feedEntryDao().insert(FeedEntry(0L, feedId, "http://127.0.0.1/a", "http://127.0.0.1/a.jpg", null, "Example",
            null, "A title", null, "The story", now, now, false, false, false, false))

        val activity = Robolectric.buildActivity(NewsPushActivity::class.java).setup().get()
        val title = activity.findViewById<TextView>(R.id.title_text)
        // The title is filled in asynchronously once the entry is loaded, so the test waits for it
        // to be non-empty.
        waitOnMain(5000) { title.text.isNotEmpty() }
        assertEquals("A title", title.text.toString())

        // Shown over the lock screen: the tap asks the keyguard to go away.
        shadowOf(activity.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        activity.findViewById<android.view.View>(R.id.read_more_button).performClick()

        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The article opens above the main screen (the last started comes first here).
        val article = app.nextStartedActivity
        assertEquals(FeedArticleActivity::class.java.name, article.component!!.className)
        // The article intent carries the entry itself as a parcelable under "feed_entry", matched
        // here by its title.
        assertEquals("A title", article.getParcelableExtra<FeedEntry>("feed_entry")!!.title)
        assertEquals(CustomContentActivity::class.java.name, app.nextStartedActivity.component!!.className)
        // isFinishing shows the push screen closed itself after the tap.
        assertTrue(activity.isFinishing)
    }
}
