/*
 * Tests the live news screens against a MockWebServer whose base URL is placed in the
 * LocalServer.PROPERTY system property, with LiveNewsApi.instance cleared before and after each
 * test so an API object built for another test's server is not reused. Playlists come from a
 * single GET of /live_news. The tests check their order on the live news screen, the watch-page
 * intent a tapped video starts, the videos section of the main screen, and the store-page fallback
 * when no app can open the video.
 */
package com.belmerix.news.live

import com.belmerix.news.weathergamestabs.waitOnMain
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import androidx.viewpager.widget.ViewPager
import com.belmerix.news.lib.activity.CustomContentActivity
import com.belmerix.news.startApp
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.RecordedRequest
import java.util.concurrent.CopyOnWriteArrayList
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
        // Clearing the instance after setting the property lets the API be built again with this
        // test's server address.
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
        // enqueue answers the next request with this body whatever its path.
        server.enqueue(MockResponse().setBody("""
            {"items": [
              {"name": "World", "order": 2, "playlist": {"items": [{"id": "w1", "title": "World video"}]}},
              {"name": "Top", "order": 1, "playlist": {"items": [{"id": "t1", "title": "Top video"}]}}
            ]}
        """.trimIndent()))

        val activity = Robolectric.buildActivity(LiveNewsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        waitOnMain(5000) { (list.adapter?.itemCount ?: 0) > 0 }

        // takeRequest returns the first recorded request, which must be /live_news with no query.
        assertEquals("/live_news", server.takeRequest().path)
        val playlists = (list.adapter as LiveNewsAdapter).items!!.map { (it as LiveNewsResponse.Item).name }
        assertEquals(listOf("Top", "World"), playlists)

        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        // Each playlist row holds its own nested list of videos, which needs its own measure and
        // layout before it has view holders.
        val row = list.findViewHolderForAdapterPosition(0) as LiveNewsAdapter.PlaylistHolder
        row.videos.measure(0, 0)
        row.videos.layout(0, 0, 1080, 400)
        row.videos.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The video id t1 becomes the v parameter of the watch URL.
        assertEquals(Uri.parse("https://www.youtube.com/watch?v=t1"), started.data)
    }

    @Test
    fun videosSectionShowsAPagePerPlaylistAndAVideoTapOpensIt() {
        val paths = CopyOnWriteArrayList<String>()
        // A dispatcher is used instead of enqueue because the started app may make other requests;
        // those get 404, and every path is recorded.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                paths += request.path!!
                // These items have no order fields, and the tabs keep the served order, World then
                // Top.
                return if (request.path == "/live_news") MockResponse().setBody("""{"items": [
                    {"name": "World", "playlist": {"items": [{"id": "w1", "title": "World video"}]}},
                    {"name": "Top", "playlist": {"items": [{"id": "t1", "title": "Top video"}]}}
                ]}""") else MockResponse().setResponseCode(404)
            }
        }
        startApp()
        val activity = Robolectric.buildActivity(CustomContentActivity::class.java).setup().get()
        // Picking the videos item switches the main screen to the section whose pager is checked
        // below.
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_item_videos

        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        waitOnMain(5000) { (pager.adapter?.count ?: 0) == 2 }
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("World", "Top"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Exactly one fetch of /live_news serves both tabs.
        assertEquals(1, paths.count { it == "/live_news" })

        // instantiateItem returns page 0's fragment; the cast expects the pager's adapter to hold
        // fragments.
        val page = pager.adapter!!.instantiateItem(pager, 0) as androidx.fragment.app.Fragment
        val list = page.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // Page 0 is World, so its only video, w1, is the one opened.
        assertEquals(Uri.parse("https://www.youtube.com/watch?v=w1"), started.data)
    }

    @Test
    fun aVideoThatNoAppOpensFallsBackToTheStoreWebPage() {
        // The video has no title; only its id is needed to build the intent.
        server.enqueue(MockResponse().setBody("""{"items": [{"name": "Top", "playlist": {"items": [{"id": "t1"}]}}]}"""))
        val app = RuntimeEnvironment.getApplication()
        // the device has no app for the watch page or the store app, only a browser for the store's web page
        shadowOf(app).checkActivities(true)
        val store = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.youtube")
        // A ResolveInfo with just a package and a name is enough for the store URL to match.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, store),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })

        val activity = Robolectric.buildActivity(LiveNewsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        waitOnMain(5000) { (list.adapter?.itemCount ?: 0) > 0 }
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        val row = list.findViewHolderForAdapterPosition(0) as LiveNewsAdapter.PlaylistHolder
        row.videos.measure(0, 0)
        row.videos.layout(0, 0, 1080, 400)
        row.videos.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // The recorded start carries the store page's URI, which is the only intent this device
        // can resolve.
        assertEquals(store, shadowOf(app).nextStartedActivity.data)
    }
}
