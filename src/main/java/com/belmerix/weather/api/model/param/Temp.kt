package com.belmerix.weather.api.model.param

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A day's temperatures: morning, day, evening, night, and its low and high. */
data class Temp(
    @SerializedName("morn")
    val morning: Double? = null,
    @SerializedName("day")
    val day: Double? = null,
    @SerializedName("eve")
    val evening: Double? = null,
    @SerializedName("night")
    val night: Double? = null,
    @SerializedName("min")
    val tempMin: Double? = null,
    @SerializedName("max")
    val tempMax: Double? = null
) : Serializable
