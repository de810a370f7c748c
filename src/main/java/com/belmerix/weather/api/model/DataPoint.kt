/*
 * Holds one weather reading parsed from JSON with Gson, each property mapped from a snake_case key
 * by @SerializedName and left null when that key is missing. The has* methods report whether a
 * property was present, dateTime turns the dt seconds value into a Date, and equals, hashCode and
 * toString cover the constructor properties. The companion converts between JSON text and
 * instances and builds a fresh Gson on each call. The class implements Serializable so instances
 * can go through Java object streams.
 */
package com.belmerix.weather.api.model

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.belmerix.weather.api.model.param.Rain
import com.belmerix.weather.api.model.param.Snow
import com.belmerix.weather.api.model.param.Weather
import java.io.Serializable
import java.util.Date

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-argument constructor; Gson
 * uses it, which is why keys absent from the JSON leave their properties null instead of failing
 * the parse.
 */
data class DataPoint(
    @SerializedName("dt")
    val dt: Int? = null,
    @SerializedName("sunrise")
    val sunrise: Long? = null,
    @SerializedName("sunset")
    val sunset: Long? = null,
    @SerializedName("temp")
    val temp: Double? = null,
    @SerializedName("feels_like")
    val feelsLike: Double? = null,
    @SerializedName("pressure")
    val pressure: Double? = null,
    @SerializedName("humidity")
    val humidity: Double? = null,
    @SerializedName("dew_point")
    val dewPoint: Double? = null,
    @SerializedName("uvi")
    val uvi: Double? = null,
    @SerializedName("clouds")
    val clouds: Double? = null,
    @SerializedName("visibility")
    val visibility: Int? = null,
    @SerializedName("wind_speed")
    val windSpeed: Double? = null,
    @SerializedName("wind_deg")
    val windDegree: Double? = null,
    @SerializedName("wind_gust")
    val windGust: Double? = null,
    @SerializedName("rain")
    val rainData: Rain? = null,
    @SerializedName("pop")
    val precipitationProbability: Double? = null,
    @SerializedName("snow")
    val snowData: Snow? = null,
    @SerializedName("weather")
    val weatherList: List<Weather>? = null

) : Serializable {

    // Always derived from dt (epoch seconds); the setter only stores the value in the backing field.
    var dateTime: Date? = null
        get() = dt?.times(1000L)?.let { Date(it) }
        set(value) {
            field = value
        }

    fun hasClouds(): Boolean {
        return clouds != null
    }

    /**
     * Tracks hasDt exactly, because the getter ignores the stored field and rebuilds the Date from
     * dt; dt is multiplied by the Long 1000L so the product is a Long, e.g. dt = 1600000000 gives
     * 1600000000000 ms rather than overflowing an Int.
     */
    fun hasDateTime(): Boolean {
        return dateTime != null
    }

    fun hasDewPoint(): Boolean {
        return dewPoint != null
    }

    fun hasDt(): Boolean {
        return dt != null
    }

    fun hasFeelsLike(): Boolean {
        return feelsLike != null
    }

    fun hasHumidity(): Boolean {
        return humidity != null
    }

    fun hasPrecipitationProbability(): Boolean {
        return precipitationProbability != null
    }

    fun hasPressure(): Boolean {
        return pressure != null
    }

    fun hasRainData(): Boolean {
        return rainData != null
    }

    fun hasSnowData(): Boolean {
        return snowData != null
    }

    fun hasSunrise(): Boolean {
        return sunrise != null
    }

    fun hasSunset(): Boolean {
        return sunset != null
    }

    fun hasTemp(): Boolean {
        return temp != null
    }

    fun hasUvi(): Boolean {
        return uvi != null
    }

    fun hasVisibility(): Boolean {
        return visibility != null
    }

    fun hasWeatherList(): Boolean {
        return weatherList != null
    }

    fun hasWindDegree(): Boolean {
        return windDegree != null
    }

    fun hasWindGust(): Boolean {
        return windGust != null
    }

    fun hasWindSpeed(): Boolean {
        return windSpeed != null
    }

    /**
     * Compares the eighteen constructor properties in declaration order and stops at the first
     * difference; dateTime is left out, but it follows from dt anyway, and rainData, snowData and
     * weatherList are compared with their own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DataPoint) return false

        if (dt != other.dt) return false
        if (sunrise != other.sunrise) return false
        if (sunset != other.sunset) return false
        if (temp != other.temp) return false
        if (feelsLike != other.feelsLike) return false
        if (pressure != other.pressure) return false
        if (humidity != other.humidity) return false
        if (dewPoint != other.dewPoint) return false
        if (uvi != other.uvi) return false
        if (clouds != other.clouds) return false
        if (visibility != other.visibility) return false
        if (windSpeed != other.windSpeed) return false
        if (windDegree != other.windDegree) return false
        if (windGust != other.windGust) return false
        if (rainData != other.rainData) return false
        if (precipitationProbability != other.precipitationProbability) return false
        if (snowData != other.snowData) return false
        if (weatherList != other.weatherList) return false

        return true
    }

    /**
     * Folds the same fields as equals with the usual multiply-by-31 step, counting null as 0, so
     * points that are equal always hash equally; a point with every property null hashes to 0.
     */
    override fun hashCode(): Int {
        var result = dt?.hashCode() ?: 0
        result = 31 * result + (sunrise?.hashCode() ?: 0)
        result = 31 * result + (sunset?.hashCode() ?: 0)
        result = 31 * result + (temp?.hashCode() ?: 0)
        result = 31 * result + (feelsLike?.hashCode() ?: 0)
        result = 31 * result + (pressure?.hashCode() ?: 0)
        result = 31 * result + (humidity?.hashCode() ?: 0)
        result = 31 * result + (dewPoint?.hashCode() ?: 0)
        result = 31 * result + (uvi?.hashCode() ?: 0)
        result = 31 * result + (clouds?.hashCode() ?: 0)
        result = 31 * result + (visibility?.hashCode() ?: 0)
        result = 31 * result + (windSpeed?.hashCode() ?: 0)
        result = 31 * result + (windDegree?.hashCode() ?: 0)
        result = 31 * result + (windGust?.hashCode() ?: 0)
        result = 31 * result + (rainData?.hashCode() ?: 0)
        result = 31 * result + (precipitationProbability?.hashCode() ?: 0)
        result = 31 * result + (snowData?.hashCode() ?: 0)
        result = 31 * result + (weatherList?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DataPoint(" +
                "dt=$dt, " +
                "sunrise=$sunrise, " +
                "sunset=$sunset, " +
                "temp=$temp, " +
                "feelsLike=$feelsLike, " +
                "pressure=$pressure, " +
                "humidity=$humidity, " +
                "dewPoint=$dewPoint, " +
                "uvi=$uvi, " +
                "clouds=$clouds, " +
                "visibility=$visibility, " +
                "windSpeed=$windSpeed, " +
                "windDegree=$windDegree, " +
                "windGust=$windGust, " +
                "rainData=$rainData, " +
                "precipitationProbability=$precipitationProbability, " +
                "snowData=$snowData, " +
                "weatherList=$weatherList)"
    }

    companion object Static {
        @JvmStatic
        fun fromJson(json: String): DataPoint {
            // A new Gson is built on each call; malformed JSON makes fromJson throw a
            // JsonSyntaxException, and JSON keys that match no @SerializedName are ignored.
            val gson = GsonBuilder().create()
            return gson.fromJson(json, DataPoint::class.java)
        }

        @JvmStatic
        fun toJson(pojo: DataPoint): String {
            // Gson writes fields rather than getters and by default omits nulls, so unset
            // properties vanish from the output and dateTime appears only if its setter stored a
            // non-null value.
            val gson = GsonBuilder().create()
            return gson.toJson(pojo)
        }

        @JvmStatic
        fun toJsonPretty(pojo: DataPoint): String {
            // Gives the same content as toJson but indented across lines, for logs or display.
            val gson = GsonBuilder().setPrettyPrinting().create()
            return gson.toJson(pojo)
        }

        /**
         * Java serialization compares this value with the one recorded in the stream and refuses
         * to read objects written with a different value, so change it only when the serialized
         * form must break; as a const in the companion it becomes a static field of DataPoint.
         */
        const val serialVersionUID = -10712L
    }

}
