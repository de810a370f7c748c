/*
 * Finds the device's position by trying sources in order, then turns the coordinates into a
 * LocationResult through the geolocation API. With fine-location permission it tries the fused
 * provider first, then the last GPS fix, then the last network fix. Without permission, or if all
 * of those give nothing, it asks the geolocation service. The newest API result is stored in
 * lastLocation, which is returned when no source gives a position.
 */
package com.belmerix.launcher3.location

import android.Manifest
import android.content.Context
import android.location.Location
import app.res.hasPermission
import app.res.GeolocationApi
import com.google.android.gms.location.LocationServices
import kotlinx.coroutines.tasks.await

class LocationManager(
    private val context: Context,
    private val geolocationService: GeolocationService
) {
    /** The graph's form of the constructor; [marker] is unused. */
    constructor(
        context: Context,
        geolocationService: GeolocationService,
        @Suppress("UNUSED_PARAMETER") marker: Any?
    ) : this(context, geolocationService)

    /**
     * Kept between calls so a failed lookup can still return the last resolved result.
     */
    private var lastLocation: LocationResult? = null

    companion object {
        @JvmField
        var instance: LocationManager? = null
        fun getInstance(context: Context, geolocationService: GeolocationService) =
            instance ?: LocationManager(context, geolocationService).also { instance = it }
    }

    private fun getLocationFromProvider(provider: String): Location? {
        val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
        return locationManager.getLastKnownLocation(provider)
    }

    suspend fun getLastKnownLocation(): LocationResult? {
        var location: Location? = null
        if (context.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            // runCatching turns a failure in each source, such as a SecurityException or a failed
            // task, into null, so the next source is tried.
            location = runCatching {
                LocationServices
                    .getFusedLocationProviderClient(context)
                    .lastLocation
                    .await()
            }.getOrNull()
            if (location == null) {
                location = runCatching {
                    getLocationFromProvider(android.location.LocationManager.GPS_PROVIDER)
                }.getOrNull()
            }
            if (location == null) {
                location = runCatching {
                    getLocationFromProvider(android.location.LocationManager.NETWORK_PROVIDER)
                }.getOrNull()
            }
        }
        // Fall back to the geolocation service
        if (location == null) {
            location = runCatching {
                geolocationService.getLocationResult()?.let {
                    // Only latitude and longitude come from the service. The time is set to now,
                    // and the provider is labelled as network.
                    Location(android.location.LocationManager.NETWORK_PROVIDER).apply {
                        latitude = it.latitude
                        longitude = it.longitude
                        time = System.currentTimeMillis()
                    }
                }
            }.getOrNull()
        }
        if (location == null) {
            return lastLocation
        }
        // This call is not wrapped in runCatching, so its exceptions reach the caller. Among the
        // results, the one with the largest time wins: times 100 and 250 pick 250. A null body or
        // an empty list sets lastLocation to null.
        lastLocation =
            GeolocationApi.factory.create(context).fetchLocations(
                location.latitude,
                location.longitude
            ).body()?.maxByOrNull { it.time }
        return lastLocation
    }
}
