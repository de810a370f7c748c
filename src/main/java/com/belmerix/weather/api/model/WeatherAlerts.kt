/*
 * Maps an alerts feed onto nested data classes: a collection of Features, each with an id and
 * Properties holding the alert's text and its times as strings.
 */
package com.belmerix.weather.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The weather alerts at a place or zone (a feature collection of alerts). */
data class WeatherAlerts(
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("updated")
    val updated: String? = null,
    @SerializedName("features")
    val features: List<Feature>? = null
) : Serializable {

    /**
     * All fields default to null, so a feature without properties still parses.
     */
    data class Feature(
        @SerializedName("id")
        val id: String? = null,
        @SerializedName("properties")
        val properties: Properties? = null
    ) : Serializable

    /**
     * effective and expires stay as raw strings, and nothing here parses them as times.
     */
    data class Properties(
        @SerializedName("event")
        val event: String? = null,
        @SerializedName("headline")
        val headline: String? = null,
        @SerializedName("severity")
        val severity: String? = null,
        @SerializedName("description")
        val description: String? = null,
        @SerializedName("effective")
        val effective: String? = null,
        @SerializedName("expires")
        val expires: String? = null
    ) : Serializable
}
