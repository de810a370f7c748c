package app.res

import android.content.Context
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** The games data: the games table through [dao], with a background [executor] for writes. */
class GamesRepository(
    val context: Context,
    val feedCache: FeedCache,
    val dao: GamesDao
) {
    val executor: Executor = DISK_IO

    companion object {
        private val DISK_IO: Executor = Executors.newSingleThreadExecutor()
    }
}
