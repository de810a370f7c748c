/*
 * Holds the current conditions, UV index, daily and hourly forecasts and alerts as nullable parts,
 * which are either passed in directly or built from one OneCallForecast. The second constructor
 * maps the forecast's current DataPoint into both a CurrentUVIndex and a CurrentWeather. It then
 * maps each daily and hourly entry into ForecastData and WeatherData lists, taking their counts
 * from the source lists. Alerts pass through unchanged in both constructors.
 */
package com.belmerix.weather.api.model

import androidx.annotation.Keep
import com.belmerix.weather.api.model.param.Cloud
import com.belmerix.weather.api.model.param.Coord
import com.belmerix.weather.api.model.param.ForecastData
import com.belmerix.weather.api.model.param.Main
import com.belmerix.weather.api.model.param.System
import com.belmerix.weather.api.model.param.WeatherData
import com.belmerix.weather.api.model.param.Wind

/**
 * The androidx Keep annotation tells code shrinking not to remove or rename this class.
 */
@Keep
class UnifiedWeatherResponse {
    /**
     * All five parts are vals assigned once in a constructor, and any of them may be null when the
     * first constructor is used.
     */
    val currentUVIndex: CurrentUVIndex?
    val currentWeather: CurrentWeather?
    val dailyWeatherForecast: DailyWeatherForecast?
    val hourlyWeatherForecast: HourlyWeatherForecast?
    val alertsResponse: WeatherAlerts?

    @JvmOverloads
    constructor(
        currentWeather: CurrentWeather? = null,
        dailyWeatherForecast: DailyWeatherForecast? = null,
        hourlyWeatherForecast: HourlyWeatherForecast? = null,
        currentUVIndex: CurrentUVIndex? = null,
        alertsResponse: WeatherAlerts? = null
    ) {
        // Because of @JvmOverloads, Java callers get overloads that drop trailing parameters. For
        // example, passing only currentWeather leaves the other four parts null.
        this.alertsResponse = alertsResponse
        this.currentUVIndex = currentUVIndex
        this.currentWeather = currentWeather
        this.dailyWeatherForecast = dailyWeatherForecast
        this.hourlyWeatherForecast = hourlyWeatherForecast
    }

    /**
     * The lat, lon and timezoneOffset read in the steps below are taken from oneCallForecast as
     * given.
     */
    constructor(oneCallForecast: OneCallForecast, alertsResponse: WeatherAlerts?) {
        // A missing current block is replaced by a default DataPoint, so the UV and
        // current-weather mappings below still build objects instead of failing on null.
        val current = oneCallForecast.currentData ?: DataPoint()

        // Map UV index
        currentUVIndex = CurrentUVIndex(
            oneCallForecast.lat,
            oneCallForecast.lon,
            null,
            0,
            current.uvi
        )

        // current.temp fills three of Main's slots, so this snapshot carries no separate
        // temperature range. The code is fixed at 200, rainPrecipitationVolume at 0, and sys is an
        // empty System, none of which come from the source.
        currentWeather = CurrentWeather(
            dt = current.dt,
            rain = current.rainData,
            snow = current.snowData,
            coord = Coord(latitude = oneCallForecast.lat, longitude = oneCallForecast.lon),
            weatherList = current.weatherList,
            base = null,
            code = 200,
            main = Main(
                current.temp,
                current.feelsLike,
                current.temp,
                current.temp,
                current.pressure,
                null,
                null,
                current.humidity,
                null
            ),
            clouds = Cloud(cloud = current.clouds),
            rainPrecipitationVolume = 0,
            timezoneOffset = oneCallForecast.timezoneOffset,
            sys = System(),
            cityId = null,
            visibility = current.visibility,
            wind = Wind(speed = current.windSpeed, degree = current.windDegree, gust = current.windGust)
        )

        // The base timestamp and timezone fields stay null here, even though the forecast's
        // timezoneOffset is copied into currentWeather. A source list of 8 entries gives count 8
        // and 8 forecasts.
        dailyWeatherForecast = DailyWeatherForecast(
            baseTimestamp = null,
            timezoneId = null,
            timezoneOffset = null,
            count = oneCallForecast.dailyList?.size ?: 0,
            forecasts = (oneCallForecast.dailyList ?: emptyList()).map {
                // A null dailyList yields an empty forecasts list with count 0, but a null element
                // inside the list throws NullPointerException at it!! and aborts the whole
                // conversion.
                ForecastData(
                    dt = it!!.dt,
                    sunrise = it.sunrise,
                    sunset = it.sunset,
                    temp = it.tempData,
                    feelsLike = it.feelsLikeData,
                    pressure = it.pressure,
                    humidity = it.humidity,
                    weatherList = it.weatherList,
                    windSpeed = it.windSpeed,
                    windDegree = it.windDegree,
                    clouds = it.clouds,
                    rain = it.rain,
                    snow = it.snow
                )
            }
        )

        // Each hourly entry repeats the Main pattern used for current weather. Pressure and
        // humidity appear both inside Main and as separate arguments, and precipitationProbability
        // is carried through.
        hourlyWeatherForecast = HourlyWeatherForecast(
            dataCount = oneCallForecast.hourlyList?.size ?: 0,
            dataList = (oneCallForecast.hourlyList ?: emptyList()).map {
                // As with daily entries, a null hourlyList gives no forecasts and count 0, while
                // any null element throws NullPointerException here.
                WeatherData(
                    it!!.dt,
                    Main(
                        it.temp,
                        it.feelsLike,
                        it.temp,
                        it.temp,
                        it.pressure,
                        null,
                        null,
                        it.humidity,
                        null
                    ),
                    null,
                    it.pressure,
                    it.humidity,
                    it.weatherList,
                    Cloud(cloud = it.clouds),
                    it.rainData,
                    it.precipitationProbability,
                    Wind(speed = it.windSpeed, degree = it.windDegree, gust = it.windGust),
                    null,
                    null
                )
            }
        )

        // Alerts are stored as given, so a null argument leaves alertsResponse null.
        this.alertsResponse = alertsResponse
    }

    /**
     * The output starts with OpenWeatherMapResponse and uses m-prefixed labels, not this class's
     * field names. Each part prints through its own toString, and a null part prints as null.
     */
    override fun toString(): String =
        "OpenWeatherMapResponse{" +
            "mCurrentUVIndex=$currentUVIndex" +
            ", mCurrentWeather=$currentWeather" +
            ", mDailyWeatherForecast=$dailyWeatherForecast" +
            ", mHourlyWeatherForecast=$hourlyWeatherForecast" +
            ", mAlertsResponse=$alertsResponse" +
            '}'
}
