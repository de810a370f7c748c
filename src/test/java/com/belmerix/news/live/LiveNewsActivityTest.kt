package com.belmerix.news.live

import com.belmerix.news.weathergamestabs.waitOnMain
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import app.res.LiveNewsAdapter
import app.res.LiveNewsApi
import app.res.LocalServer
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.LiveNewsActivity
import com.belmerix.news.lib.activity.LiveNewsResponse
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class LiveNewsActivityTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        System.setProperty(LocalServer.PROPERTY, server.url("/").toString())
        LiveNewsApi.instance = null
    }

    @After
    fun tearDown() {
        com.belmerix.news.noServer()
        LiveNewsApi.instance = null
        server.shutdown()
    }

    @Test
    fun playlistsAreListedInOrderAndAVideoTapOpensItsWatchPage() {
        server.enqueue(MockResponse().setBody("""
            {"items": [
              {"name": "World", "order": 2, "playlist": {"items": [{"id": "w1", "title": "World video"}]}},
              {"name": "Top", "order": 1, "playlist": {"items": [{"id": "t1", "title": "Top video"}]}}
            ]}
        """.trimIndent()))

        val activity = Robolectric.buildActivity(LiveNewsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        waitOnMain(5000) { (list.adapter?.itemCount ?: 0) > 0 }

        assertEquals("/live_news", server.takeRequest().path)
        val playlists = (list.adapter as LiveNewsAdapter).items!!.map { (it as LiveNewsResponse.Item).name }
        assertEquals(listOf("Top", "World"), playlists)

        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(0) as LiveNewsAdapter.PlaylistHolder
        row.videos.measure(0, 0)
        row.videos.layout(0, 0, 1080, 400)
        row.videos.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Uri.parse("https://www.youtube.com/watch?v=t1"), started.data)
    }
}
