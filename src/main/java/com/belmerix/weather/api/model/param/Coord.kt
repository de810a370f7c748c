/*
 * Holds a latitude and longitude pair that City embeds as its nested coord object, so City's
 * equals and hashCode rely on the ones defined here.
 */
package com.belmerix.weather.api.model.param

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Coord (
    @SerializedName("lat")
    val latitude: Double? = null,

    @SerializedName("lon")
    val longitude: Double? = null

) : Serializable {
    fun hasLatitude(): Boolean = latitude != null

    fun hasLongitude(): Boolean = longitude != null

    companion object Static {
        const val serialVersionUID: Long = -15032L

        @JvmStatic
        fun fromJson(json: String): Coord = GsonBuilder().create().fromJson(json, Coord::class.java)

        @JvmStatic
        fun toJson(pojo: Coord): String = GsonBuilder().create().toJson(pojo)

        @JvmStatic
        fun toJsonPretty(pojo: Coord): String {
            // setPrettyPrinting only adds newlines and indentation, so the fields and values match
            // the output of toJson.
            val gson: Gson = GsonBuilder().setPrettyPrinting().create()
            return gson.toJson(pojo)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is Coord)
            return false
        if (latitude != other.latitude)
            return false
        if (longitude != other.longitude)
            return false
        return true
    }

    /**
     * Computes 31 times the latitude hash plus the longitude hash, where an absent value counts as
     * 0. With both fields null the result is 0, the same as any other empty Coord.
     */
    override fun hashCode(): Int {
    var result = latitude?.hashCode() ?: 0
    result = (result * 31) + (longitude?.hashCode() ?: 0)
    return result
    }

}
