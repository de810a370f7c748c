/*
 * Tests the home weather card, the details screen, place search and the storm map against one
 * MockWebServer. Its dispatcher records each request path with its query and answers by path. The
 * lookupFindsAPlace flag lets a test make "/location" fail so that no place is known. Screens post
 * work with delays, so runUntil advances the main looper's clock, while the shared waitOnMain only
 * drains what is due. Two tests bind adapters directly with built DataPoints, and the zoom test is
 * a plain calculation with no server.
 */
package com.belmerix.news.weatherscreens

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.HourlyForecastAdapter
import app.res.LocalServer
import app.res.ViewIds
import app.res.getPreferenceStore
import com.belmerix.launcher3.weather.HurricaneMapActivity
import com.belmerix.news.lib.activity.CustomContentActivity
import com.belmerix.news.lib.activity.location.LocationSearchActivity
import com.belmerix.news.lib.activity.weather.HourlyDetailsFragment
import com.belmerix.news.lib.activity.weather.WeatherDetailsActivity
import com.belmerix.news.lib.activity.weather.util.HurricaneUtils
import com.belmerix.news.noServer
import com.belmerix.news.startApp
import com.belmerix.news.weathergamestabs.ShadowMoPub
import com.belmerix.news.weathergamestabs.waitOnMain
import com.belmerix.weather.api.model.DataPoint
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
import java.time.Duration
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMoPub::class], instrumentedPackages = ["com.mopub.common"])
class WeatherAndPlaceTest {
    private val server = MockWebServer()
    /**
     * The dispatcher runs on the server's threads while the test reads on its own, so a
     * copy-on-write list is used. Entries hold the full path with its query string.
     */
    private val requests = CopyOnWriteArrayList<String>()
    /** Whether the geolocation server finds the device's place by its address. */
    private var lookupFindsAPlace = true

