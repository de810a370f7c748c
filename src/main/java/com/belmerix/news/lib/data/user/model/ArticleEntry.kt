package com.belmerix.news.lib.data.user.model

import java.util.Date

/**
 * One row of article: a read article (isRead, column history) or a saved one (isSaved, column
 * favorite). savedDate is the seen_date column.
 */
class ArticleEntry(
    @JvmField var id: Long = 0L,
    @JvmField var link: String? = null,
    @JvmField var imageLink: String? = null,
    @JvmField var author: String? = null,
    @JvmField var source: String? = null,
    @JvmField var sourceUrl: String? = null,
    @JvmField var title: String? = null,
    @JvmField var publishedDate: Date? = null,
    @JvmField var savedDate: Date? = null,
    @JvmField var isRead: Boolean = false,
    @JvmField var isSaved: Boolean = false
) {
    /** Not stored. */
    @JvmField var affiliate: String? = null
}
