package com.belmerix.news.weathergamestabs

import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import app.res.FeedCache
import app.res.GamesRepository
import app.res.ViewIds
import com.belmerix.launcher3.games.Game
import com.belmerix.launcher3.games.GamesCategoryActivity
import com.belmerix.launcher3.games.GamesDatabase
import com.belmerix.launcher3.games.GamesViewModel
import com.belmerix.news.lib.fragment.GameCategoriesFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import com.belmerix.news.startApp
import com.belmerix.news.lib.activity.CustomContentActivity
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GameCategoriesFragmentTest {

    @Test
    fun listsTheGamesByCategoryAndOpensOne() {
        startApp()
        val controller = Robolectric.buildActivity(CustomContentActivity::class.java).create()
        val activity = controller.get()
        val db = Room.inMemoryDatabaseBuilder(activity, GamesDatabase::class.java).allowMainThreadQueries().build()
        GamesDatabase.instance = db
        db.gamesDao().insertAll(listOf(
            Game(id = 1, categories = listOf("puzzle", "word"), ranking = 2.0),
            Game(id = 2, categories = listOf("puzzle"), ranking = 1.0)))

        val fragment = GameCategoriesFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        controller.start().resume().visible()

        val list = fragment.requireView().findViewById<RecyclerView>(ViewIds.recycler_view)
        waitOnMain { list.adapter!!.itemCount == 2 }
        val titles = (0 until 2).associate { position ->
            val row = list.findViewHolderForAdapterPosition(position)!!.itemView
            row.findViewById<TextView>(ViewIds.title).text.toString() to row
        }
        assertEquals(setOf("puzzle", "word"), titles.keys)
        assertEquals(2, titles.getValue("puzzle").findViewById<android.view.ViewGroup>(ViewIds.container).childCount)

        titles.getValue("word").findViewById<TextView>(ViewIds.title).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(GamesCategoryActivity::class.java.name, started.component!!.className)
        assertEquals("word", started.getStringExtra("game_category"))
        GamesDatabase.instance = null
        db.close()
    }
}
