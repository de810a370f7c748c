/*
 * Loads weather for the device's last known location and publishes it as a Result through
 * LiveData. refreshWeatherDetails runs in viewModelScope: it looks up the location, posts
 * NoPlaceException when none is found, and otherwise fetches the forecast, UV index and hurricane
 * data and computes sun and moon values. Any exception during that work is posted as a failure. As
 * a side effect, the current conditions are cached as JSON in preferences along with the fetch
 * time. Each call starts a new coroutine, and whichever finishes last sets the value.
 */
package com.belmerix.news.lib.activity.weather

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.gson.Gson
import com.belmerix.launcher3.location.LocationManager
import com.belmerix.launcher3.location.LocationResult
import com.belmerix.weather.api.WeatherApis
import com.belmerix.weather.api.core.OWM
import com.belmerix.weather.api.model.CurrentWeather
import com.belmerix.weather.api.model.DataPoint
import com.belmerix.weather.api.model.param.Cloud
import com.belmerix.weather.api.model.param.Coord
import com.belmerix.weather.api.model.param.Main

import java.util.Calendar
import java.util.TimeZone

import kotlinx.coroutines.launch

import app.res.WeatherState
import app.res.getPreferenceStore

import org.shredzone.commons.suncalc.MoonIllumination
import org.shredzone.commons.suncalc.SunTimes

class WeatherDetailsViewModel(
    private val context: Context,
    private val locationManager: LocationManager
) : ViewModel() {

    /** The failure posted when no place is known. */
    class NoPlaceException : IllegalStateException("no place known")

    /**
     * Set only from viewModelScope, which runs on the main thread, so direct value assignment is
     * used rather than postValue.
     */
    private val mutableWeather = MutableLiveData<Result<WeatherState>>()
    val weatherState: LiveData<Result<WeatherState>> = mutableWeather

    /**
     * Both keys go through one editor. A throw while building the JSON leaves neither key written,
     * and apply writes asynchronously.
     */
    private fun saveCurrentWeather(locationResult: LocationResult, dataPoint: DataPoint) {
        // Caching the current weather is best effort, failures are ignored
        runCatching {
            val address = locationResult.address

            context.getPreferenceStore().edit()
                .putString(
                    "weather.current_weather",
                    Gson().toJson(
                        CurrentWeather(
                            dt = dataPoint.dt,
                            rain = dataPoint.rainData,
                            snow = dataPoint.snowData,
                            timezoneOffset = locationResult.source.toInt(),
                            clouds = Cloud(cloud = dataPoint.clouds),
                            coord = Coord(
                                latitude = locationResult.latitude,
                                longitude = locationResult.longitude
                            ),
                            main = Main(
                                temp = dataPoint.temp,
                                feelsLike = dataPoint.feelsLike,
                                humidity = dataPoint.humidity
                            ),
                            weatherList = dataPoint.weatherList,
                            name = StringBuilder(address.locality).apply {
                                // For example, locality "Springfield" with adminArea "IL" gives
                                // "Springfield, IL". A null or empty adminArea leaves the locality
                                // alone.
                                if (address.adminArea?.isNotEmpty() == true) {
                                    append(", ")
                                    append(address.adminArea)
                                }
                            }.toString()
                        )
                    )
                )
                .putLong("weather.last_fetch_time", System.currentTimeMillis())
                .apply()
        }
    }

    fun refreshWeatherDetails() {
        viewModelScope.launch {
            // With no device fix and no place from the lookup (or a failed lookup), the screen is
            // told that no place is known.
            val locationResult = runCatching { locationManager.getLastKnownLocation() }.getOrNull()
            if (locationResult == null) {
                mutableWeather.value = Result.failure(NoPlaceException())
                return@launch
            }
            // Exceptions from the network calls, parsing or the sun and moon computation become
            // the posted failure.
            val weatherResult = runCatching {
                val latitude = locationResult.latitude
                val longitude = locationResult.longitude
                // Only the value "us", which is also the default when unset, selects imperial
                // units. Any other stored value gives metric.
                val unit = context.getPreferenceStore().getString("pref_weatherUnits", "us")
                    .let { if (it == "us") OWM.Unit.IMPERIAL else OWM.Unit.METRIC }
                // body() can be null. Then nothing is cached and the state carries a null
                // forecast, which the fragment ignores.
                val forecast = WeatherApis.getOneCallForecast(
                    lat = latitude,
                    lon = longitude,
                    unit = unit
                ).body()

                // Caching happens before the UV and hurricane calls, so the cache is updated even
                // if those calls throw afterwards.
                forecast?.currentData?.also { saveCurrentWeather(locationResult, it) }

                WeatherState(
                    locationResult = locationResult,
                    forecast = forecast,
                    uvIndex = WeatherApis.getCurrentUVIndex(latitude, longitude).body(),
                    hurricane = WeatherApis.getHurricaneInfo(true, Calendar.getInstance().get(Calendar.YEAR)).body(),
                    sunTimes = SunTimes.compute().today().at(latitude, longitude).execute(),
                    moonIllumination = MoonIllumination.compute()
                        .timezone(TimeZone.getDefault())
                        .execute()
                )
            }
            // Replaces any earlier result, whether success or failure.
            mutableWeather.value = weatherResult
        }
    }
}
