package com.belmerix.news.lib.data.feed.model

/**
 * A feed made from a trending topic: the topic's name and search feed, its icon tags and widget.
 */
class TrendingRssFeed(id: Long, title: String?, feedUrl: String?, tags: String?, widgetClass: String?) :
    RssFeed(id = id, name = title, url = feedUrl, icon = tags, widget = widgetClass)
