/*
 * Exercises the podcast screens in CustomContentActivity against a MockWebServer whose address is
 * set in LocalServer.PROPERTY. The popular, search and news directory paths return JSON pages of
 * podcasts, /p1.xml and /p2.xml return the same two-item RSS feed, and every other path gets a
 * 404. Every request path is recorded, so tests can count fetches. Helpers treat the nav host's
 * last child fragment as the shown screen and read row texts from its lists. Tests tap and press
 * back, then wait for the expected fragment class and rows. Playback goes through
 * PodcastServiceConnection with Robolectric's media player shadow, and follows are checked through
 * PodcastRepository's DAO.
 */
package com.belmerix.news.podcasts

import android.content.Intent
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.res.LocalServer
import com.belmerix.news.noServer
import com.belmerix.news.startApp
import com.belmerix.news.weathergamestabs.waitOnMain
import com.garvolor.casts.lib.CustomContentActivity
import com.garvolor.casts.lib.R
import com.garvolor.casts.lib.ui.loading.LoadingActivity
import com.garvolor.casts.mediaplayer.PodcastService
import com.garvolor.casts.mediaplayer.common.PodcastServiceConnection
import com.garvolor.casts.mediaplayer.database.PodcastRepository
import com.mopub.nativeads.MoPubRecyclerAdapter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class PodcastScreensTest {
    private val server = MockWebServer()
    /**
     * Filled on the server's dispatcher thread and read by the tests; each addition is
     * synchronized on the list.
     */
    private val requests = ArrayList<String>()

    /**
     * feedUrl ends in /<id>.xml, the path that the dispatcher serves and the tests count.
     */
    private fun podcast(id: String, title: String) =
        """{"id": "$id", "title": "$title", "subtitle": "About $title", "feedUrl": "https://feeds.example/$id.xml"}"""

    /**
     * The page fields are fixed at one element, however many podcasts are passed in.
     */
    private fun page(vararg podcasts: String) = MockResponse().setBody(
        """{"pageNumber": 0, "pageSize": 1, "resultId": "r", "totalElements": 1, "totalPages": 1, "validFor": 60,
            "podcasts": [${podcasts.joinToString()}]}"""
    )

    /**
     * Shared by p1 and p2, so either show lists Monday then Tuesday; only Monday has a
     * description.
     */
    private val feed = MockResponse().setBody("""<?xml version="1.0" encoding="UTF-8"?>
<rss version="2.0" xmlns:itunes="http://www.itunes.com/dtds/podcast-1.0.dtd"><channel>
  <title>Morning Briefing</title><link>https://feeds.example/</link><description>Daily news</description>
  <item><title>Monday</title><guid>ep-1</guid><description>The week starts</description>
    <enclosure url="https://media.example/ep1.mp3" length="1" type="audio/mpeg"/></item>
  <item><title>Tuesday</title><guid>ep-2</guid>
    <enclosure url="https://media.example/ep2.mp3" length="1" type="audio/mpeg"/></item>
</channel></rss>""")

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path!!
                // Each path is recorded before the answer is chosen, including paths that get a
                // 404.
                synchronized(requests) { requests += path }
                return when {
                    path.startsWith("/podcasts/popular") -> page(podcast("p1", "Morning Briefing"), podcast("p2", "Science Weekly"))
                    path.startsWith("/podcasts/search") -> page(podcast("s1", "Garden Talk"))
                    path.startsWith("/podcasts/news") -> page(podcast("n1", "World Report"))
                    // Exact matches, unlike the prefix checks above.
                    path == "/p1.xml" || path == "/p2.xml" -> feed
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        server.start()
        System.setProperty(LocalServer.PROPERTY, server.url("/").toString())
    }

    @After
    fun tearDown() {
        noServer()
        server.shutdown()
    }

    private fun open(vararg extras: Pair<String, Any>): CustomContentActivity {
        val app = startApp()
        val intent = Intent(app, CustomContentActivity::class.java)
        // Int values go in as int extras, and any other value is cast to String.
        extras.forEach { (key, value) -> if (value is Int) intent.putExtra(key, value) else intent.putExtra(key, value as String) }
        return Robolectric.buildActivity(CustomContentActivity::class.java, intent).setup().get()
    }

    /** The fragment that the podcast screen's navigation shows. */
    private fun CustomContentActivity.shown(): Fragment =
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.last()

    private fun CustomContentActivity.list(id: Int): RecyclerView = shown().requireView().findViewById(id)

    /**
     * Goes over every adapter position, but rows without a bound holder, or without that view, are
     * left out.
     */
    private fun RecyclerView.texts(id: Int) = (0 until adapter!!.itemCount).mapNotNull {
        findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(id)?.text?.toString()
    }

    private fun CustomContentActivity.showsEpisodes() =
        shown().javaClass.simpleName == "PodcastShowFragment" && list(R.id.podcast_show_recycler).adapter!!.itemCount == 3

    /**
     * Opens the shown list's first row and comes back to [fragment], whose view is built anew: the ad adapter of its
     * earlier view is released (MoPub's destroy stops it listening to the rows that it wrapped).
     */
    private fun CustomContentActivity.opensTheFirstRowAndComesBackReleasingItsAds(fragment: String) {
        // Taken before leaving, because coming back builds a new view with its own adapter.
        val ads = list(R.id.recycler_view).adapter as MoPubRecyclerAdapter
        list(R.id.recycler_view).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitOnMain { shown().javaClass.simpleName == "PodcastShowFragment" }
        onBackPressedDispatcher.onBackPressed()
        waitOnMain { shown().javaClass.simpleName == fragment && shown().view != null }
        // mOriginalAdapter is read by reflection to reach the wrapped rows adapter, which must
        // have no observers left.
        val rows = MoPubRecyclerAdapter::class.java.getDeclaredField("mOriginalAdapter").apply { isAccessible = true }.get(ads)
        assertFalse((rows as RecyclerView.Adapter<*>).hasObservers())
    }

    @Test
    fun aPodcastOpenedFromTheTabShowsItsServedEpisodes() {
        // A media id opens that show's screen directly.
        val activity = open(CustomContentActivity.EXTRAS_MEDIA_ID to "p1")
        waitOnMain { activity.showsEpisodes() }

        val list = activity.list(R.id.podcast_show_recycler)
        assertEquals(listOf("Monday", "Tuesday"), list.texts(R.id.podcast_episode_title))
        // The header row at position 0 carries the show's title.
        assertEquals("Morning Briefing", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.podcast_title).text)
        // The feed is fetched once, not again on each rebind.
        assertEquals(1, requests.count { it == "/p1.xml" })
    }

    @Test
    fun anEpisodesDetailsPlayItAndRecordItAsTheLastPlayedOne() {
        // Gives every media source a length of 60000 ms and no preparation delay, so the shadow
        // player can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val activity = open(CustomContentActivity.EXTRAS_MEDIA_ID to "p1")
        waitOnMain { activity.showsEpisodes() }

        // Position 1 is the first episode, Monday, just below the header.
        activity.list(R.id.podcast_show_recycler).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        waitOnMain { activity.shown().javaClass.simpleName == "EpisodeDetailsFragment" && activity.shown().view != null }
        val details = activity.shown().requireView()
        assertEquals("Monday", details.findViewById<TextView>(R.id.podcast_episode_title).text)
        assertEquals("The week starts", details.findViewById<TextView>(R.id.podcast_description).text)

        details.findViewById<View>(R.id.play_button).performClick()
        // The !! expects the connection to exist by the time the play click returns.
        val connection = PodcastServiceConnection.instance!!
        waitOnMain { connection.playbackState.value?.state == PlaybackStateCompat.STATE_PLAYING }
        assertEquals(PlaybackStateCompat.STATE_PLAYING, connection.playbackState.value?.state)
        assertEquals("ep-1", connection.nowPlaying.value?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
        // The last played episode is stored with its media id and its enclosure URL.
        val last = runBlocking { PodcastRepository.getInstance(activity).podcastDao.observeLastEpisode().first() }
        assertEquals("ep-1", last?.mediaId)
        assertEquals("https://media.example/ep1.mp3", last?.mediaUri)
        var recent: List<String>? = null
        // Subscribing to RECENT lists the recently played media ids through the media browser.
        connection.subscribe(PodcastService.RECENT, object : MediaBrowserCompat.SubscriptionCallback() {
            override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {
                recent = children.map { it.mediaId!! }
            }
        })
        waitOnMain { recent != null }
        assertEquals(listOf("ep-1"), recent)

        // a second tap pauses it
        details.findViewById<View>(R.id.play_button).performClick()
        waitOnMain { connection.playbackState.value?.state == PlaybackStateCompat.STATE_PAUSED }
        assertEquals(PlaybackStateCompat.STATE_PAUSED, connection.playbackState.value?.state)

        // back on the show, the episode that plays has its button, once in the list
        activity.onBackPressedDispatcher.onBackPressed()
        waitOnMain { activity.showsEpisodes() && activity.shown().view != null }
        // Positions 1 and 2 are Monday and Tuesday. Only Monday, the episode paused in the player,
        // shows its icon.
        val icons = (1..2).map { activity.list(R.id.podcast_show_recycler).findViewHolderForAdapterPosition(it)!!.itemView
            .findViewById<View>(R.id.podcast_icon_image).visibility }
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), icons)
    }

    @Test
    fun followPutsTheShowOnTheHomeListAndUnfollowTakesItOff() {
        val activity = open(CustomContentActivity.EXTRAS_MEDIA_ID to "p2")
        waitOnMain { activity.showsEpisodes() }
        // Kept as a lambda so that the header row is looked up afresh on every call, after
        // rebinds.
        val follow = { activity.list(R.id.podcast_show_recycler).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.follow_button) }
        val dao = PodcastRepository.getInstance(activity).podcastDao

        follow().performClick()
        waitOnMain { follow().text == "Following" }
        assertEquals(listOf("p2"), runBlocking { dao.getFollowedPodcasts() }.map { it.id })
        activity.onBackPressedDispatcher.onBackPressed()
        // After the follow, the followed show Science Weekly comes first, ahead of the server's
        // popular order.
        waitOnMain { activity.shown().javaClass.simpleName == "FollowingFragment" && activity.list(R.id.recycler_view).texts(R.id.title).firstOrNull() == "Science Weekly" }
        assertEquals(listOf("Science Weekly", "Morning Briefing"), activity.list(R.id.recycler_view).texts(R.id.title))

        // Opens Science Weekly again from the top row.
        activity.list(R.id.recycler_view).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitOnMain { activity.showsEpisodes() && follow().text == "Following" }
        follow().performClick()
        waitOnMain { follow().text == "Follow" }
        assertTrue(runBlocking { dao.getFollowedPodcasts() }.isEmpty())
        activity.onBackPressedDispatcher.onBackPressed()
        waitOnMain { activity.shown().javaClass.simpleName == "FollowingFragment" && activity.list(R.id.recycler_view).texts(R.id.title).firstOrNull() == "Morning Briefing" }
        // After the unfollow, the list is back in the server's popular order.
        assertEquals(listOf("Morning Briefing", "Science Weekly"), activity.list(R.id.recycler_view).texts(R.id.title))
    }

    @Test
    fun searchListsTheServedResults() {
        val activity = open()
        // Waits until the first screen's view exists before the search button is tapped.
        waitOnMain { activity.shown().view != null }
        activity.findViewById<View>(R.id.podcast_search).performClick()
        waitOnMain { activity.shown().javaClass.simpleName == "SearchFragment" && activity.shown().view != null }

        // Passing true submits the query rather than only typing it.
        activity.shown().requireView().findViewById<SearchView>(R.id.search_view).setQuery("garden", true)
        waitOnMain { activity.list(R.id.recycler_view).texts(R.id.title).isNotEmpty() }
        assertEquals(listOf("Garden Talk"), activity.list(R.id.recycler_view).texts(R.id.title))
        // The query reaches the server as q=garden.
        assertTrue(requests.contains("/podcasts/search?q=garden"))
        activity.opensTheFirstRowAndComesBackReleasingItsAds("SearchFragment")
    }

    @Test
    fun theNewsSectionListsTheDirectorysNewsPodcasts() {
        val activity = open(CustomContentActivity.EXTRAS_DESTINATION to CustomContentActivity.DESTINATION_NEWS)
        waitOnMain { activity.shown().javaClass.simpleName == "NewsFragment" && activity.list(R.id.recycler_view).texts(R.id.title).isNotEmpty() }

        assertEquals(listOf("World Report"), activity.list(R.id.recycler_view).texts(R.id.title))
        // The news list is fetched once, with categories=news and limit=20.
        assertEquals(1, requests.count { it == "/podcasts/news?categories=news&limit=20" })
        activity.opensTheFirstRowAndComesBackReleasingItsAds("NewsFragment")
    }

    @Test
    fun theLoadingScreenOpensTheRequestedDestinationAndCloses() {
        val app = startApp()
        val intent = Intent(app, LoadingActivity::class.java).putExtra(CustomContentActivity.EXTRAS_DESTINATION, CustomContentActivity.DESTINATION_NEWS)
        val loading = Robolectric.buildActivity(LoadingActivity::class.java, intent).setup().get()
        // The loading screen finishes once it has started the requested destination.
        waitOnMain { loading.isFinishing }

        val started = shadowOf(loading).nextStartedActivity
        assertEquals(CustomContentActivity::class.java.name, started.component!!.className)
        // The destination extra is passed on to CustomContentActivity unchanged; -1 only shows up
        // if it is missing.
        assertEquals(CustomContentActivity.DESTINATION_NEWS, started.getIntExtra(CustomContentActivity.EXTRAS_DESTINATION, -1))
        assertTrue(loading.isFinishing)
        // Exactly one activity was started.
        assertEquals(null, shadowOf(loading).nextStartedActivity)
    }
}
