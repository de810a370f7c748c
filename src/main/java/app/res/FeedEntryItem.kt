package app.res

import com.belmerix.news.lib.data.feed.model.FeedEntry

/** An article row of the feed list. */
class FeedEntryItem(viewType: Int, @JvmField val entry: FeedEntry) : FeedItem(viewType)
