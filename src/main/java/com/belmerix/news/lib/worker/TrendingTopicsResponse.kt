/*
 * Gson-mapped shape of the trending-topics payload: a last-modified timestamp plus a list of
 * topics. Each topic carries display text, icon name and colour, a query, per-language
 * translations and a widget name.
 */
package com.belmerix.news.lib.worker

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Kept from shrinking because Gson fills these classes by reflection; every field is nullable with
 * a null default, so a missing JSON key leaves null.
 */
@Keep
data class TrendingTopicsResponse(
    @SerializedName("last_modified") var lastModified: Date? = null,
    @SerializedName("trending_topics") var trendingTopics: List<TrendingTopic>? = null
) {
    /**
     * translations is keyed by language code and compared against Locale.language when topics are
     * stored.
     */
    data class TrendingTopic(
        @SerializedName("id") var id: String? = null,
        @SerializedName("display_name") var displayName: String? = null,
        @SerializedName("fa_icon_name") var faIconName: String? = null,
        @SerializedName("fa_icon_color") var faIconColor: String? = null,
        @SerializedName("query") var query: String? = null,
        @SerializedName("translations") var translations: Map<String, String>? = null,
        @SerializedName("widget") var widget: String? = null
    )
}
