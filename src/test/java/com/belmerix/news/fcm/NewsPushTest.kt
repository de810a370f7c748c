/*
 * Drives the delegating messaging service with breaking-news topic messages and checks the visible
 * outcome: exactly one posted notification whose title, text and tap intent come from the message
 * data, and a row in the user database's notification table. The first test sends article and
 * image addresses. It expects the tap to open the article activity with that link, and the row to
 * record the link's host and origin. The second test omits both addresses and still expects a post
 * and a row.
 */
package com.belmerix.news.fcm

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.belmerix.launcher3.fcm.service.DelegatingFirebaseMessagingService
import com.belmerix.news.NewsApplication
import com.belmerix.news.lib.activity.FeedArticleActivity
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.startApp
import com.belmerix.news.weathergamestabs.waitOnMain
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class NewsPushTest {

    /** Hands the messaging service a breaking-news topic message of [id] with [data], as FCM does, off the main thread. */
    private fun deliver(app: NewsApplication, id: String, vararg data: Pair<String, String>) {
        // The from extra names this app's breaking-news topic, and google.message_id gives each
        // delivery its own id.
        val push = Intent("com.google.android.c2dm.intent.RECEIVE")
            .putExtra("from", "/topics/breaking_news_${app.packageName}")
            .putExtra("google.message_id", id)
        data.forEach { (key, value) -> push.putExtra(key, value) }
        val service = Robolectric.buildService(DelegatingFirebaseMessagingService::class.java).create().get()
        // handleIntent runs on a separate thread that is joined at once, so the service is called
        // off the main thread yet has returned before the assertions run.
        thread { service.handleIntent(push) }.join()
    }

    @Test
    fun aBreakingNewsPushToTheMessagingServicePostsItsArticleAndIsRecorded() {
        val app = startApp() as NewsApplication
        deliver(app, "m-1", "title" to "Pushed title", "body" to "The pushed story",
            "article_url" to "https://news.example/story", "image_url" to "https://news.example/story.jpg")

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val posted = notifications.allNotifications.single()
        assertEquals("Pushed title", posted.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("The pushed story", posted.extras.getString(Notification.EXTRA_TEXT))
        val open = shadowOf(posted.contentIntent).savedIntent
        assertEquals(FeedArticleActivity::class.java.name, open.component!!.className)
        assertEquals("https://news.example/story", open.getParcelableExtra<FeedEntry>("feed_entry")!!.link)

        val recorded = app.appComponent.provideUserDatabase()
            .query("SELECT type, title, source, source_url FROM notification", null)
            .use { it.moveToFirst(); "${it.getString(0)} ${it.getString(1)} ${it.getString(2)} ${it.getString(3)}" }
        assertEquals("web_push Pushed title news.example https://news.example", recorded)
    }

    @Test
    fun aPushWithoutArticleOrImageAddressIsPostedAndRecorded() {
        val app = startApp() as NewsApplication
        // With only title and body, no tap link or image is available, yet a notification and a
        // row are still expected.
        deliver(app, "m-2", "title" to "Plain title", "body" to "No link")

        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Plain title", posted.extras.getString(Notification.EXTRA_TITLE))
        val recorded = app.appComponent.provideUserDatabase().query("SELECT title FROM notification", null)
            .use { it.moveToFirst(); it.getString(0) }
        assertEquals("Plain title", recorded)
    }
}
