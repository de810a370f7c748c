package com.belmerix.weather.api.model

import com.belmerix.weather.api.model.param.ForecastData
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The daily forecast: count is the number of days in forecasts. */
data class DailyWeatherForecast(
    @SerializedName("base_timestamp")
    val baseTimestamp: Long? = null,
    @SerializedName("timezone")
    val timezoneId: String? = null,
    @SerializedName("timezone_offset")
    val timezoneOffset: Int? = null,
    @SerializedName("cnt")
    val count: Int = 0,
    @SerializedName("list")
    val forecasts: List<ForecastData> = emptyList()
) : Serializable
