/*
 * Checks that GamesDatabase's queryGames LiveData returns the inserted games so that, grouped by
 * category as the categories screen groups them, the game ranked 2.0 comes ahead of the one ranked
 * 1.0.
 */
package com.belmerix.news.data

import android.os.Looper
import androidx.room.Room
import com.belmerix.launcher3.games.Game
import com.belmerix.launcher3.games.GamesDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GamesDatabaseTest {

    @Test
    fun gamesByCategory() {
        // The inline query executor makes the LiveData's query run on the test thread.
        val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), GamesDatabase::class.java)
            .allowMainThreadQueries().setQueryExecutor { it.run() }.build()
        db.gamesDao().insertAll(listOf(
            Game(categories = listOf("puzzle", "word"), ranking = 1.0),
            Game(categories = listOf("puzzle"), ranking = 2.0)))
        var games: List<Game>? = null
        db.gamesDao().queryGames().observeForever { games = it }
        // Idling the main looper delivers the LiveData's value to the observer, so games is set
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // grouped the way the categories screen groups them
        val byCategory = HashMap<String, MutableList<Double>>()
        // A game in two categories is added to both lists: the 1.0 game appears under "puzzle" and
        // under "word".
        for (game in games!!) for (c in game.categories) byCategory.getOrPut(c) { ArrayList() }.add(game.ranking)
        assertEquals(listOf(2.0, 1.0), byCategory["puzzle"])
        assertEquals(listOf(1.0), byCategory["word"])
        db.close()
    }
}
