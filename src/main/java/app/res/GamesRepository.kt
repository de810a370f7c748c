package app.res

import android.content.Context
import com.belmerix.launcher3.app.HttpClientInitializer
import com.belmerix.launcher3.games.Game
import com.google.gson.Gson
import okhttp3.Request
import java.io.IOException
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The games data: the games table through [dao], filled from the backend's games feed, with a
 * background [executor] for the feed and the writes.
 */
class GamesRepository(
    val context: Context,
    val feedCache: FeedCache,
    val dao: GamesDao
) {
    val executor: Executor = DISK_IO

    /** Fetches the games feed (a JSON array of games) and stores its games; throws when it fails. */
    fun refresh() {
        val url = serverUrl(context.getString(R.string.base_api_url)) + "games"
        HttpClientInitializer.getInstance(context).newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("games feed: HTTP ${response.code}")
            dao.insertAll(Gson().fromJson(response.body!!.charStream(), Array<Game>::class.java).toList())
        }
    }

    companion object {
        private val DISK_IO: Executor = Executors.newSingleThreadExecutor()
    }
}
