/*
 * Gives the UI the game list as LiveData of a Resource-wrapped list, built once when the view
 * model is created from the injected repository.
 */
package com.belmerix.launcher3.games

import androidx.hilt.lifecycle.ViewModelInject
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.res.GamesLiveData
import app.res.GamesRepository
import app.res.Resource

class GamesViewModel @ViewModelInject constructor(gamesRepository: GamesRepository) : ViewModel() {

    val games: LiveData<Resource<List<Game>>>

    init {
        // Favorite and recent games queries; their results are not kept
        gamesRepository.dao.queryGames()
        gamesRepository.dao.queryGames()
        // The repository and its executor both go into GamesLiveData.
        games = GamesLiveData(gamesRepository, gamesRepository.executor).liveData
    }
}
