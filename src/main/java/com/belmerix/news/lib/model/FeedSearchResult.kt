package com.belmerix.news.lib.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A feed that the feed search offers: its name (shown as the title), link and icon. Returned to
 * the caller as the extra "feed".
 */
@Parcelize
data class FeedSearchResult(val name: String?, val link: String?, val icon: String?) : Parcelable {
    val title: String?
        get() = name
}
