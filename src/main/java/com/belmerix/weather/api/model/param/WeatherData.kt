package com.belmerix.weather.api.model.param

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** One step of the hourly forecast; dt in epoch seconds, dateText its "yyyy-MM-dd HH:mm:ss" form. */
data class WeatherData(
    @SerializedName("dt")
    val dt: Int? = null,
    @SerializedName("main")
    val mainData: Main? = null,
    @SerializedName("dt_txt")
    val dateText: String? = null,
    @SerializedName("pressure")
    val pressure: Double? = null,
    @SerializedName("humidity")
    val humidity: Double? = null,
    @SerializedName("weather")
    val weatherList: List<Weather>? = null,
    @SerializedName("clouds")
    val cloudData: Cloud? = null,
    @SerializedName("rain")
    val rainData: Rain? = null,
    @SerializedName("pop")
    val precipitationProbability: Double? = null,
    @SerializedName("wind")
    val windData: Wind? = null,
    @SerializedName("snow")
    val snowData: Snow? = null,
    @SerializedName("visibility")
    val visibility: Int? = null
) : Serializable
