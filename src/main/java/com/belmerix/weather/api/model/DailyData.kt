/*
 * Holds one forecast day as Gson fills it from JSON. Every field defaults to null, so a missing
 * key leaves it null. dateTime turns dt from epoch seconds into a Date, and hasDateTime reports
 * whether dt was present.
 */
package com.belmerix.weather.api.model

import com.belmerix.weather.api.model.param.FeelsLike
import com.belmerix.weather.api.model.param.Temp
import com.belmerix.weather.api.model.param.Weather
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Date

/** One day of the One Call forecast; times in epoch seconds, rain and snow in mm. */
data class DailyData(
    @SerializedName("dt")
    val dt: Int? = null,
    @SerializedName("sunrise")
    val sunrise: Long? = null,
    @SerializedName("sunset")
    val sunset: Long? = null,
    @SerializedName("temp")
    val tempData: Temp? = null,
    @SerializedName("feels_like")
    val feelsLikeData: FeelsLike? = null,
    @SerializedName("pressure")
    val pressure: Double? = null,
    @SerializedName("humidity")
    val humidity: Double? = null,
    @SerializedName("weather")
    val weatherList: List<Weather>? = null,
    @SerializedName("wind_speed")
    val windSpeed: Double? = null,
    @SerializedName("wind_deg")
    val windDegree: Double? = null,
    @SerializedName("clouds")
    val clouds: Double? = null,
    @SerializedName("uvi")
    val uvi: Double? = null,
    @SerializedName("pop")
    val precipitationProbability: Double? = null,
    @SerializedName("rain")
    val rain: Double? = null,
    @SerializedName("snow")
    val snow: Double? = null
) : Serializable {

    /** The day's time from dt. */
    val dateTime: Date?
        get() = dt?.times(1000L)?.let { Date(it) }

    /**
     * True exactly when dt is set. dateTime multiplies as a Long, so dt 2000000000 becomes
     * 2000000000000 ms without Int overflow.
     */
    fun hasDateTime(): Boolean = dateTime != null
}
