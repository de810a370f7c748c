/*
 * Holds one received notification. The five article values come in as constructor parameters under
 * their push names and are copied into fields under the stored names: articleLink into link,
 * articleDomain into source, articleSource into sourceUrl and time into postedAt.
 */
package com.belmerix.news.lib.data.user.model

import java.util.Date

/**
 * One row of notification: a news notification that the app received and showed.
 */
class NewsNotification(
    @JvmField var id: Long = 0L,
    @JvmField var notificationId: Int = 0,
    @JvmField var type: String = "",
    @JvmField var channelId: String? = null,
    @JvmField var channelName: String? = null,
    @JvmField var title: String? = null,
    articleLink: String? = null,
    imageLink: String? = null,
    articleDomain: String? = null,
    articleSource: String? = null,
    time: Date? = null,
    @JvmField var clicked: Boolean = false,
    @JvmField var dismissed: Boolean = false
) {
    @JvmField var link: String? = articleLink
    @JvmField var imageLink: String? = imageLink
    @JvmField var source: String? = articleDomain
    @JvmField var sourceUrl: String? = articleSource
    @JvmField var postedAt: Date? = time
}
