/*
 * Tests the games tab of CustomContentActivity and the category and start screens behind it.
 * Before each test, a MockWebServer is set as LocalServer.PROPERTY; after each test, noServer is
 * called and the server is shut down. The first test serves two games at /games, with a 404 for
 * every other path, and records each requested path. It checks that the games are grouped into one
 * row per category, that the list is fetched once, and that a category title and a game row start
 * the right activities. The second test builds GamesCategoryActivity from an intent that carries
 * the games, and follows a game through GameStartActivity to the view intent for its URL.
 */
package com.belmerix.news.weathergamestabs

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.LocalServer
import app.res.ViewIds
import com.belmerix.launcher3.games.Game
import com.belmerix.launcher3.games.GameStartActivity
import com.belmerix.launcher3.games.GamesCategoryActivity
import com.belmerix.news.lib.activity.CustomContentActivity
import com.belmerix.news.noServer
import com.belmerix.news.startApp
import com.google.android.material.bottomnavigation.BottomNavigationView
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class GameCategoriesFragmentTest {
    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        System.setProperty(LocalServer.PROPERTY, server.url("/").toString())
    }

    @After
    fun tearDown() {
        noServer()
        server.shutdown()
    }

    @Test
    fun gamesSectionListsTheServedGamesByCategoryAndOpensThem() {
        // The dispatcher runs on the server's threads while the test reads this list, so a
        // copy-on-write list is used.
        val paths = CopyOnWriteArrayList<String>()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                paths += request.path!!
                // Word Grid is in both puzzle and word, and Sudoku is only in puzzle, which yields
                // two category rows.
                return if (request.path == "/games") MockResponse().setBody("""[
                    {"id": 1, "name": "Word Grid", "url": "https://games.example/word-grid", "categories": ["puzzle", "word"], "ranking": 2.0},
                    {"id": 2, "name": "Sudoku", "url": "https://games.example/sudoku", "categories": ["puzzle"], "ranking": 1.0}
                ]""") else MockResponse().setResponseCode(404)
            }
        }
        startApp()
        val activity = Robolectric.buildActivity(CustomContentActivity::class.java).setup().get()
        activity.findViewById<BottomNavigationView>(ViewIds.bottom_nav).selectedItemId = ViewIds.nav_item_games

        val list = activity.findViewById<RecyclerView>(ViewIds.recycler_view)
        waitOnMain { list.adapter!!.itemCount == 2 }
        // Rows are keyed by their title text, so the test does not depend on the order of the
        // categories.
        val rows = (0 until 2).associate { position ->
            val row = list.findViewHolderForAdapterPosition(position)!!.itemView
            row.findViewById<TextView>(ViewIds.title).text.toString() to row
        }
        val puzzle = rows.getValue("puzzle").findViewById<ViewGroup>(ViewIds.container)
        assertEquals(listOf("Word Grid", "Sudoku"), (0 until puzzle.childCount).map { (puzzle.getChildAt(it) as TextView).text.toString() })
        // One request serves both categories; the games are not fetched again per category.
        assertEquals(1, paths.count { it == "/games" })

        rows.getValue("word").findViewById<TextView>(ViewIds.title).performClick()
        val category = shadowOf(activity).nextStartedActivity
        assertEquals(GamesCategoryActivity::class.java.name, category.component!!.className)
        // The category name travels to GamesCategoryActivity as the "game_category" extra.
        assertEquals("word", category.getStringExtra("game_category"))

        // Child 1 of the puzzle row is Sudoku, following the order asserted above.
        puzzle.getChildAt(1).performClick()
        val start = shadowOf(activity).nextStartedActivity
        assertEquals(GameStartActivity::class.java.name, start.component!!.className)
        // Game is read back as a Serializable extra; the typed getter's replacement is newer,
        // hence the suppression.
        @Suppress("DEPRECATION")
        assertEquals("https://games.example/sudoku", (start.getSerializableExtra("game_item") as Game).url)
    }

    @Test
    fun aCategoryListsItsGamesAndTheStartScreenOpensTheGame() {
        val app = startApp()
        val games = arrayListOf(Game(id = 1, name = "Word Grid", url = "https://games.example/word-grid", categories = listOf("word")))
        // The games are passed as a serializable ArrayList under "games", along with the category
        // name.
        val intent = Intent(app, GamesCategoryActivity::class.java).putExtra("game_category", "word").putExtra("games", games)
        val category = Robolectric.buildActivity(GamesCategoryActivity::class.java, intent).setup().get()
        // The screen title is the category name.
        assertEquals("word", category.title)
        val game = category.findViewById<TextView>(ViewIds.game)
        assertEquals("Word Grid", game.text.toString())

        game.performClick()
        // The start screen is built from the exact intent that the category screen started.
        val start = Robolectric.buildActivity(GameStartActivity::class.java, shadowOf(category).nextStartedActivity).setup().get()
        assertEquals("Word Grid", start.findViewById<TextView>(ViewIds.game_info).text.toString())
        start.findViewById<View>(ViewIds.game).performClick()
        // Tapping the game starts an intent whose data is the game's URL.
        assertEquals(Uri.parse("https://games.example/word-grid"), shadowOf(start).nextStartedActivity.data)
    }
}
