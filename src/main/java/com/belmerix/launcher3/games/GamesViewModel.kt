package com.belmerix.launcher3.games

import androidx.hilt.lifecycle.ViewModelInject
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.res.GamesLiveData
import app.res.GamesRepository
import app.res.Resource

class GamesViewModel @ViewModelInject constructor(mGamesRepository: GamesRepository) : ViewModel() {

    val games: LiveData<Resource<List<Game>>>

    init {
        // Favorite and recent games queries; their results are not kept
        mGamesRepository.dao.queryGames()
        mGamesRepository.dao.queryGames()
        // Assigned once in init, so every observer shares the same LiveData, built on the
        // repository's executor.
        val b = GamesLiveData(mGamesRepository, mGamesRepository.executor).liveData
        games = b
    }
}
