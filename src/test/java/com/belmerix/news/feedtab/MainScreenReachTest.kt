/*
 * Robolectric tests that drive the main content screen against a MockWebServer standing in for the
 * news server. start() installs a dispatcher that records every request path in paths and answers
 * only two endpoints, points the app at the server through the "news.server" system property, then
 * calls startApp(). stop() takes down the screens in shown before calling noServer() and shutting
 * the server down. Each test builds the screen either plainly or through searchMode(), then checks
 * the intent it starts next or what the served data put on screen.
 */
package com.belmerix.news.feedtab

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import android.database.Cursor
import androidx.cursoradapter.widget.CursorAdapter
import androidx.recyclerview.widget.RecyclerView
import com.belmerix.news.lib.R
import com.belmerix.launcher3.games.GamesListActivity
import com.belmerix.news.lib.activity.CustomContentActivity
import com.belmerix.news.lib.activity.CustomContentBottomSheet
import com.belmerix.news.lib.activity.FeedArticleActivity
import com.belmerix.news.lib.activity.SearchRssFeedActivity
import com.belmerix.news.lib.activity.settings.CustomContentSettingsActivity
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.noServer
import com.belmerix.news.onScreen
import com.belmerix.news.startApp
import com.belmerix.news.weathergamestabs.settle
import com.belmerix.news.weathergamestabs.titles
import com.google.android.material.bottomnavigation.BottomNavigationView
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/** What the main screen reaches: the settings, the instant games and, in search mode, the news search. */
@RunWith(RobolectricTestRunner::class)
class MainScreenReachTest {
    /**
     * JUnit builds a new instance of the class for each test, so each test gets its own server and
     * its own list of paths.
     */
    private val server = MockWebServer()
    /**
     * The dispatcher appends from the server's threads while the test thread reads, so the list
     * must be safe for concurrent use; tests count or filter its entries to prove a request was
     * made exactly once.
     */
    private val paths = CopyOnWriteArrayList<String>()

    @Before
    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The path keeps its query string, e.g. "/rss/search?q=volcano&...", which is what
                // the tests match by prefix.
                paths += request.path!!
                // Routing uses encodedPath, which has no query, so any query to the two endpoints
                // gets the same body and every other path gets 404.
                return when (request.requestUrl!!.encodedPath) {
                    "/complete/search" -> MockResponse().setBody("""["volcano",["volcano eruption","volcano ash"]]""")
                    "/rss/search" -> MockResponse().setBody("""<?xml version="1.0"?><rss version="2.0"><channel><title>T</title>
                        <link>https://news.example/</link><description>d</description>
                        <item><title>Volcano erupts - Island Herald</title><link>https://herald.example/erupts</link>
                        <pubDate>Mon, 01 Jan 2024 12:00:00 GMT</pubDate><source url="https://herald.example">Island Herald</source></item>
                        <item><title>Ash grounds flights</title><link>https://sky.example/ash</link>
                        <pubDate>Mon, 01 Jan 2024 10:00:00 GMT</pubDate></item></channel></rss>""")
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        server.start()
        // The base URL, with its trailing slash, is set before startApp() so the app starts with
        // the property already in place.
        System.setProperty("news.server", server.url("/").toString())
        startApp()
    }

    @After
    fun stop() {
        // the screens put on the screen leave it with the test, as its app's process ends
        shown.forEach { it.pause().stop().destroy() }
        noServer()
        server.shutdown()
    }

    /** The screens that a test put on the screen. */
    private val shown = ArrayList<ActivityController<CustomContentActivity>>()

    /**
     * createIntent(..., true) is how the test asks for search mode; the controller goes into shown
     * so stop() can destroy the screen, and onScreen() brings it up.
     */
    private fun searchMode() = Robolectric.buildActivity(CustomContentActivity::class.java,
        CustomContentActivity.createIntent(RuntimeEnvironment.getApplication(), true)).also { shown += it }.onScreen()

