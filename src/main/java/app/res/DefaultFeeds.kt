package app.res

import android.content.Context
import com.belmerix.news.lib.data.feed.RssFeedDatabase

/**
 * The feeds that a new user starts with: the built-in feeds (type 0) of feed.db, as name, link
 * and icon.
 */
object DefaultFeeds {

    class Feed(val name: String?, val link: String?, val icon: String?)

    @JvmStatic
    fun load(context: Context): List<Feed> {
        val database = synchronized(RssFeedDatabase.Companion) {
            RssFeedDatabase.instance ?: RssFeedDatabase.create(context).also { RssFeedDatabase.instance = it }
        }
        return database.rssFeedDao().getFeedsOfType(0).map { Feed(it.name, it.url, it.icon) }
    }
}
