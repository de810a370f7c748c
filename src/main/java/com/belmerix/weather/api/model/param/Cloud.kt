/*
 * Wraps the single cloud value that Gson reads from the JSON key all, using the same null
 * defaults, presence check and JSON helpers as City and Coord.
 */
package com.belmerix.weather.api.model.param

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Cloud (
    @SerializedName("all")
    val cloud: Double? = null

) : Serializable {
    fun hasCloud(): Boolean = cloud != null

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is Cloud)
            return false
        if (cloud != other.cloud)
            return false
        return true
    }

    /**
     * With only one field, the hash is the Double's own hash, or 0 when the value is absent.
     */
    override fun hashCode(): Int {
        val result = cloud?.hashCode() ?: 0
        return result
    }


    companion object Static {
        const val serialVersionUID: Long = -4320251L

        @JvmStatic
        fun fromJson(json: String): Cloud = GsonBuilder().create().fromJson(json, Cloud::class.java)

        @JvmStatic
        fun toJson(pojo: Cloud): String = GsonBuilder().create().toJson(pojo)

        @JvmStatic
        fun toJsonPretty(pojo: Cloud): String {
            val gson: Gson = GsonBuilder().setPrettyPrinting().create()
            return gson.toJson(pojo)
        }
    }

}