    @Test
    fun theToolbarsSettingsOpensTheSettings() {
        // setup() takes the activity through create, start and resume, so its toolbar exists and
        // can be clicked.
        val main = Robolectric.buildActivity(CustomContentActivity::class.java).setup().get()
        main.findViewById<View>(R.id.item_settings).performClick()
        // nextStartedActivity hands back the intent Robolectric recorded; nothing is really
        // launched, so only the target class is compared.
        assertEquals(CustomContentSettingsActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun theMoreSheetsInstantGamesOpensTheGamesListAndClosesTheSheet() {
        val main = Robolectric.buildActivity(CustomContentActivity::class.java).setup().get()
        // Picking the more item is what shows the sheet; the looper must idle before the lookup so
        // the fragment transaction has run and the sheet can be found by its class-name tag.
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_item_more
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = main.supportFragmentManager.findFragmentByTag(CustomContentBottomSheet::class.java.name) as CustomContentBottomSheet
        val rows = sheet.requireView().findViewById<ViewGroup>(R.id.container)
        // single() fails on zero matching rows or more than one, so a duplicated label would also
        // fail the test.
        val row = (0 until rows.childCount).map { rows.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.text)?.text == "Instant games" }
        // the sheet adds its rows without a parent: each keeps its 48dp, below a 1dp line, for a finger to reach
        val density = row.resources.displayMetrics.density
        // Sizes are compared in pixels and truncated by toInt(); at density 1.5, 48dp is 72 px.
        // The child at index 4 is checked against 17dp converted the same way.
        assertEquals((48 * density).toInt(), row.height)
        assertEquals((17 * density).toInt(), rows.getChildAt(4).height)
        row.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(GamesListActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // A null lookup by the same tag proves the sheet was dismissed by the tap.
        assertEquals(null, main.supportFragmentManager.findFragmentByTag(CustomContentBottomSheet::class.java.name))
    }

    @Test
    fun aSubmittedSearchListsTheServedEntriesOfItsSearchFeed() {
        val main = searchMode()
        // Passing true submits the query, and the submit starts the search screen instead of
        // searching in place.
        main.findViewById<SearchView>(R.id.search).setQuery("volcano", true)
        val started = shadowOf(main).nextStartedActivity
        assertEquals(SearchRssFeedActivity::class.java.name, started.component!!.className)

        // The recorded intent is reused to build the search screen, so it carries the query the
        // main screen put into it.
        val search = Robolectric.buildActivity(SearchRssFeedActivity::class.java, started).setup().get()
        val list = search.findViewById<RecyclerView>(R.id.recycler_view)
        // settle waits until both served items are listed. The expected first title is "Volcano
        // erupts", without the " - Island Herald" ending that the served title has.
        settle { list.titles().size == 2 }
        assertEquals(listOf("Volcano erupts", "Ash grounds flights"), list.titles())
        assertEquals("volcano", search.findViewById<TextView>(R.id.name).text.toString())
        // Exactly one search request carries q=volcano followed by further parameters; a second
        // fetch would make the count 2.
        assertEquals(1, paths.count { it.startsWith("/rss/search?q=volcano&") })
        list.getChildAt(0).performClick()
        val article = shadowOf(search).nextStartedActivity
        assertEquals(FeedArticleActivity::class.java.name, article.component!!.className)
        // The tapped row's entry travels as a parcelable under "feed_entry", and its link is the
        // first served item's link.
        assertEquals("https://herald.example/erupts", article.getParcelableExtra<FeedEntry>("feed_entry")!!.link)
    }

    @Test
    fun typedTextShowsTheServedSuggestions() {
        val main = searchMode()
        val box = main.findViewById<SearchView.SearchAutoComplete>(R.id.search_src_text)
        // setText types into the auto-complete field without submitting, which is what triggers
        // the suggestion request.
        box.setText("volcano")
        settle { box.isPopupShowing }
        val suggestions = box.adapter as CursorAdapter
        assertEquals(listOf("volcano eruption", "volcano ash"),
            (0 until suggestions.count).map { (suggestions.getItem(it) as Cursor).getString(1) })
        assertTrue(box.isPopupShowing)
        // Exactly one completion request is made, with client and q in that order.
        assertEquals(listOf("/complete/search?client=firefox&q=volcano"), paths.filter { it.startsWith("/complete/") })
    }
}
