package com.belmerix.launcher3.games

import app.res.BaseCompatActivity
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.res.AppResourceIds
import app.res.GamesRepository
import app.res.showToast

/**
 * Starts the game in extra `game_item` (Game): stamps its last-opened time in the games table and
 * shows it. Without the extra it finishes with a toast.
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
        setContentView(TextView(this).apply { text = "#${game.id}" })
        if (savedInstanceState == null && ::gamesRepository.isInitialized) {
            game.lastOpened = System.currentTimeMillis()
            val repository = gamesRepository
            repository.executor.execute { repository.dao.insertAll(listOf(game)) }
        }
    }
}