    @Before
    fun setUp() {
        val now = System.currentTimeMillis() / 1000
        val weather = """[{"id": 800, "main": "Clear", "description": "clear sky", "icon": "01d"}]"""
        val miami = """{"latitude": 25.77, "longitude": -80.19, "time": 2, "address": {"locality": "Miami", "adminArea": "FL", "countryCode": "US"}}"""
        // Builds one storm position. The coordinates appear as GeoJSON [lon, lat] and again under
        // "loc". stormName is fixed to "Hurricane Ada", which the map test reads back.
        fun position(lat: Double, lon: Double, time: Long, category: String) = """{"location": {"type": "Point", "coordinates": [$lon, $lat]},
            "timestamp": $time, "dateTimeISO": "", "loc": {"lat": $lat, "long": $lon},
            "details": {"stormCat": "$category", "stormName": "Hurricane Ada", "windSpeedMPH": 98.0, "pressureIN": 28.64,
                        "movement": {"direction": "WNW", "speedMPH": 12.0}}}"""
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Recorded before routing, so requests answered with 404 are listed too.
                requests += request.path!!
                return when (request.requestUrl!!.encodedPath) {
                    "/location" -> if (lookupFindsAPlace) MockResponse().setBody(miami) else MockResponse().setResponseCode(404)
                    "/locations" -> MockResponse().setBody("[$miami]")
                    "/locations/search" -> MockResponse().setBody("""[{"latitude": 29.95, "longitude": -90.07, "time": 1,
                        "address": {"locality": "New Orleans", "adminArea": "LA", "countryCode": "US"}}]""")
                    "/owm/weather/current" -> MockResponse().setBody(
                        """{"weather": $weather, "main": {"temp": 84.4, "humidity": 70}, "dt": $now, "name": "Miami"}""")
                    "/owm/weather/onecall" -> MockResponse().setBody("""{"current": {"dt": $now, "temp": 84.4, "weather": $weather},
                        "hourly": [{"dt": ${now + 3600}, "temp": 85.0, "weather": $weather}],
                        "daily": [{"dt": ${now + 86400}, "temp": {"min": 75.0, "max": 88.0}, "weather": $weather}]}""")
                    "/owm/weather/uvi" -> MockResponse().setBody("""{"value": 7.1}""")
                    "/hurricanes/latestData" -> MockResponse().setBody("""{"hurricanes": [{"id": "al09", "name": "Ada", "category": "H2",
                        "lambdaFetchTimestamp": "Sep 10, 2026, 09:00:00 AM", "birthTimestamp": "Sep 05, 2026, 09:00:00 AM",
                        "currentPosition": ${position(24.0, -76.0, now, "H2")},
                        "track": [${position(22.5, -73.0, now - 43200, "H1")}, ${position(24.0, -76.0, now, "H2")}],
                        "forecast": [${position(25.0, -79.0, now + 43200, "H3")}, ${position(26.5, -82.0, now + 86400, "H2")}],
                        "isActive": true}]}""")
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        server.start()
        System.setProperty(LocalServer.PROPERTY, server.url("/").toString())
    }

    @After
    fun tearDown() {
        noServer()
        server.shutdown()
    }

    /** Runs the main looper and its clock until [condition] holds, as the device's time passes. */
    private fun runUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    @Test
    fun homeCardShowsTheServedWeatherOfTheDeviceFixAndOpensDetailsAndPlaceSelection() {
        val app = startApp()
        // Location permission plus a last known GPS fix at 25.5, -80.5 give the card a device fix
        // to look up.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(android.location.LocationManager::class.java)).setLastKnownLocation(
            android.location.LocationManager.GPS_PROVIDER,
            Location(android.location.LocationManager.GPS_PROVIDER).apply { latitude = 25.5; longitude = -80.5 })
        val activity = Robolectric.buildActivity(CustomContentActivity::class.java).setup().get()
        // The card is taken as the parent of the temperature view. It is null until that view
        // exists.
        fun card() = activity.findViewById<TextView>(ViewIds.temp)?.parent as View?
        runUntil { card()?.findViewById<TextView>(ViewIds.temp)?.text?.toString() == "84°" }

        assertEquals("84°", card()!!.findViewById<TextView>(ViewIds.temp).text.toString())
        assertTrue(card()!!.findViewById<TextView>(ViewIds.name).text.startsWith("Miami"))
        // the place of the device's fix, looked up by its coordinates
        assertTrue(requests.toString(), requests.any { it.startsWith("/locations?lat=25.5&lon=-80.5") })
        // Only a bare "/location" is ruled out here; the place came from the coordinate lookup
        // above.
        assertTrue(requests.none { it == "/location" })

        // A tap on the name opens place search, and a tap elsewhere on the card opens details.
        // nextStartedActivity consumes each intent in click order.
        card()!!.findViewById<View>(ViewIds.name).performClick()
        assertEquals(LocationSearchActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        card()!!.performClick()
        assertEquals(WeatherDetailsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun withNoFixAndNoPlaceTheDetailsSaySo() {
        // Set before startApp so "/location" gets a 404. This test grants no location permission
        // and sets no fix.
        lookupFindsAPlace = false
        startApp()
        val activity = Robolectric.buildActivity(WeatherDetailsActivity::class.java).setup().get()
        val empty = activity.findViewById<TextView>(ViewIds.empty_layout)
        // Only drains the looper, without moving its clock.
        waitOnMain { empty.visibility == View.VISIBLE }

        assertEquals(activity.getString(app.res.AppResourceIds.location_not_available_message), empty.text.toString())
        // Once the message shows, the progress bar is gone.
        assertEquals(View.GONE, activity.findViewById<View>(ViewIds.progress_bar).visibility)
    }

    @Test
    fun placeSearchListsTheServedPlacesAndStoresTheChosenOne() {
        val app = startApp()
        val controller = Robolectric.buildActivity(LocationSearchActivity::class.java).setup()
        val activity = controller.get()
        // The recorded query shows the text lowercased ("q=new") and a limit of 10.
        activity.findViewById<EditText>(ViewIds.edit_text).setText("New")
        val list = activity.findViewById<RecyclerView>(ViewIds.recycler_view)
        runUntil { list.findViewHolderForAdapterPosition(0) != null }

        assertTrue(requests.toString(), requests.contains("/locations/search?q=new&limit=10"))
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("New Orleans", row.findViewById<TextView>(android.R.id.text1).text.toString())
        row.performClick()
        // The stored value joins the chosen result's locality and adminArea under the key
        // "launcher.locality".
        assertEquals("New Orleans, LA", app.getPreferenceStore().getString("launcher.locality", null))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
    }

    @Test
    fun aHurricaneCardOpensTheMapWithTheStormsMarkers() {
        startApp()
        val details = Robolectric.buildActivity(WeatherDetailsActivity::class.java).setup().get()
        val cards = details.findViewById<RecyclerView>(ViewIds.recycler_view)
        // One more card than the five of WeatherDetailsActivityTest, which serves no storm. The
        // test treats the last card, position 5, as the storm card.
        waitOnMain { (cards.adapter?.itemCount ?: 0) == 6 }
        // Scrolling alone binds no holder; runUntil lets the layout pass run before the holder is
        // read.
        cards.scrollToPosition(5)
        runUntil { cards.findViewHolderForAdapterPosition(5) != null }
        cards.findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        // The card's intent goes unchanged to the map activity, so the map sees whatever extras
        // the card put in it.
        val intent: Intent = shadowOf(details).nextStartedActivity

        val map = Robolectric.buildActivity(HurricaneMapActivity::class.java, intent).setup().get()
        // Walks the view tree and keeps only ImageViews that have a content description, which the
        // test counts as markers.
        fun markers(view: View): List<ImageView> = when (view) {
            is ImageView -> listOfNotNull(view.takeIf { it.contentDescription != null })
            is ViewGroup -> (0 until view.childCount).flatMap { markers(view.getChildAt(it)) }
            else -> emptyList()
        }
        runUntil { markers(map.findViewById(ViewIds.map_fragment)).isNotEmpty() }

        // the two forecast positions and the current one
        val titles = markers(map.findViewById(ViewIds.map_fragment)).map { it.contentDescription.toString() }
        assertEquals(3, titles.size)
        // The two track positions give no described marker, and the current-position marker comes
        // last in view order.
        assertEquals("Current conditions", titles.last())
        assertEquals("Hurricane Ada", map.findViewById<TextView>(ViewIds.storm_name).text.toString())
    }

    @Test
    fun theStormMapZoomFitsMapsOfAnyPixelSize() {
        // a tenth of the world in maps of 200 and 1000 pixels: 7.8 and 39 tiles' worth, zooms 2 and 5
        assertEquals(listOf(2, 5), listOf(200, 1000).map { HurricaneUtils.zoomLevel(it, 256, 0.1) })
    }

    @Test
    fun hourlyDayHeadersKeepTheirOwnYearAcrossNewYear() {
        val app = startApp()
        // Noon local time keeps each point inside its calendar day. dt holds epoch seconds as an
        // Int.
        fun point(year: Int, month: Int, day: Int) = DataPoint(
            dt = LocalDateTime.of(year, month, day, 12, 0).atZone(ZoneId.systemDefault()).toEpochSecond().toInt())
        val adapter = HourlyDetailsFragment.HourlyAdapter(app).apply {
            // The keys 365 and 1 alone carry no year. The expected weekdays (2030-12-31 a Tuesday,
            // 2031-01-01 a Wednesday) hold only if each header is built from its own point's date.
            entries = listOf(365 to listOf(point(2030, 12, 31)), 1 to listOf(point(2031, 1, 1)))
                .map { java.util.AbstractMap.SimpleEntry(it.first, it.second) }
        }
        // A fresh header holder is made for each group and bound with that group index and child
        // 0.
        val headers = (0..1).map { group ->
            val holder = adapter.createHeaderViewHolder(android.widget.FrameLayout(app), 0)
            adapter.bindHeaderViewHolder(holder, group, 0)
            holder.timeText.text.toString()
        }

        assertEquals(listOf("Tuesday, Dec 31", "Wednesday, Jan 01"), headers)
    }

    @Test
    fun anHourWithAnEmptyWeatherListShowsItsTemperature() {
        val app = startApp()
        val adapter = HourlyForecastAdapter(app)
        val holder = adapter.createViewHolder(android.view.LayoutInflater.from(app), android.widget.FrameLayout(app), 0)
        // An empty weatherList must not stop the temperature from binding: 52.4 shows as "52°".
        adapter.bindItem(holder, DataPoint(dt = 1_700_000_000, temp = 52.4, weatherList = emptyList()), 0)

        assertEquals("52°", (holder as HourlyForecastAdapter.HourItemHolder).temp.text.toString())
    }
}
