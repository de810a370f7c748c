/*
 * Drives My News through its real screens under Robolectric. A MockWebServer answers /feed.xml
 * with a one-item RSS document and every other path with a plain HTML page, and its address is set
 * in the news.server system property before the app starts. Each test gets fresh in-memory Room
 * databases, installed as the RssFeedDatabase and UserDatabase singletons, so the screens and the
 * assertions read the same rows. The helpers tap through the search screen's URL dialog, the More
 * sheet and row overflow menus, and each test waits with waitOnMain until asynchronous loads land
 * before it asserts.
 */
package com.belmerix.news.mynews

import android.app.Activity
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import androidx.viewpager.widget.ViewPager
import com.belmerix.launcher3.dialogs.EditTextDialog
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.CustomContentActivity
import com.belmerix.news.lib.activity.CustomContentBottomSheet
import com.belmerix.news.lib.activity.CustomContentViewModel
import com.belmerix.news.lib.activity.FeedSearchActivity
import com.belmerix.news.lib.activity.MyNewsSourcesActivity
import com.belmerix.news.lib.data.feed.RssFeedDatabase
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.data.user.UserDatabase
import com.belmerix.news.lib.data.user.model.ArticleEntry
import com.belmerix.news.lib.fragment.MyNewsArticleHistoryFragment
import com.belmerix.news.lib.fragment.MyNewsPagerFragment
import com.belmerix.news.lib.fragment.MyNewsSavedArticlesFragment
import com.belmerix.news.lib.util.NewsActions
import com.belmerix.news.noServer
import com.belmerix.news.startApp
import com.belmerix.news.weathergamestabs.ShadowMoPub
import com.belmerix.news.weathergamestabs.waitOnMain
import com.google.android.material.bottomnavigation.BottomNavigationView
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Date

