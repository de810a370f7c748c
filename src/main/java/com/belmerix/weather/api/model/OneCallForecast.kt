package com.belmerix.weather.api.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** OpenWeatherMap's One Call forecast: now, the next hours and the next days at one place. */
data class OneCallForecast(
    @SerializedName("lat")
    val lat: Double? = null,
    @SerializedName("lon")
    val lon: Double? = null,
    @SerializedName("timezone")
    val timezone: String? = null,
    @SerializedName("timezone_offset")
    val timezoneOffset: Int? = null,
    @SerializedName("current")
    val currentData: DataPoint? = null,
    @SerializedName("hourly")
    val hourlyList: List<DataPoint?>? = null,
    @SerializedName("daily")
    val dailyList: List<DailyData?>? = null
) : Serializable
