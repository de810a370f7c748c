/*
 * Holds a whole forecast response: a response code and message, the city, a count and the list of
 * WeatherData entries, each read by Gson from the key given in @SerializedName. The properties are
 * var, so callers may replace them after parsing; the has* methods test for null, and the
 * companion converts to and from JSON the same way as DataPoint.
 */
package com.belmerix.weather.api.model

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.belmerix.weather.api.model.param.City
import com.belmerix.weather.api.model.param.WeatherData
import java.io.Serializable

/**
 * Unlike DataPoint the properties are mutable, and equals and hashCode read them live, so changing
 * one after the object is placed in a HashSet or used as a HashMap key leaves it filed under the
 * old hash.
 */
data class HourlyWeatherForecast(
    @SerializedName("cod")
    var respCode: String? = null,
    @SerializedName("message")
    var message: Double? = null,
    @SerializedName("city")
    var cityData: City? = null,
    @SerializedName("cnt")
    var dataCount: Int? = null,
    @SerializedName("list")
    var dataList: List<WeatherData>? = null
) : Serializable {

    fun hasCityData(): Boolean {
        return cityData != null
    }

    fun hasDataCount(): Boolean {
        return dataCount != null
    }

    fun hasDataList(): Boolean {
        return dataList != null
    }

    fun hasMessage(): Boolean {
        return message != null
    }

    fun hasRespCode(): Boolean {
        return respCode != null
    }

    /**
     * dataCount is compared as received and is not checked against the size of dataList.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HourlyWeatherForecast) return false

        if (respCode != other.respCode) return false
        if (message != other.message) return false
        if (cityData != other.cityData) return false
        if (dataCount != other.dataCount) return false
        return dataList == other.dataList
    }

    override fun hashCode(): Int {
        var result = respCode?.hashCode() ?: 0
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + (cityData?.hashCode() ?: 0)
        result = 31 * result + (dataCount?.hashCode() ?: 0)
        result = 31 * result + (dataList?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "HourlyWeatherForecast(respCode=$respCode, message=$message, cityData=$cityData, dataCount=$dataCount, dataList=$dataList)"
    }

    companion object Static {
        @JvmStatic
        fun fromJson(json: String): HourlyWeatherForecast {
            val gson = GsonBuilder().create()
            return gson.fromJson(json, HourlyWeatherForecast::class.java)
        }

        @JvmStatic
        fun toJson(pojo: HourlyWeatherForecast): String {
            val gson = GsonBuilder().create()
            return gson.toJson(pojo)
        }

        @JvmStatic
        fun toJsonPretty(pojo: HourlyWeatherForecast): String {
            val gson = GsonBuilder().setPrettyPrinting().create()
            return gson.toJson(pojo)
        }

        const val serialVersionUID = -2659231L
    }
}
