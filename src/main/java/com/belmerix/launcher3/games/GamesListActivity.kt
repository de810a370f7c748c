/*
 * Lists games as tappable text rows and opens the tapped game in GameStartActivity. A list passed
 * in the intent is shown as it is. Without one, the screen observes the repository's games feed
 * and shows whatever listed keeps from each loaded state, so subclasses narrow the feed by
 * overriding listed. If no list came and the repository was never set, the container stays empty.
 */
package com.belmerix.launcher3.games

import app.res.BaseCompatActivity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.res.GamesLiveData
import app.res.GamesRepository
import app.res.R

/**
 * Every game of the games feed, ranked, or the games of extra `games` (ArrayList<Game>); tapping
 * one starts it in GameStartActivity.
 */
open class GamesListActivity : BaseCompatActivity() {

    /** Set by the graph (AppComponent.injectGamesList). */
    lateinit var gamesRepository: GamesRepository

    private var container: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_games_list)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        container = findViewById(R.id.container)
        // as? gives null both for a missing extra and for one that is not a List, and either case
        // falls through to the feed.
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val games = intent.getSerializableExtra("games") as? List<Game>
        if (games != null) {
            showGames(games)
        } else if (::gamesRepository.isInitialized) {
            // Each state that carries data rebuilds the rows; a state whose data is null leaves
            // the current rows in place.
            GamesLiveData(gamesRepository, gamesRepository.executor).liveData.observe(this) { state ->
                state.data?.let { showGames(listed(it)) }
            }
        }
    }

    /** The games of the feed that this screen lists: all of them. */
    protected open fun listed(games: List<Game>): List<Game> = games

    private fun showGames(games: List<Game>) {
        val container = container ?: return
        // Clearing first keeps repeated feed updates from stacking duplicate rows.
        container.removeAllViews()
        for (game in games) {
            val view = LayoutInflater.from(this).inflate(R.layout.game_cat_item_game, container, false) as TextView
            view.text = game.name
            view.setOnClickListener { startGame(game) }
            container.addView(view)
        }
    }

    private fun startGame(game: Game) {
        startActivity(Intent(this, GameStartActivity::class.java).apply {
            // The runtime class's simple name is sent, so a subclass reports its own name, e.g.
            // GamesCategoryActivity.
            putExtra("from", javaClass.simpleName)
            putExtra("game_item", game)
        })
    }
}
