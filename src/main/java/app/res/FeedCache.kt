package app.res

/**
 * The app-wide cache that the graph shares between the feed and games repositories
 * (AppComponent.provideFeedCache). The games screens read no member of it.
 */
class FeedCache
