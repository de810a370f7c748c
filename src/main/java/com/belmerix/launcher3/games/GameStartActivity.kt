package com.belmerix.launcher3.games

import app.res.BaseCompatActivity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.res.AppResourceIds
import app.res.GamesRepository
import app.res.R
import app.res.showToast

/**
 * The game in extra `game_item` (Game): shows its name and stamps its last-opened time in the games
 * table; its start button opens the game's address. Without the extra it finishes with a toast.
 */
class GameStartActivity : BaseCompatActivity() {

    /** Set by the graph (AppComponent.injectGameStart). */
    lateinit var gamesRepository: GamesRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        val game = intent.getSerializableExtra("game_item") as? Game
        if (game == null) {
            showToast(AppResourceIds.toast_an_error_occurred)
            finish()
            return
        }
        setContentView(R.layout.activity_game_start)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<TextView>(R.id.game_info).text = game.name
        findViewById<TextView>(R.id.game).setOnClickListener {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(game.url)))
            } catch (e: ActivityNotFoundException) {
                showToast(AppResourceIds.toast_activity_not_found)
            }
        }
        if (savedInstanceState == null && ::gamesRepository.isInitialized) {
            game.lastOpened = System.currentTimeMillis()
            val repository = gamesRepository
            repository.executor.execute { repository.dao.insertAll(listOf(game)) }
        }
    }
}
