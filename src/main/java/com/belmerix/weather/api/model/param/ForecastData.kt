package com.belmerix.weather.api.model.param

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** One day of the daily forecast; times in epoch seconds, rain and snow in mm. */
data class ForecastData(
    @SerializedName("dt")
    val dt: Int? = null,
    @SerializedName("sunrise")
    val sunrise: Long? = null,
    @SerializedName("sunset")
    val sunset: Long? = null,
    @SerializedName("temp")
    val temp: Temp? = null,
    @SerializedName("feels_like")
    val feelsLike: FeelsLike? = null,
    @SerializedName("pressure")
    val pressure: Double? = null,
    @SerializedName("humidity")
    val humidity: Double? = null,
    @SerializedName("weather")
    val weatherList: List<Weather>? = null,
    @SerializedName("speed")
    val windSpeed: Double? = null,
    @SerializedName("deg")
    val windDegree: Double? = null,
    @SerializedName("clouds")
    val clouds: Double? = null,
    @SerializedName("rain")
    val rain: Double? = null,
    @SerializedName("snow")
    val snow: Double? = null
) : Serializable
