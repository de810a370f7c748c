/*
 * Checks that NewsPodcastsFragment requests the popular podcast directory from the configured
 * server, lists only the podcasts that have a feed URL, and opens the casts library's content
 * activity when a row is tapped. A dispatcher answers every /podcasts/ path with one two-podcast
 * directory and returns 404 for everything else, so the main screen's own requests fail. The
 * server property is set before each test, and after each test noServer is called and the server
 * is shut down.
 */
package com.belmerix.news.weathergamestabs

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.LocalServer
import app.res.ViewIds
import com.belmerix.news.lib.fragment.NewsPodcastsFragment
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import com.belmerix.news.startApp
import com.belmerix.news.lib.activity.CustomContentActivity
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewsPodcastsFragmentTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        // the main screen's news tab asks the same server for its feeds: only the directory answers
        val directory = MockResponse().setBody("""
            {"pageNumber": 0, "pageSize": 2, "resultId": "r1", "totalElements": 2, "totalPages": 1, "validFor": 60,
             "podcasts": [{"id": "p1", "title": "Morning Briefing", "subtitle": "Daily news", "feedUrl": "https://feeds.example/p1"},
                          {"id": "p2", "title": "No Feed"}]}
        """.trimIndent())
        // Every path under /podcasts/ gets the same directory, whatever its query.
        server.dispatcher = object : okhttp3.mockwebserver.Dispatcher() {
            override fun dispatch(request: okhttp3.mockwebserver.RecordedRequest) =
                if (request.path!!.startsWith("/podcasts/")) directory else MockResponse().setResponseCode(404)
        }
        // The dispatcher is set before start, so no request ever reaches the default queue.
        server.start()
        System.setProperty(LocalServer.PROPERTY, server.url("/").toString())
    }

    @After
    fun tearDown() {
        com.belmerix.news.noServer()
        server.shutdown()
    }

    @Test
    fun listsTheDirectoryPodcastsAndOpensOne() {
        startApp()
        val activity = Robolectric.buildActivity(CustomContentActivity::class.java).setup().get()
        val fragment = NewsPodcastsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()

        val list = fragment.requireView().findViewById<RecyclerView>(ViewIds.recycler_view)
        // The directory loads asynchronously, so the test waits until the adapter has at least one
        // row.
        waitOnMain { (list.adapter?.itemCount ?: 0) > 0 }
        // Each recorded request is drained, because the main screen's requests to the same server
        // may come before or after the directory request.
        assertTrue(List(server.requestCount) { server.takeRequest().path }.contains("/podcasts/popular?limit=100"))
        // the podcast without a feed is left out
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Morning Briefing", row.findViewById<TextView>(ViewIds.title).text.toString())

        row.performClick()
        val started = shadowOf(activity).nextStartedActivity
        // The started activity is the casts library's CustomContentActivity, not this app's class
        // with the same simple name.
        assertEquals(com.garvolor.casts.lib.CustomContentActivity::class.java.name, started.component!!.className)
    }
}
