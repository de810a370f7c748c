/*
 * Runs the weather details screen end to end against a local MockWebServer. setUp serves fixed
 * JSON for each path the screen asks for and puts the server's base URL in LocalServer.PROPERTY.
 * The test then starts the app and the activity and waits on the main looper until the served
 * place and cards appear. All forecast times are computed from the current time, so the hourly and
 * daily entries always lie ahead of the run. The single test also opens the daily and then the
 * hourly detail fragments through the activity and counts their rows.
 */
package com.belmerix.news.weathergamestabs

import android.app.Application
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.savedstate.SavedStateRegistryOwner
import app.res.ActivityFactoryEntryPoint
import app.res.ComponentHolder
import app.res.LocalServer
import app.res.ViewIds
import app.res.ViewModelFactoryProvider
import com.belmerix.launcher3.location.GeolocationService
import com.belmerix.launcher3.location.LocationManager
import com.belmerix.news.lib.activity.weather.DailyDetailsFragment
import com.belmerix.news.lib.activity.weather.HourlyDetailsFragment
import com.belmerix.news.lib.activity.weather.WeatherDetailsActivity
import com.belmerix.news.lib.activity.weather.WeatherDetailsViewModel
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMoPub::class], instrumentedPackages = ["com.mopub.common"])
class WeatherDetailsActivityTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server, started in
     * setUp and shut down in tearDown.
     */
    private val server = MockWebServer()

    @Before
    fun setUp() {
        // Epoch seconds, the unit of the served "dt" fields. The hourly entries are 3600 and 7200
        // s later, and the daily ones 86400 and 172800 s later.
        val now = System.currentTimeMillis() / 1000
        // A single weather list, reused in the current, hourly and daily entries alike.
        val weather = """[{"id": 800, "main": "Clear", "icon": "01d"}]"""
        server.dispatcher = object : Dispatcher() {
            // Answers by encoded path only, so query parameters such as coordinates or units never
            // change the reply. Every path not listed gets a 404.
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl!!.encodedPath) {
                "/location" -> MockResponse().setBody("""{"latitude": 39.8, "longitude": -89.6, "time": 1}""")
                "/locations" -> MockResponse().setBody(
                    """[{"latitude": 39.8, "longitude": -89.6, "time": 2, "address": {"locality": "Springfield", "adminArea": "IL"}}]""")
                "/owm/weather/onecall" -> MockResponse().setBody("""
                    {"current": {"dt": $now, "temp": 51.4, "feels_like": 48.0, "humidity": 60, "weather": $weather},
                     "hourly": [{"dt": ${now + 3600}, "temp": 52.0, "weather": $weather},
                                {"dt": ${now + 7200}, "temp": 53.0, "weather": $weather}],
                     "daily": [{"dt": ${now + 86400}, "temp": {"min": 40.0, "max": 55.0}, "humidity": 50, "weather": $weather},
                               {"dt": ${now + 2 * 86400}, "temp": {"min": 41.0, "max": 56.0}, "humidity": 55, "weather": $weather}]}
                """.trimIndent())
                "/owm/weather/uvi" -> MockResponse().setBody("""{"value": 3.2}""")
                "/hurricanes/latestData" -> MockResponse().setBody("""{"hurricanes": []}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        // Set here, before the test calls startApp, so the app's requests go to this server rather
        // than elsewhere.
        System.setProperty(LocalServer.PROPERTY, server.url("/").toString())
    }

    @After
    fun tearDown() {
        // Runs in the reverse order of setUp: the app's server setting is handled first, then the
        // server stops.
        com.belmerix.news.noServer()
        server.shutdown()
    }

    /**
     * Polls [condition]. Each turn idles the main looper so posts from background work run, then
     * sleeps 20 ms so those threads get time. It gives up silently after 10 s, leaving the
     * assertion that follows to report the failure, and its last idle runs anything posted after
     * the final check.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun showsCurrentHourlyAndDailyWeatherOfThePlace() {
        com.belmerix.news.startApp()
        // setup() takes the activity through create, start and resume, so its loading begins here.
        val activity = Robolectric.buildActivity(WeatherDetailsActivity::class.java).setup().get()
        // The expected title joins the served locality and adminArea with ", ".
        waitFor { activity.supportActionBar?.title?.toString() == "Springfield, IL" }
        assertEquals("Springfield, IL", activity.supportActionBar?.title?.toString())

        // current, hourly, daily, sun and UV cards
        val cards = activity.findViewById<RecyclerView>(ViewIds.recycler_view)
        // The served "/hurricanes/latestData" list is empty, so no storm card is added.
        // WeatherAndPlaceTest serves one storm and waits for six cards.
        assertEquals(5, cards.adapter!!.itemCount)
        // The served 51.4 is shown as a whole number of degrees.
        assertEquals("51°", cards.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(ViewIds.temp).text.toString())

        activity.showDailyDetails()
        // The fragment is not there right after the call, so the test waits for it to appear in
        // the fragment manager.
        waitFor { activity.supportFragmentManager.fragments.any { it is DailyDetailsFragment } }
        val daily = activity.supportFragmentManager.fragments.first { it is DailyDetailsFragment }
        // The fragment's root view holds its RecyclerView as first child. Two rows match the two
        // served daily entries.
        assertEquals(2, (daily.requireView() as android.view.ViewGroup).getChildAt(0).let { (it as RecyclerView).adapter!!.itemCount })

        // Leaves the daily view before the hourly one is asked for.
        activity.onBackPressed()
        activity.showHourlyDetails()
        waitFor { activity.supportFragmentManager.fragments.any { it is HourlyDetailsFragment } }
        val hourly = activity.supportFragmentManager.fragments.first { it is HourlyDetailsFragment }
        // one day header and its two hours
        val hours = (hourly.requireView() as android.view.ViewGroup).getChildAt(0) as RecyclerView
        // The two served hours are one and two hours after now, so they may fall on one calendar
        // day or on two. That gives one or two day headers: 2 + 1 = 3 rows, or 2 + 2 = 4.
        assertTrue(hours.adapter!!.itemCount in 3..4)
    }
}
