package com.belmerix.launcher3.games

import app.res.BaseCompatActivity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import app.res.GamesRepository

/** Every game in the games table, ranked; tapping one starts it in GameStartActivity. */
open class GamesListActivity : BaseCompatActivity() {

    /** Set by the graph (AppComponent.injectGamesList). */
    lateinit var gamesRepository: GamesRepository

    protected var listView: ListView? = null

    /** False when the graph did not inject this screen. */
    protected val hasRepository: Boolean
        get() = ::gamesRepository.isInitialized

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listView = ListView(this).also { setContentView(it) }
        if (hasRepository) {
            gamesRepository.dao.queryGames().observe(this) { showGames(it ?: emptyList()) }
        }
    }

    protected fun showGames(games: List<Game>) {
        listView?.apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, games.map { gameTitle(it) })
            setOnItemClickListener { _, _, position, _ -> startGame(games[position]) }
        }
    }

    private fun gameTitle(game: Game): String =
        "#${game.id}" + if (game.categories.isEmpty()) "" else " (${game.categories.joinToString()})"

    private fun startGame(game: Game) {
        startActivity(Intent(this, GameStartActivity::class.java).apply {
            putExtra("from", javaClass.simpleName)
            putExtra("game_item", game)
        })
    }
}