/** My News' jobs from where a user starts them: adding a feed, the saved articles, the history. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMoPub::class], instrumentedPackages = ["com.mopub.common"])
class MyNewsJobsTest {
    /**
     * JUnit makes a new test instance for each test, so each test starts and shuts down its own
     * server.
     */
    private val server = MockWebServer()
    /**
     * Built in open from the started application and closed in close; both are lateinit because
     * they need that context.
     */
    private lateinit var feeds: RssFeedDatabase
    private lateinit var user: UserDatabase

    @Before
    fun open() {
        // Answers by path rather than from a queue, so the number and order of the app's requests
        // do not matter: only /feed.xml gets RSS, and any other path, /index.html included, gets
        // HTML that holds no feed.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/feed.xml" -> MockResponse().setBody("""<?xml version="1.0" encoding="UTF-8"?><rss version="2.0"><channel>
                    <title>Coast Gazette</title><link>https://gazette.example</link><description>News</description>
                    <item><title>Harbour reopens</title><link>https://gazette.example/harbour</link></item>
                    </channel></rss>""")
                else -> MockResponse().setBody("<!DOCTYPE html><html><head><title>Home</title></head><body><p>Hi</p></body></html>")
            }
        }
        server.start()
        // Set before startApp, so the address is in place before the app starts.
        System.setProperty("news.server", server.url("/").toString())
        val app = startApp()
        // allowMainThreadQueries lets the test call the DAOs directly from its own thread.
        feeds = Room.inMemoryDatabaseBuilder(app, RssFeedDatabase::class.java).allowMainThreadQueries().build()
        user = Room.inMemoryDatabaseBuilder(app, UserDatabase::class.java).allowMainThreadQueries().build()
        // Installed as the singletons, so the activities use these databases and not on-disk ones.
        RssFeedDatabase.instance = feeds
        UserDatabase.instance = user
    }

    @After
    fun close() {
        // Undoes open. The singletons are cleared before the databases they point to are closed,
        // and the server is shut down last.
        noServer()
        RssFeedDatabase.instance = null
        UserDatabase.instance = null
        feeds.close()
        user.close()
        server.shutdown()
    }

    /** Types [address] into the search screen's "enter a URL" dialog, from its overflow menu, and submits it. */
    private fun enterAddress(search: FeedSearchActivity, address: String) {
        // The overflow button opens a popup. Its ListView adapter holds MenuItems, and the helper
        // finds the URL item by id rather than by position.
        search.findViewById<View>(R.id.overflow).performClick()
        val menu = shadowOf(search.application).latestPopupWindow.contentView as ListView
        val item = (0 until menu.adapter.count).first { (menu.adapter.getItem(it) as MenuItem).itemId == R.id.item_enter_url }
        menu.performItemClick(null, item, 0)
        // Idling runs the click's posted work, so the EditTextDialog fragment exists before it is
        // looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = (search.supportFragmentManager.findFragmentByTag(EditTextDialog.TAG) as DialogFragment).dialog as AlertDialog
        // Recursive search: a view is returned if it is an EditText; otherwise its children are
        // searched in order and the first hit wins. The result is null if no EditText is found.
        fun View.editText(): EditText? = this as? EditText ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.editText() }
        dialog.window!!.decorView.editText()!!.setText(address)
        // The positive button submits the address. The idle after it lets an immediate refusal,
        // such as the empty-address toast, show before the caller asserts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reads the given view's text from attached child rows only, in layout order. Rows that are
     * not laid out, or that lack that view, are left out, so the list must be laid out first.
     */
    private fun RecyclerView.texts(id: Int) = (0 until childCount).mapNotNull { getChildAt(it).findViewById<TextView>(id)?.text?.toString() }

    @Test
    fun aFeedAddedByItsAddressIsFollowedListedInMyNewsAndGetsAHomeTab() {
        // The FAB starts the search screen for a result. That request's intent builds a real
        // FeedSearchActivity, and the search screen's result is then handed back to the sources
        // screen through receiveResult.
        val sources = Robolectric.buildActivity(MyNewsSourcesActivity::class.java).setup().get()
        sources.findViewById<View>(R.id.fab).performClick()
        val request = shadowOf(sources).nextStartedActivityForResult
        val search = Robolectric.buildActivity(FeedSearchActivity::class.java, request.intent).setup().get()

        enterAddress(search, "https://gazette.example/feed.xml")
        // The search screen finishing with RESULT_OK shows that the address was fetched and
        // accepted.
        waitOnMain { search.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(search).resultCode)
        shadowOf(sources).receiveResult(request.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)

        val list = sources.findViewById<RecyclerView>(R.id.recycler_view)
        waitOnMain { list.adapter!!.itemCount == 1 }
        // Before a measure and layout there are no child rows for texts to read. The 1080x1920
        // frame attaches them.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        assertEquals(listOf("Coast Gazette"), list.texts(R.id.title))
        // The followed feed is stored under the address that was typed in, not under the site link
        // from the RSS channel.
        assertEquals(listOf("https://gazette.example/feed.xml"), feeds.rssFeedDao().getFeedsOfType(2).map { it.url })

        // A new main screen built on the same database shows the followed feed as its only tab,
        // titled with the channel title.
        val main = Robolectric.buildActivity(CustomContentActivity::class.java).setup().get()
        val state = ViewModelProvider(main)[CustomContentViewModel::class.java].state
        waitOnMain { state.value?.tabs?.isNotEmpty() == true }
        assertEquals(listOf("Coast Gazette"), state.value!!.tabs.map { it.text.toString() })
    }

    @Test
    fun anEmptyAddressAndAPageThatServesNoFeedAreRefused() {
        val search = Robolectric.buildActivity(FeedSearchActivity::class.java).setup().get()
        val invalid = search.getString(R.string.toast_invalid_feed_url)

        // The empty address is refused without waiting, so its toast is already there when
        // enterAddress returns.
        enterAddress(search, "")
        assertEquals(invalid, ShadowToast.getTextOfLatestToast())

        // Reset, so that the wait below cannot be satisfied by the first toast.
        ShadowToast.reset()
        enterAddress(search, "https://gazette.example/index.html")
        waitOnMain { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(invalid, ShadowToast.getTextOfLatestToast())
        // A refused address leaves the search screen open.
        assertFalse(search.isFinishing)
        // Proves the page was actually fetched. Each takeRequest takes one recorded request, and
        // one of them must be /index.html.
        assertTrue((0 until server.requestCount).any { server.takeRequest().path == "/index.html" })
    }

    /** The main screen with the More sheet's row of that position tapped. */
    private fun openFromTheMoreSheet(row: Int): CustomContentActivity {
        val main = Robolectric.buildActivity(CustomContentActivity::class.java).setup().get()
        // Selecting the More item shows the bottom sheet. It is found by its class name used as
        // the fragment tag, after an idle lets it be added.
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_item_more
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = main.supportFragmentManager.findFragmentByTag(CustomContentBottomSheet::class.java.name) as CustomContentBottomSheet
        // row is a child index in the sheet's container, not an id.
        sheet.requireView().findViewById<ViewGroup>(R.id.container).getChildAt(row).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    /** The list of My News' page [T], which must be the shown page. */
    private inline fun <reified T : Fragment> CustomContentActivity.page(position: Int): RecyclerView? {
        // Returns null rather than failing while the page is not ready, so it can serve as a
        // waitOnMain condition. That covers a missing pager fragment, a pager showing another
        // position, and a child fragment or view that is not there yet.
        val myNews = supportFragmentManager.findFragmentById(R.id.container) as? MyNewsPagerFragment ?: return null
        if (myNews.requireView().findViewById<ViewPager>(R.id.view_pager).currentItem != position) return null
        return myNews.childFragmentManager.fragments.filterIsInstance<T>().firstOrNull()?.view?.findViewById(R.id.recycler_view)
    }

    @Test
    fun anArticleSavedForLaterShowsUnderSavedArticles() {
        val main = Robolectric.buildActivity(CustomContentActivity::class.java).setup().get()
        val entry = FeedEntry(link = "https://gazette.example/harbour", source = "Gazette", title = "Harbour reopens")
        // Saves through the app's own action, so the row under Saved Articles comes from the user
        // database.
        NewsActions.saveArticleForLater(entry, main)

        val myNews = openFromTheMoreSheet(2)
        // The wait only passes once the pager shows position 1 holding the saved-articles fragment
        // with one attached row.
        waitOnMain { myNews.page<MyNewsSavedArticlesFragment>(1)?.childCount == 1 }
        assertEquals(listOf("Harbour reopens"), myNews.page<MyNewsSavedArticlesFragment>(1)!!.texts(R.id.title))
    }

    @Test
    fun aRemovedHistoryRowComesBackOnUndoAndEachRemoveTakesItsOwnRow() {
        // Seen times rise from C to A, and the first two rows read A then B, so the history lists
        // the newest first.
        listOf("C" to 1000L, "B" to 2000L, "A" to 3000L).forEach { (title, seen) ->
            user.articleDao().insert(ArticleEntry(link = "https://gazette.example/$title", title = title, source = "Gazette",
                sourceUrl = "https://gazette.example", savedDate = Date(seen), isRead = true))
        }
        val myNews = openFromTheMoreSheet(3)
        // Waits for all three items in the adapter and at least two attached rows, because remove
        // reaches rows by child index.
        waitOnMain { myNews.page<MyNewsArticleHistoryFragment>(2)?.let { it.adapter!!.itemCount == 3 && it.childCount >= 2 } == true }
        val list = myNews.page<MyNewsArticleHistoryFragment>(2)!!
        assertEquals(listOf("A", "B"), list.texts(R.id.title).take(2))

        // Both rows are removed before the list reloads: the second remove must take B, not the row after it.
        fun remove(row: Int) {
            list.getChildAt(row).findViewById<View>(R.id.button_overflow).performClick()
            val menu = shadowOf(myNews.application).latestPopupWindow.contentView as ListView
            menu.performItemClick(null, 1, 0)
        }
        remove(0)
        remove(1)
        // observeForever keeps the LiveData active, so its value follows the database while the
        // test waits.
        val history = user.articleDao().loadArticleHistory().apply { observeForever {} }
        waitOnMain { history.value?.size == 1 }
        // Only C is left: the two removes took A and B.
        assertEquals(listOf("C"), history.value!!.map { it.title })

        // the second remove's snackbar takes the place of the first one's
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // One undo brings back only B, the row of the second remove, so the history holds B then
        // C.
        myNews.findViewById<View>(com.google.android.material.R.id.snackbar_action).performClick()
        waitOnMain { history.value?.size == 2 }
        assertEquals(listOf("B", "C"), history.value!!.map { it.title })
        // The shown list must catch up too: two adapter items and two attached rows, with B above
        // C.
        waitOnMain { list.adapter!!.itemCount == 2 && list.childCount == 2 }
        assertEquals(listOf("B", "C"), list.texts(R.id.title))
    }

    @Test
    fun aHistoryRowWithoutASourceAddressOffersToGoToItsSource() {
        // No sourceUrl is given here, unlike the history rows in the test above.
        user.articleDao().insert(ArticleEntry(link = "https://gazette.example/harbour", title = "Harbour reopens",
            source = "Gazette", savedDate = Date(1000), isRead = true))
        val myNews = openFromTheMoreSheet(3)
        waitOnMain { myNews.page<MyNewsArticleHistoryFragment>(2)?.childCount == 1 }
        myNews.page<MyNewsArticleHistoryFragment>(2)!!.getChildAt(0).findViewById<View>(R.id.button_overflow).performClick()
        val menu = shadowOf(myNews.application).latestPopupWindow.contentView as ListView
        // The first overflow item is titled from the row's source name, Gazette.
        assertEquals("Go to Gazette", (menu.adapter.getItem(0) as MenuItem).title.toString())
    }
}
