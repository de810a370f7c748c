package com.belmerix.weather.api.model.param

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The place's country and its sunrise and sunset (epoch seconds). */
data class System(
    @SerializedName("country")
    val countryCode: String? = null,
    @SerializedName("sunrise")
    val sunrise: Long? = null,
    @SerializedName("sunset")
    val sunset: Long? = null
) : Serializable
