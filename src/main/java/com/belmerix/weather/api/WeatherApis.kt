/*
 * Wraps a weather backend's HTTP endpoints in suspend functions that callers use instead of
 * touching Retrofit directly. Each top-level function fills in shared parameters, such as the
 * device language and a default unit, then calls the Api returned by WeatherApi.get(), which
 * builds one Retrofit client on first use over the shared OkHttpClient. The base URL comes from
 * the local server setting when it is set, otherwise from the default host. Most functions return
 * the raw Response and leave status checks to the caller, while getAll merges two calls into one
 * result.
 */
package com.belmerix.weather.api

import app.res.LocalServer
import com.google.gson.GsonBuilder
import com.belmerix.weather.api.core.OWM
import com.belmerix.weather.api.model.CurrentUVIndex
import com.belmerix.weather.api.model.CurrentWeather
import com.belmerix.weather.api.model.DailyWeatherForecast
import com.belmerix.weather.api.model.HourlyWeatherForecast
import com.belmerix.weather.api.model.HurricaneResponse
import com.belmerix.weather.api.model.OneCallForecast
import com.belmerix.weather.api.model.UnifiedWeatherResponse
import com.belmerix.weather.api.model.WeatherAlerts
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import java.util.Locale
import java.util.concurrent.TimeUnit

object WeatherApis
{
    const val DEFAULT_BASE_URL = "https://api.weather-service.example/v1/"

