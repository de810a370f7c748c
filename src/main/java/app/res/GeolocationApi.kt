package app.res

import android.content.Context
import com.belmerix.launcher3.app.HttpClientInitializer
import com.belmerix.launcher3.config.SharedServerValues
import com.belmerix.launcher3.location.LocationResult
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/** The geolocation server: the device's place by its IP, reverse geocoding and place search. */
interface GeolocationApi {

    @GET("location")
    suspend fun fetchLocation(): Response<LocationResult>

    @GET("locations")
    suspend fun fetchLocations(
        @Query("lat") latitude: Double,
        @Query("lon") longitude: Double
    ): Response<List<LocationResult>>

    @GET("locations/search")
    suspend fun fetchLocationsByQuery(
        @Query("q") query: String,
        @Query("limit") limit: Int
    ): Response<List<LocationResult>>

    class Factory {
        /**
         * The base URL is the server value `location_api_base_url` (ServerValues preferences);
         * the local server setting replaces it. Without either this throws
         * IllegalStateException, which the callers treat as a failed lookup.
         */
        fun create(context: Context): GeolocationApi {
            val baseUrl = LocalServer.baseUrl() ?: SharedServerValues.getLocationApiBaseUrl(context)
            check(!baseUrl.isNullOrEmpty()) { "no location api base url" }
            return Retrofit.Builder()
                .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
                .client(HttpClientInitializer.getInstance(context))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(GeolocationApi::class.java)
        }
    }

    companion object {
        @JvmField
        val factory = Factory()
    }
}
