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

    @Test
    fun aBreakingNewsPushToTheMessagingServicePostsItsArticleAndIsRecorded() {
        val app = startApp() as NewsApplication
        val topic = "breaking_news_${app.packageName}"

        val push = Intent("com.google.android.c2dm.intent.RECEIVE")
            .putExtra("from", "/topics/$topic")
            .putExtra("google.message_id", "m-1")
            .putExtra("title", "Pushed title")
            .putExtra("body", "The pushed story")
            .putExtra("article_url", "https://news.example/story")
            .putExtra("image_url", "https://news.example/story.jpg")
        val service = Robolectric.buildService(DelegatingFirebaseMessagingService::class.java).create().get()
        // FCM hands messages to the service off the main thread
        thread { service.handleIntent(push) }.join()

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
        val push = Intent("com.google.android.c2dm.intent.RECEIVE")
            .putExtra("from", "/topics/breaking_news_${app.packageName}")
            .putExtra("google.message_id", "m-2")
            .putExtra("title", "Plain title")
            .putExtra("body", "No link")
        val service = Robolectric.buildService(DelegatingFirebaseMessagingService::class.java).create().get()
        thread { service.handleIntent(push) }.join()

        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Plain title", posted.extras.getString(Notification.EXTRA_TITLE))
        val recorded = app.appComponent.provideUserDatabase().query("SELECT title FROM notification", null)
            .use { it.moveToFirst(); it.getString(0) }
        assertEquals("Plain title", recorded)
    }
}
