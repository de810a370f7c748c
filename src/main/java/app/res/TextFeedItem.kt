package app.res

/** A text row of the article list (view type 0). */
class TextFeedItem : FeedItem(0)
