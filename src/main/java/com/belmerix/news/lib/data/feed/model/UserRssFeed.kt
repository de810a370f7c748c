package com.belmerix.news.lib.data.feed.model

/**
 * A feed that the user follows: stored with type 2.
 */
class UserRssFeed(id: Long, name: String?, url: String?, icon: String?, status: Int) :
    RssFeed(id = id, name = name, url = url, icon = icon, type = 2, status = status)
