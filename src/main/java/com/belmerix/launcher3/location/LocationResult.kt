package com.belmerix.launcher3.location

import java.io.Serializable

/**
 * One place from the geolocation API: its coordinates, when it was resolved (epoch milliseconds),
 * its postal address and the API's source field. Serializable so that it travels as an intent
 * extra ("location_result").
 */
data class LocationResult(
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val time: Long = 0L,
    val address: Address = Address(),
    val source: Int = 0
) : Serializable {

    /** The address parts the app shows: city, state or region, and ISO country code. */
    data class Address(
        val locality: String? = null,
        val adminArea: String? = null,
        val countryCode: String? = null
    ) : Serializable
}
