package com.belmerix.launcher3.games

import android.os.Bundle

/**
 * The games of one category: extras `game_category` (the title) and `games` (ArrayList<Game>), as
 * GameCategoriesFragment sends them. Without the list it shows the category's games from the table.
 */
class GamesCategoryActivity : GamesListActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        val category = intent.getStringExtra("game_category")
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val games = intent.getSerializableExtra("games") as? List<Game>
        if (games != null) {
            super.onCreate(savedInstanceState)
            showGames(games)
        } else {
            super.onCreate(savedInstanceState)
            if (hasRepository && category != null) {
                gamesRepository.dao.queryGames().observe(this) { all ->
                    showGames(all.orEmpty().filter { category in it.categories })
                }
            }
        }
        title = category ?: title
    }
}
