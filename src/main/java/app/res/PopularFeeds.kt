package app.res

import android.content.Context
import com.belmerix.news.lib.model.FeedSearchResult

/**
 * The feeds that the feed search suggests: the built-in feeds, the same list that a new user
 * starts from (DefaultFeeds).
 */
object PopularFeeds {

    @JvmStatic
    fun load(context: Context): List<FeedSearchResult> =
        DefaultFeeds.load(context).map { FeedSearchResult(it.name, it.link, it.icon) }
}
