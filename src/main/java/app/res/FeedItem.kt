package app.res

/**
 * A row of a feed list, by its view type (FeedAdapter: 0 article, 1 small article, 2 large
 * article, 3 weather, 4 widget).
 */
open class FeedItem(val viewType: Int)
