package com.belmerix.weather.api.model.param

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A day's felt temperatures: morning, day, evening and night. */
data class FeelsLike(
    @SerializedName("morn")
    val morning: Double? = null,
    @SerializedName("day")
    val day: Double? = null,
    @SerializedName("eve")
    val evening: Double? = null,
    @SerializedName("night")
    val night: Double? = null
) : Serializable
