package com.belmerix.weather.api.model

import com.belmerix.weather.api.model.param.Cloud
import com.belmerix.weather.api.model.param.Coord
import com.belmerix.weather.api.model.param.Main
import com.belmerix.weather.api.model.param.Rain
import com.belmerix.weather.api.model.param.Snow
import com.belmerix.weather.api.model.param.System
import com.belmerix.weather.api.model.param.Weather
import com.belmerix.weather.api.model.param.Wind
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The current conditions at a place (OpenWeatherMap's current weather): dt in epoch seconds,
 * timezoneOffset in seconds from UTC, name the place's name.
 */
data class CurrentWeather(
    @SerializedName("coord")
    val coord: Coord? = null,
    @SerializedName("weather")
    val weatherList: List<Weather>? = null,
    @SerializedName("base")
    val base: String? = null,
    @SerializedName("main")
    val main: Main? = null,
    @SerializedName("visibility")
    val visibility: Int? = null,
    @SerializedName("wind")
    val wind: Wind? = null,
    @SerializedName("clouds")
    val clouds: Cloud? = null,
    @SerializedName("rain")
    val rain: Rain? = null,
    @SerializedName("snow")
    val snow: Snow? = null,
    @SerializedName("precipitation")
    val rainPrecipitationVolume: Int? = null,
    @SerializedName("dt")
    val dt: Int? = null,
    @SerializedName("sys")
    val sys: System? = null,
    @SerializedName("timezone")
    val timezoneOffset: Int? = null,
    @SerializedName("id")
    val cityId: Long? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("cod")
    val code: Int? = null
) : Serializable {
    /** The place's name, as the news list's weather card names it. */
    val cityName: String?
        get() = name
}
