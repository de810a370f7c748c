/*
 * Robolectric tests of the ads on the main screen's Home tab. onTheHomeTab builds the setup: a
 * MockWebServer that answers feed and ad requests, an in-memory RssFeedDatabase holding the single
 * feed "top", and a running CustomContentActivity whose list already shows both RSS items. It
 * passes the server, the activity controller and a list lookup to each test, then tears everything
 * down in a finally block. CountingInterstitial is the class that the interstitial answer names,
 * so the second test can count every show through its static counter.
 */
package com.belmerix.news.ads

import android.app.Activity
import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import app.res.AppResourceIds
import app.res.InterstitialEvent
import app.res.ViewIds
import com.belmerix.news.lib.activity.CustomContentActivity
import com.belmerix.news.lib.activity.FeedArticleActivity
import com.belmerix.news.lib.data.feed.RssFeedDatabase
import com.belmerix.news.lib.data.feed.model.RssFeed
import com.belmerix.news.lib.fragment.FeedContainerPagerFragment
import com.belmerix.news.noServer
import com.belmerix.news.startApp
import com.belmerix.news.weathergamestabs.settle
import com.belmerix.news.weathergamestabs.titles
import com.belmerix.news.weathergamestabs.waitOnMain
import com.belmerix.utilities.ads.ui.HubInterstitialActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.mopub.common.LifecycleListener
import com.mopub.common.MoPub
import com.mopub.mobileads.AdData
import com.mopub.mobileads.BaseAd
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The ad network's interstitial that the test's ad responses name: it loads at once and counts its shows. */
class CountingInterstitial : BaseAd() {
    override fun onInvalidate() {}
    override fun getLifecycleListener(): LifecycleListener? = null
    override fun getAdNetworkId() = "test"
    override fun checkAndInitializeSdk(launcher: Activity, adData: AdData) = false
    /**
     * Reports a successful load at once, inside the load call, with no network work; the !! throws
     * if the SDK has not set a load listener first.
     */
    override fun load(context: Context, adData: AdData) = mLoadListener!!.onAdLoaded()
    /**
     * A single call counts the show and then reports it shown and dismissed, with nothing in
     * between, so a show never waits on a tap.
     */
    override fun show() {
        shows++
        mInteractionListener!!.onAdShown()
        mInteractionListener!!.onAdDismissed()
    }

    companion object {
        /**
         * This counter is shared by every instance, so the test reads it without holding the ad
         * object; the test sets it to 0 before it starts counting.
         */
        var shows = 0
    }
}

@RunWith(RobolectricTestRunner::class)
class AdsTest {

    /**
     * There are exactly two items, newest first by pubDate; onTheHomeTab waits for both titles and
     * the first test expects this same order.
     */
    private val rss = """<?xml version="1.0"?><rss version="2.0"><channel><title>Top</title>
        <item><title>Harbour reopens</title><link>https://gazette.example/harbour</link>
          <pubDate>Mon, 01 Jan 2024 12:00:00 GMT</pubDate></item>
        <item><title>Storm warning</title><link>https://gazette.example/storm</link>
          <pubDate>Mon, 01 Jan 2024 11:00:00 GMT</pubDate></item>
        </channel></rss>"""

    /**
     * The answer's class-name field carries CountingInterstitial's fully qualified name, so the
     * interstitial the app loads from this response is the one whose shows are counted.
     */
    private val interstitialResponse = """{"ad-responses":[{"content":"","metadata":{"x-adtype":"custom",
        "x-custom-event-class-name":"${CountingInterstitial::class.java.name}","x-custom-event-class-data":"{}",
        "adunit-format":"interstitial"}}],"x-next-url":""}"""

