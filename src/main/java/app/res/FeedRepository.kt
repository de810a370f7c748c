package app.res

import android.content.Context
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The feeds data: the feed entries through [feedEntryDao] and the feeds through [rssFeedDao],
 * with a background [executors] for their work.
 */
class FeedRepository(
    val context: Context,
    val feedCache: FeedCache,
    val feedEntryDao: FeedEntryDao,
    val rssFeedDao: RssFeedDao
) {
    val executors: Executor = DISK_IO

    companion object {
        private val DISK_IO: Executor = Executors.newSingleThreadExecutor()
    }
}
