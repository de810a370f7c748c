/*
 * Follows the path from a device boot to a posted news notification. With one article stored
 * through the app's graph and the start-up schedule cancelled, a BOOT_COMPLETED broadcast must
 * lead to one notification. Its title and text come from the entry, its tap opens
 * FeedArticleActivity with that entry, and it is recorded in the user database's notification
 * table. Sending its delete intent then sets the record's dismissed column to 1. The default time
 * zone is shifted so the local clock reads noon, and it is restored afterwards.
 */
package com.belmerix.news.notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import androidx.work.WorkManager
import app.NewsScheduler
import com.belmerix.news.NewsApplication
import com.belmerix.news.lib.activity.FeedArticleActivity
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.data.feed.model.RssFeed
import com.belmerix.news.startApp
import com.belmerix.news.weathergamestabs.waitOnMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class NewsNotificationTest {
    /**
     * Saved when the instance is made, so restore can put back the zone that noon replaced.
     */
    private val zone = TimeZone.getDefault()

    /** The news notifications are posted from 6 to 22 o'clock: the device's clock says noon. */
    @Before
    fun noon() {
        // The offset is 12 minus the current UTC hour, so the local hour becomes 12. At 15 UTC the
        // zone is GMT-3, and at 0 UTC it is GMT+12, so the offset always lies between -11 and +12.
        val hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY)
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - hour)))
    }

    @After
    fun restore() = TimeZone.setDefault(zone)

    @Test
    fun aBootSchedulesTheNotificationOfAStoredArticleWhichOpensItAndIsRecordedAndDismissed() {
        val app = startApp() as NewsApplication
        val graph = app.appComponent
        val feedId = graph.provideRssFeedDao().insert(RssFeed(name = "World", url = "http://127.0.0.1/world", type = 0))
        val now = Date()
        graph.provideFeedEntryDao().insert(FeedEntry(0L, feedId, "http://127.0.0.1/a", "http://127.0.0.1/a.jpg", null,
            "Example News", "http://127.0.0.1", "A stored title", null, "The story", now, now, false, false, false, false))
        // the schedule that the start made ends, as after a reboot
        WorkManager.getInstance(app).cancelUniqueWork(NewsScheduler.WORK_NAME).result.get()

        // setPackage makes the broadcast go only to this app's receivers.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitOnMain { notifications.allNotifications.isNotEmpty() }
        // single fails the test if more than one notification was posted.
        val posted = notifications.allNotifications.single()
        assertEquals("A stored title", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Example News", posted.extras.getString(Notification.EXTRA_TEXT))

        // a tap opens the article
        val open = shadowOf(posted.contentIntent).savedIntent
        assertEquals(FeedArticleActivity::class.java.name, open.component!!.className)
        assertEquals("http://127.0.0.1/a", open.getParcelableExtra<FeedEntry>("feed_entry")!!.link)

        val user = graph.provideUserDatabase()
        // Joins type, title and dismissed into one string, or gives an empty string while no row
        // exists, so waitOnMain can test for it.
        fun recorded() = user.query("SELECT type, title, dismissed FROM notification WHERE link = 'http://127.0.0.1/a'", null)
            .use { if (it.moveToFirst()) "${it.getString(0)} ${it.getString(1)} ${it.getInt(2)}" else "" }
        waitOnMain { recorded().isNotEmpty() }
        assertEquals("local A stored title 0", recorded())

        // swiped away
        posted.deleteIntent.send()
        waitOnMain { recorded().endsWith("1") }
        assertEquals("local A stored title 1", recorded())
    }
}