    /**
     * Runs [test] on the main screen's Home tab, listing the feed "top", with a server that serves its RSS, no
     * native ad (an empty answer) and an interstitial of the test's ad unit.
     */
    private fun onTheHomeTab(test: (MockWebServer, ActivityController<CustomContentActivity>, () -> RecyclerView?) -> Unit) {
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            // The branches are checked in order, so the interstitial check must stay ahead of the
            // general /m/ad branch. The body is cloned because reading an okio Buffer consumes it,
            // and the first test reads each recorded body again afterwards.
            override fun dispatch(request: RecordedRequest) = when {
                request.path!!.startsWith("/m/ad") && request.body.clone().readUtf8().contains("test-interstitial") ->
                    MockResponse().setBody(interstitialResponse)
                // Any other ad request gets an empty ad-responses list, which means no native ad;
                // every remaining request gets the RSS, whatever its path.
                request.path!!.startsWith("/m/ad") -> MockResponse().setBody("""{"ad-responses":[],"x-next-url":""}""")
                else -> MockResponse().setBody(rss)
            }
        }
        server.start()
        // The server's base URL is published under the news.server system property before the
        // activity is built.
        System.setProperty("news.server", server.url("/").toString())
        // allowMainThreadQueries lets the test insert on its own thread. The database is set as
        // RssFeedDatabase.instance before the activity starts, and the finally block clears that
        // reference before closing the database.
        val db = Room.inMemoryDatabaseBuilder(startApp(), RssFeedDatabase::class.java).allowMainThreadQueries().build()
        RssFeedDatabase.instance = db
        try {
            db.rssFeedDao().insert(RssFeed(name = "top", url = "https://news.example/top", type = 0))
            // Waits, with a limit of 30000, until the ad SDK reports it has initialised, so that
            // the activity's ad requests follow initialisation.
            waitOnMain(30000) { MoPub.isSdkInitialized() }
            val controller = Robolectric.buildActivity(CustomContentActivity::class.java).setup()
            val pager = controller.get().supportFragmentManager.findFragmentById(ViewIds.container) as FeedContainerPagerFragment
            // This is a lambda and not a value: the pager's first child fragment and its view may
            // not exist yet, so each call looks them up again and yields null until they do.
            val list = {
                pager.childFragmentManager.fragments.firstOrNull()?.view?.findViewById<RecyclerView>(ViewIds.recycler_view)
            }
            // Each test therefore starts with both RSS rows bound.
            settle { list()?.titles()?.size == 2 }
            test(server, controller, list)
        } finally {
            noServer()
            RssFeedDatabase.instance = null
            db.close()
            server.shutdown()
        }
    }

    @Test
    fun theHomeListAsksTheServerForItsNativeAdAndShowsItsRowsWithoutOne() = onTheHomeTab { server, controller, list ->
        val adUnit = controller.get().getString(AppResourceIds.native_custom_content_activity)
        val asked = ArrayList<RecordedRequest>()
        // Drains the server's recorded requests, 10 ms at a time, into asked until at least one ad
        // request is among them.
        settle { server.takeRequest(10, TimeUnit.MILLISECONDS)?.let { asked += it }; asked.any { it.path!!.startsWith("/m/ad") } }
        settle(1000) { false }

        // These bodies are still readable because the dispatcher read only clones of them.
        val adRequests = asked.filter { it.path!!.startsWith("/m/ad") }.map { it.body.readUtf8() }
        assertEquals(1, adRequests.size)
        // The ad unit id comes from the app's string resource native_custom_content_activity, and
        // the request's JSON must carry it as "id". The body is the failure message.
        assertTrue(adRequests[0], adRequests[0].contains("\"id\":\"$adUnit\""))
        assertEquals(listOf("Harbour reopens", "Storm warning"), list()!!.titles())
        // An item count of 2 means the adapter added no ad row beside the two articles.
        assertEquals(2, list()!!.adapter!!.itemCount)
    }

    @Test
    fun anInterstitialShowsBetweenTheHomeTabAndAnArticleNoMoreOftenThanItsConfigAllows() = onTheHomeTab { _, controller, list ->
        val activity = controller.get()
        val screen = CustomContentActivity.INTERSTITIAL_SCREEN
        // The defaults allow a show when the event count reaches 2 and at least 60 seconds have
        // passed since the last show.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf(screen to
            """{"enabled":true,"eventThreshold":2,"minNumOfSecondsBetweenDisplaying":60}"""))
        CountingInterstitial.shows = 0
        val shownBeforeEachArticle = ArrayList<Int>()
        repeat(4) {
            // the app has no interstitial ad unit of its own: the screen's interstitial loads under the test's
            activity.interstitialService.loadInterstitial("test-interstitial", screen)
            settle { HubInterstitialActivity.isLoaded(screen) }
            // The count is taken before the click, so a rise shows that this click triggered the
            // ad.
            val shows = CountingInterstitial.shows
            list()!!.getChildAt(0).performClick()
            // Waits until either the article activity has been started or the ad has been shown.
            settle(3000) { shadowOf(activity).peekNextStartedActivity() != null || CountingInterstitial.shows > shows }
            if (CountingInterstitial.shows > shows) {
                // the ad's screen covers the app's; the article opens when the app's screen is back
                assertEquals(null, shadowOf(activity).peekNextStartedActivity())
                // Pausing and resuming the activity plays the ad screen's close; only after that
                // may the article start.
                controller.pause().resume()
                settle(3000) { shadowOf(activity).peekNextStartedActivity() != null }
            }
            // nextStartedActivity, unlike peekNextStartedActivity, removes the intent, so the next
            // round's peek starts with no pending activity.
            assertEquals(FeedArticleActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            shownBeforeEachArticle += CountingInterstitial.shows
        }

        // the second open reaches the threshold and shows the ad; the fourth reaches it again within the minute
        assertEquals(listOf(0, 1, 1, 1), shownBeforeEachArticle)

        // a load that makes no request answers its flow at once: the screen's ad is loaded, an empty ad unit loads none
        val events = CopyOnWriteArrayList<InterstitialEvent>()
        // The flows are collected on a GlobalScope thread while the test thread polls, so events
        // must be a thread-safe list. The two first() calls run one after the other, which fixes
        // the expected order.
        GlobalScope.launch {
            events += activity.interstitialService.loadInterstitialAsFlow("test-interstitial", screen).first()
            events += activity.interstitialService.loadInterstitialAsFlow("", "other_screen").first()
        }
        settle { events.size == 2 }
        assertEquals(listOf(InterstitialEvent.Loaded, InterstitialEvent.Failed), events)
    }
}
