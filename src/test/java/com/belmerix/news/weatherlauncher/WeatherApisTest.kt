/*
 * Checks WeatherApis.getAll against a MockWebServer whose base URL ends in "/v1/", so the request
 * paths must be built under that prefix. Two replies are queued in order, the one-call JSON and
 * then an alerts document. The test reads the recorded requests in that same order and checks the
 * fields mapped into the response model. It runs as plain JUnit, and runBlocking runs the call
 * inside a coroutine on the test thread.
 */
package com.belmerix.news.weatherlauncher

import app.res.LocalServer
import com.belmerix.weather.api.WeatherApis
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

class WeatherApisTest {

    private val server = MockWebServer()

    @Before
    fun setUp() {
        server.start()
        System.setProperty(LocalServer.PROPERTY, server.url("/v1/").toString())
    }

    @After
    fun tearDown() {
        com.belmerix.news.noServer()
        server.shutdown()
    }

    @Test
    fun getAllMapsOneCallAndAlerts() = runBlocking {
        // MockWebServer hands out queued replies in arrival order, whatever the path. This body
        // goes to the first request, which the test expects to be the one-call request.
        server.enqueue(MockResponse().setBody("""
            {"lat": 40.7, "lon": -74.0, "timezone_offset": -18000,
             "current": {"dt": 1700000000, "temp": 50.5, "feels_like": 48.0, "humidity": 60,
                         "uvi": 2.5, "clouds": 20, "wind_speed": 5.0,
                         "weather": [{"id": 800, "main": "Clear", "icon": "01d"}]},
             "hourly": [{"dt": 1700003600, "temp": 51.0, "pop": 0.1}],
             "daily": [{"dt": 1700050000, "temp": {"min": 40.0, "max": 55.0}, "humidity": 50}]}
        """.trimIndent()))
        server.enqueue(MockResponse().setBody("""{"title": "alerts", "features": []}"""))

        val response = WeatherApis.getAll(40.7, -74.0)

        // takeRequest blocks until a request has arrived and returns requests in the order they
        // came.
        val oneCall = server.takeRequest()
        assertEquals("/v1/owm/weather/onecall", oneCall.requestUrl!!.encodedPath)
        // getAll adds the units parameter itself; the caller passes only coordinates.
        assertEquals("imperial", oneCall.requestUrl!!.queryParameter("units"))
        assertEquals("/v1/gov/alerts", server.takeRequest().requestUrl!!.encodedPath)

        // The UV index comes from "uvi" inside "current" of the one-call body; no separate UV
        // request is queued.
        assertEquals(2.5, response.currentUVIndex!!.value!!, 0.0)
        assertEquals(50.5, response.currentWeather!!.main!!.temp!!, 0.0)
        // The integer "clouds": 20 comes out as 20.0 under clouds.cloud.
        assertEquals(20.0, response.currentWeather!!.clouds!!.cloud!!, 0.0)
        // The top-level "timezone_offset" is carried into currentWeather.
        assertEquals(-18000, response.currentWeather!!.timezoneOffset)
        assertEquals(800, response.currentWeather!!.weatherList!![0].conditionId)
        assertEquals(1, response.hourlyWeatherForecast!!.dataCount)
        // The hourly "pop" maps to precipitationProbability, and the daily temp.max maps to
        // forecasts[0].temp.tempMax.
        assertEquals(0.1, response.hourlyWeatherForecast!!.dataList!![0].precipitationProbability!!, 0.0)
        assertEquals(55.0, response.dailyWeatherForecast!!.forecasts[0].temp!!.tempMax!!, 0.0)
        assertEquals("alerts", response.alertsResponse!!.title)
    }
}
