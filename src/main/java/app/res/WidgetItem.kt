package app.res

/** The widget row of a feed list (view type 4), naming the feed's widget. */
class WidgetItem(@JvmField val widget: String) : FeedItem(4)
