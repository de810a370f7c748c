package app.res

import android.content.Context
import common.NotificationEntryPoint
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The feeds data: the feed entries through [feedEntryDao] and the feeds through [rssFeedDao],
 * with a background [executor] for their work.
 */
class FeedRepository(
    val context: Context,
    val feedCache: FeedCache,
    val feedEntryDao: FeedEntryDao,
    val rssFeedDao: RssFeedDao
) {
    val executor: Executor = DISK_IO

    /**
     * The notification of feed entry [entryId], posted as [type] ("local" or a push), was dismissed:
     * its row in the graph's notification table (found by type and the entry's link) says so, written
     * on [executor].
     */
    fun dismiss(entryId: Long, type: String) = executor.execute {
        val link = feedEntryDao.getLink(entryId) ?: return@execute
        resolveComponent(context.applicationContext, NotificationEntryPoint::class.java).newsNotificationDao().dismiss(type, link)
    }

    companion object {
        private val DISK_IO: Executor = Executors.newSingleThreadExecutor()
    }
}