    // Every Api instance shares this client. Each connect or read waits at most 30 seconds, and
    // BASIC logging records only request and response lines with sizes, not headers or bodies.
    val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .addInterceptor(
            HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BASIC
            }
        )
        .build()

    object WeatherApi
    {

        // Retrofit generates the implementation from these annotations. Because the methods return
        // Response<T>, an HTTP error status comes back as an unsuccessful Response rather than an
        // exception, though network failures still throw.
        interface Api
        {

            @GET("gov/alerts")
            suspend fun alertsByCoords(
                @Query("lat") lat: Double,
                @Query("lon") lon: Double,
                @Query("active") showOnlyActive: Boolean,
            ): Response<WeatherAlerts>

            @GET("gov/alerts/active/zone/{zoneId}")
            suspend fun alertsByZone(
                @Path("zoneId") zoneID: String
            ): Response<WeatherAlerts>

            @GET("owm/weather/uvi")
            suspend fun currentUVIndexByCoords(
                @Query("lat") lat: Double,
                @Query("lon") lon: Double,
                @Query("lang") lang: String,
            ): Response<CurrentUVIndex>

            @GET("owm/weather/current")
            suspend fun currentWeatherByCoords(
                @Query("lat") lat: Double,
                @Query("lon") lon: Double,
                @Query("units") units: String,
                @Query("lang") lang: String,
            ): Response<CurrentWeather>

            @GET("owm/weather/forecast/daily")
            suspend fun dailyWeatherForecastByCoords(
                @Query("lat") lat: Double,
                @Query("lon") lon: Double,
                @Query("units") units: String,
                @Query("lang") lang: String,
            ): Response<DailyWeatherForecast>

            @GET("owm/weather/forecast/hourly")
            suspend fun hourlyWeatherForecastByCoords(
                @Query("lat") lat: Double,
                @Query("lon") lon: Double,
                @Query("units") units: String,
                @Query("lang") lang: String,
            ): Response<HourlyWeatherForecast>

            @GET("owm/weather/onecall")
            suspend fun oneCallByCoords(
                @Query("lat") lat: Double,
                @Query("lon") lon: Double,
                @Query("units") units: String,
                @Query("lang") lang: String,
            ): Response<OneCallForecast>

            @GET("hurricanes/latestData?apiKey=YOUR_API_KEY")
            suspend fun getHurricaneInfo(
                @Query("filterIsActiveOnly") filterIsActiveOnly: Boolean,
                @Query("minBirthYear") minBirthYear: Int,
            ): Response<HurricaneResponse>
        }

        // Volatile so that a thread seeing a non-null value also sees the fully built Api. Only
        // get() sets it and nothing clears it, so the base URL chosen at that moment stays for the
        // life of the process.
        @Volatile
        private var cachedApi: Api? = null

        // Dates in responses are parsed as a month abbreviation, two-digit day, year and 12-hour
        // time with an AM/PM marker. serializeNulls affects only objects Gson writes, keeping
        // their null fields in the output.
        private fun createApi(): Api
        {
            return Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(okHttpClient)
                .addConverterFactory(
                    GsonConverterFactory.create(
                        GsonBuilder()
                            .serializeNulls()
                            .setDateFormat("MMM dd, yyyy, hh:mm:ss a")
                            .create()
                    )
                )
                .build()
                .create(Api::class.java)
        }

        /** The default host, or the server on this machine that the local server setting names. */
        fun baseUrl(): String = LocalServer.baseUrl()?.let { if (it.endsWith("/")) it else "$it/" }
            ?: DEFAULT_BASE_URL

        // Lazily creates the API once, with double-checked locking
        fun get(): Api = cachedApi ?: synchronized(this) {
            // The second read inside the lock stops two threads that both saw null from each
            // building a client.
            cachedApi ?: createApi().also { cachedApi = it }
        }
    }

    suspend fun getAlerts(
        lat: Double,
        lon: Double,
        showOnlyActive: Boolean,
    ): Response<WeatherAlerts> = WeatherApi.get().alertsByCoords(lat, lon, showOnlyActive)

    // Retrofit URL-encodes zoneID into the path segment, so reserved characters in it do not
    // change the route.
    suspend fun getAlertsByZone(
        zoneID: String
    ): Response<WeatherAlerts> = WeatherApi.get().alertsByZone(zoneID)

    // The requests run one after another. The one-call forecast must succeed with a body, or an
    // HttpException carrying that response is thrown before alerts are requested. Alerts are
    // limited to active ones and their status is not checked, so a failed alerts call gives null
    // alerts rather than an error.
    suspend fun getAll(
        lat: Double,
        lon: Double,
        unit: OWM.Unit = OWM.Unit.IMPERIAL,
    ): UnifiedWeatherResponse
    {
        val oneCallResponse = getOneCallForecast(lat, lon, unit)

        if (!oneCallResponse.isSuccessful || oneCallResponse.body() == null)
        {
            throw HttpException(oneCallResponse)
        }

        val alertsResponse = getAlerts(lat, lon, true)
        val oneCallForecast = oneCallResponse.body()!!
        val alerts = alertsResponse.body()

        return UnifiedWeatherResponse(oneCallForecast, alerts)
    }

    // Sends only the language, for example "en" under an English default locale, since this
    // endpoint takes no units.
    suspend fun getCurrentUVIndex(
        lat: Double,
        lon: Double,
    ): Response<CurrentUVIndex> = WeatherApi.get().currentUVIndexByCoords(
        lat = lat,
        lon = lon,
        lang = Locale.getDefault().language,
    )

    // unit.value becomes the units query, so the IMPERIAL default sends units=imperial. The locale
    // is read on every call, so a language change applies to the next request.
    suspend fun getCurrentWeather(
        lat: Double,
        lon: Double,
        unit: OWM.Unit = OWM.Unit.IMPERIAL,
    ): Response<CurrentWeather> = WeatherApi.get().currentWeatherByCoords(
        lat = lat,
        lon = lon,
        units = unit.value,
        lang = Locale.getDefault().language,
    )

    suspend fun getDailyWeather(
        lat: Double,
        lon: Double,
        unit: OWM.Unit = OWM.Unit.IMPERIAL,
    ): Response<DailyWeatherForecast> = WeatherApi.get().dailyWeatherForecastByCoords(
        lat = lat,
        lon = lon,
        units = unit.value,
        lang = Locale.getDefault().language,
    )

    suspend fun getHourlyWeather(
        lat: Double,
        lon: Double,
        unit: OWM.Unit = OWM.Unit.IMPERIAL,
    ): Response<HourlyWeatherForecast> = WeatherApi.get().hourlyWeatherForecastByCoords(
        lat = lat,
        lon = lon,
        units = unit.value,
        lang = Locale.getDefault().language,
    )

    // Reads baseUrl() on each call instead of going through the cached Api, so tile links follow
    // the current local server setting. For example, op "temp", zoom 3, x 4, y 2 gives the base
    // followed by owm/maps/tile/temp/3/4/2, which relies on baseUrl() ending in a slash.
    fun getMapTileUrl(op: String, zoom: Int, x: Int, y: Int): String = "${WeatherApi.baseUrl()}owm/maps/tile/$op/$zoom/$x/$y"

    suspend fun getOneCallForecast(
        lat: Double,
        lon: Double,
        unit: OWM.Unit = OWM.Unit.IMPERIAL,
    ): Response<OneCallForecast> = WeatherApi.get().oneCallByCoords(
        lat = lat,
        lon = lon,
        units = unit.value,
        lang = Locale.getDefault().language,
    )

    suspend fun getHurricaneInfo(
        filterIsActiveOnly: Boolean,
        minBirthYear: Int,
    ): Response<HurricaneResponse> = WeatherApi.get().getHurricaneInfo(
        filterIsActiveOnly = filterIsActiveOnly,
        minBirthYear = minBirthYear,
    )
}
