package app.res

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.belmerix.launcher3.games.Game
import java.util.concurrent.Executor

/**
 * The games list as a [Resource]: loading first, then each version of the games table, ranked.
 * [executor] is the repository's background executor.
 */
class GamesLiveData(repository: GamesRepository, private val executor: Executor) {

    val liveData: LiveData<Resource<List<Game>>> = MediatorLiveData<Resource<List<Game>>>().apply {
        value = Resource.loading()
        addSource(repository.dao.queryGames()) { games ->
            value = Resource.success(games ?: emptyList())
        }
    }
}
