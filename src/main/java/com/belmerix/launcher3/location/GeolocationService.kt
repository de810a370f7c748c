/*
 * Calls the geolocation API for one location or for lists of locations. Each call builds a new API
 * client from the stored context and returns the response body. getInstance keeps one service in a
 * shared static field and reuses it. A missing body gives null for the single lookup but throws
 * for the list lookups.
 */
package com.belmerix.launcher3.location

import android.content.Context
import app.res.GeolocationApi

class GeolocationService(private val context: Context) {

    /** The graph's form of the constructor; [marker] is unused. */
    constructor(context: Context, @Suppress("UNUSED_PARAMETER") marker: Any?) : this(context)

    companion object {
        @JvmField
        var instance: GeolocationService? = null
        fun getInstance(context: Context) =
            instance ?: GeolocationService(context).also { instance = it }
    }

    suspend fun getLocationResult(): LocationResult? {
        val response = GeolocationApi.factory.create(context).fetchLocation()
        return response.body()
    }

    suspend fun getLocationResults(latitude: Double, longitude: Double): List<LocationResult> {
        val response =
            GeolocationApi.factory.create(context).fetchLocations(latitude, longitude)
        // A null body becomes an IllegalArgumentException with the raw HTTP status code in its
        // message.
        return response.body() ?: throw IllegalArgumentException(
            "api returned empty body, ${response.raw().code}"
        )
    }

    suspend fun getLocationResults(query: String, limit: Int): List<LocationResult> {
        val response = GeolocationApi.factory.create(context).fetchLocationsByQuery(query, limit)
        // Same rule as the coordinate lookup: no body throws instead of returning an empty list.
        return response.body() ?: throw IllegalArgumentException(
            "api returned empty body, ${response.raw().code}"
        )
    }
}
