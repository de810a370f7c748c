package com.belmerix.weather.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The UV index at a place; date is in epoch seconds. */
data class CurrentUVIndex(
    @SerializedName("lat")
    val lat: Double? = null,
    @SerializedName("lon")
    val lon: Double? = null,
    @SerializedName("date_iso")
    val dateIso: String? = null,
    @SerializedName("date")
    val date: Long? = null,
    @SerializedName("value")
    val value: Double? = null
) : Serializable {
    fun hasValue(): Boolean = value != null
}
