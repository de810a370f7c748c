package com.belmerix.launcher3.games

import android.os.Bundle

/**
 * The games of one category: extras `game_category` (the title) and `games` (ArrayList<Game>), as
 * GameCategoriesFragment sends them. Without the list it shows the category's games of the feed.
 */
class GamesCategoryActivity : GamesListActivity() {

    private val category: String?
        get() = intent.getStringExtra("game_category")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = category ?: title
    }

    override fun listed(games: List<Game>): List<Game> = games.filter { category in it.categories }
}
