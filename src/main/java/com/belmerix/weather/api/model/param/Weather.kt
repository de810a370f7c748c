package com.belmerix.weather.api.model.param

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** One weather condition: its OpenWeatherMap condition id, group, description and icon code. */
data class Weather(
    @SerializedName("id")
    val conditionId: Int? = null,
    @SerializedName("main")
    val mainInfo: String? = null,
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("icon")
    val iconCode: String? = null
) : Serializable
