package com.belmerix.weather.api.model.param

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** Wind speed and gust (in the requested units) and direction in degrees. */
data class Wind(
    @SerializedName("speed")
    val speed: Double? = null,
    @SerializedName("deg")
    val degree: Double? = null,
    @SerializedName("gust")
    val gust: Double? = null
) : Serializable
