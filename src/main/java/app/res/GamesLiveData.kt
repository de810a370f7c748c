package app.res

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.belmerix.launcher3.games.Game
import java.util.concurrent.Executor

/**
 * The games list as a [Resource]: loading while the games feed is fetched on [executor] (the
 * repository's background executor), then each version of the games table, ranked, or the error
 * when the feed fails.
 */
class GamesLiveData(repository: GamesRepository, private val executor: Executor) {

    val liveData: LiveData<Resource<List<Game>>> = MediatorLiveData<Resource<List<Game>>>().apply {
        value = Resource.loading()
        executor.execute {
            val failure = runCatching { repository.refresh() }.exceptionOrNull()
            Handler(Looper.getMainLooper()).post {
                if (failure != null) {
                    value = Resource.error(failure.message ?: failure.javaClass.simpleName)
                } else {
                    addSource(repository.dao.queryGames()) { games ->
                        value = Resource.success(games ?: emptyList())
                    }
                }
            }
        }
    }
}
