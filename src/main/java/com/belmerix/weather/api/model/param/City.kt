/*
 * Holds one city record read from JSON with Gson. Every field is nullable and defaults to null, so
 * a key missing from the input stays null instead of failing the parse. The has methods report
 * which fields were filled. The companion object converts between instances and JSON text. equals
 * and hashCode compare all eight fields, including the nested Coord, which is compared through its
 * own equals.
 */
package com.belmerix.weather.api.model.param

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class City (
    @SerializedName("id")
    val id: Int? = null,

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("coord")
    val coordData: Coord? = null,

    @SerializedName("country")
    val countryCode: String? = null,

    @SerializedName("population")
    val population: Long? = null,

    @SerializedName("timezone")
    val timezone: Long? = null,

    @SerializedName("sunrise")
    val sunrise: Long? = null,

    @SerializedName("sunset")
    val sunset: Long? = null
) : Serializable {
    fun hasCoordData(): Boolean = coordData != null

    fun hasCountryCode(): Boolean = countryCode != null

    fun hasId(): Boolean = id != null

    fun hasName(): Boolean = name != null

    fun hasPopulation(): Boolean = population != null

    fun hasSunrise(): Boolean = sunrise != null

    fun hasSunset(): Boolean = sunset != null

    fun hasTimezone(): Boolean = timezone != null

    companion object Static {
        /**
         * Because it is a const in the companion object, this compiles to a static field on City,
         * which is where Java serialization reads the class version.
         */
        const val serialVersionUID: Long = -2094811L

        @JvmStatic
        fun fromJson(json: String): City = GsonBuilder().create().fromJson(json, City::class.java)

        @JvmStatic
        fun toJson(pojo: City): String = GsonBuilder().create().toJson(pojo)

        @JvmStatic
        fun toJsonPretty(pojo: City): String {
            val gson: Gson = GsonBuilder().setPrettyPrinting().create()
            return gson.toJson(pojo)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other)
            return true
        if (other !is City)
            return false
        if (id != other.id)
            return false
        if (name != other.name)
            return false
        if (coordData != other.coordData)
            return false
        if (countryCode != other.countryCode)
            return false
        if (population != other.population)
            return false
        if (timezone != other.timezone)
            return false
        if (sunrise != other.sunrise)
            return false
        if (sunset != other.sunset)
            return false
        return true
    }

    /**
     * Folds the fields in declaration order with a multiplier of 31, and a null field adds 0. Int
     * overflow wraps silently. With every field null the result is 0.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = (result * 31) + (name?.hashCode() ?: 0)
        result = (result * 31) + (coordData?.hashCode() ?: 0)
        result = (result * 31) + (countryCode?.hashCode() ?: 0)
        result = (result * 31) + (population?.hashCode() ?: 0)
        result = (result * 31) + (timezone?.hashCode() ?: 0)
        result = (result * 31) + (sunrise?.hashCode() ?: 0)
        result = (result * 31) + (sunset?.hashCode() ?: 0)
        return result
    }

}
