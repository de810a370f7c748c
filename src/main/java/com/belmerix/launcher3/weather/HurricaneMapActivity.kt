/*
 * Shows one storm, passed in through the launching intent, as a text summary card and on a Google
 * map. onCreate reads the serialized Hurricane extra, closes the screen with a toast when it is
 * absent, fills the summary views from its current position and only then asks the map fragment
 * for its map. onMapReady pads the map, turns off its controls and draws the error cone, past
 * track, forecast markers and current-position marker from the same currentHurricane field. The
 * two helpers turn a storm category code into a 100x100 marker icon and a multi-line marker
 * snippet.
 */
package com.belmerix.launcher3.weather

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import app.res.BaseActivity
import common.Logger
import app.res.OnMapLoadedListener
import app.res.R
import app.res.dpToPx
import app.res.showToast
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.belmerix.launcher3.ads.LifecycleAwareNativeAdView
import com.belmerix.weather.api.model.HurricaneResponse.Hurricane
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class HurricaneMapActivity : BaseActivity(), OnMapReadyCallback {
    /**
     * Set once in onCreate. Because getMapAsync is registered only after this is found non-null,
     * onMapReady always sees the loaded storm.
     */
    @JvmField
    var currentHurricane: Hurricane? = null
    /**
     * Formats forecast marker titles in the device locale, for example "Tue, Sep 3, 2:00 PM".
     */
    @JvmField
    val dateFormat = SimpleDateFormat("E, MMM d, h:mm a", Locale.getDefault())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_hurricane_map)

        // The safe cast yields null both when the extra is missing and when it holds another type,
        // so both cases take the error path below.
        currentHurricane = intent.getSerializableExtra("hurricane_item") as? Hurricane
        if (currentHurricane == null) {
            showToast(R.string.toast_an_error_occurred)
            finish()
            // Returning here skips the ad request and map setup, so nothing below has to handle a
            // missing storm.
            return
        }

        findViewById<LifecycleAwareNativeAdView>(R.id.ad_view)?.apply {
            adUnit = getString(R.string.native_banner_weather_details_map)
            makeRequest(lifecycle)
        }

        // Any failure while filling the summary is only logged, so the map is still requested
        // after this block.
        try {
            currentHurricane?.currentPosition?.let { currentPosition ->
                currentPosition.details?.let {
                    findViewById<TextView>(R.id.storm_name).text = it.stormName
                    // A missing direction or speed prints as empty text. Speed is truncated, so
                    // direction "NW" and speed 12.7 give "NW @ 12 MPH".
                    findViewById<TextView>(R.id.movement).text = "${
                        it.movement?.direction ?: ""
                    } @ ${
                        it.movement?.speedMPH?.toInt() ?: ""
                    } MPH"
                    findViewById<TextView>(R.id.max_wind).text = "${it.windSpeedMPH.toInt()} MPH"
                    // String.format uses the default locale, so 29.92 shows as "29.92 IN" or, with
                    // a comma separator, "29,92 IN".
                    findViewById<TextView>(R.id.pressure).text = String.format("%.2f IN", it.pressureIN)
                }
                findViewById<TextView>(R.id.timestamp).text = currentPosition.timestamp?.let {
                    // The timestamp is in seconds and is scaled to milliseconds, giving text such
                    // as "3 hours ago".
                    DateUtils.getRelativeTimeSpanString(it * 1000).toString()
                } ?: ""
            }
        } catch (e: Exception) {
            Logger.i("Error setting hurricane info, ${e.message}")
        }

        (supportFragmentManager.findFragmentById(R.id.map_fragment) as? SupportMapFragment)?.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        try {
            val widthPadding = 12.dpToPx()
            // height of the system navigation bar, or 0 when the device shows none
            val showNavigationBarId = resources.getIdentifier("config_showNavigationBar", "bool", "android")
            val navigationBarHeight = if (showNavigationBarId > 0 && resources.getBoolean(showNavigationBarId)) {
                val navigationBarHeightId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
                // When the dimension is not found, 48dp is used instead; at density 2.0 that is 96
                // px.
                if (navigationBarHeightId > 0) resources.getDimensionPixelSize(navigationBarHeightId)
                else (resources.displayMetrics.density * 48).toInt()
            } else 0
            // Bottom padding keeps the camera centre and map content above the summary card and
            // navigation bar. The card height is 0 if it has not been laid out yet.
            val heightPadding = 20.dpToPx() +
                    (findViewById<View>(R.id.hurricane_container)?.height ?: 0) +
                    navigationBarHeight
            googleMap.setPadding(widthPadding, 0, 0, heightPadding)
            googleMap.uiSettings.isCompassEnabled = false
            googleMap.uiSettings.isMapToolbarEnabled = false
            googleMap.uiSettings.isZoomControlsEnabled = false
            googleMap.uiSettings.isMyLocationButtonEnabled = false
            googleMap.setOnMapLoadedCallback(OnMapLoadedListener(this))
        } catch (e: Exception) {
            Logger.i("Error initializing map: ${e.message}")
            showToast(R.string.toast_an_error_occurred)
            finish()
        }

        try {
            // error cones
            currentHurricane?.errorCones?.coordinates?.get(0)?.let {
                // Only the first ring of the cone is drawn. Each point is stored longitude first,
                // so p[1] is the latitude and p[0] the longitude.
                PolygonOptions().apply {
                    fillColor(0x7FFF0000)
                    it.forEach { p ->
                        val point = LatLng(p[1], p[0])
                        add(point)
                    }
                }.also {
                    // A cone with no points is not added to the map.
                    if (it.points.isNotEmpty()) googleMap.addPolygon(it)
                }
            }
            // track
            PolylineOptions().apply {
                color(Color.WHITE)
                // Track points lacking latitude or longitude are skipped, so the line joins the
                // remaining points directly.
                currentHurricane?.track?.forEach {
                    if (it.loc?.lat != null && it.loc!!.long != null) {
                        add(LatLng(it.loc!!.lat!!, it.loc!!.long!!))
                    }
                }
            }.also { googleMap.addPolyline(it) }
            // forecast track
            currentHurricane?.forecast?.forEach {
                // A forecast point needs a location and a timestamp, because the marker title is
                // built from the time.
                if (it.loc?.lat != null && it.loc?.long != null && it.timestamp != null) {
                    MarkerOptions().apply {
                        position(LatLng(it.loc!!.lat!!, it.loc!!.long!!))
                        icon(getStormCategoryIcon(it.details?.stormCat))
                        // Centres the icon on the position instead of hanging it above the point.
                        anchor(0.5F, 0.5F)
                        title(dateFormat.format(Date(TimeUnit.SECONDS.toMillis(it.timestamp!!))))
                        snippet(buildStormInfo(
                                it.details?.stormCat,
                                it.details?.movement?.direction,
                                it.details?.movement?.speedMPH,
                                it.details?.windSpeedMPH))
                    }.also { googleMap.addMarker(it) }
                }
            }
            // current position
            val lat = currentHurricane?.currentPosition?.loc?.lat
            val lng = currentHurricane?.currentPosition?.loc?.long
            // The camera moves to zoom level 7 and the marker is added only when the current
            // location has both coordinates.
            if (lat != null && lng != null) {
                CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 7.0F).also {
                    googleMap.moveCamera(it)
                }
                MarkerOptions().apply {
                    position(LatLng(lat, lng))
                    icon(getStormCategoryIcon(currentHurricane?.currentPosition?.details?.stormCat))
                    anchor(0.5F, 0.5F)
                    // Inactive storms label their latest point as last conditions rather than
                    // current ones.
                    title(if (currentHurricane?.isActive == true) getString(R.string.current_conditions) else getString(R.string.last_conditions))
                    snippet(buildStormInfo(
                            currentHurricane?.currentPosition?.details?.stormCat,
                            currentHurricane?.currentPosition?.details?.movement?.direction,
                            currentHurricane?.currentPosition?.details?.movement?.speedMPH,
                            currentHurricane?.currentPosition?.details?.windSpeedMPH))
                }.also {
                    googleMap.addMarker(it)
                }
            }
        } catch (e: Exception) {
            // One catch covers every layer, so an exception stops all layers after the failing one
            // from being drawn.
            Logger.i("Error drawing hurricane data to map: ${e.message}")
        }
    }

    fun getStormCategoryIcon(stormType: String?): BitmapDescriptor {
        // TD and LO share an icon, as do STY and TY. Any other code, including TS and null, gets
        // the tropical storm icon.
        val resource =  when (stormType) {
            "TD", "LO" -> R.drawable.cat_td
            "STY", "TY" -> R.drawable.cat_ty
            "H1" -> R.drawable.cat_1
            "H2" -> R.drawable.cat_2
            "H3" -> R.drawable.cat_3
            "H4" -> R.drawable.cat_4
            "H5" -> R.drawable.cat_5
            else -> R.drawable.cat_ts
        }

        // Each of these drawables must be a BitmapDrawable; any other type fails the cast, and the
        // exception reaches the drawing catch in onMapReady.
        val iconBitmap = (ResourcesCompat.getDrawable(resources, resource, null) as BitmapDrawable).bitmap
        // Icons are scaled to a fixed 100x100 pixels without filtering, whatever the screen
        // density.
        val resizedIcon = Bitmap.createScaledBitmap(iconBitmap, 100, 100, false)
        return BitmapDescriptorFactory.fromBitmap(resizedIcon)
    }

    /**
     * Builds lines such as "Type: <name>\nMovement: NW @ 12.0 MPH\nMax. Wind: 85.0 MPH", adding
     * each optional line only when its values are present.
     */
    fun buildStormInfo(stormType: String?,
                       movementDirection: String?,
                       movementSpeed: Double?,
                       maxWindSpeed: Double?): String {
        // Only the storm name comes from resources; the "Type: " label is fixed text. Unknown
        // codes fall back to the tropical storm name.
        var currentConditions = "Type: ${getString(
            when (stormType) {
                "LO" -> R.string.low_pressure_system
                "TD" -> R.string.tropical_depression
                "TS" -> R.string.tropical_storm
                "STY" -> R.string.super_typhoon
                "TY" -> R.string.typhoon
                "H1" -> R.string.cat_1_hurricane
                "H2" -> R.string.cat_2_hurricane
                "H3" -> R.string.cat_3_hurricane
                "H4" -> R.string.cat_4_hurricane
                "H5" -> R.string.cat_5_hurricane
                else -> R.string.tropical_storm
            })}"

        if (movementDirection != null && movementSpeed != null) {
            // Both direction and speed are required. The speed prints as a raw Double, so 12 shows
            // as "12.0", unlike the truncated value on the summary card.
            currentConditions += "\nMovement: $movementDirection @ $movementSpeed MPH"
        }
        if (maxWindSpeed != null) {
            // Also printed untruncated, so 85.5 shows as "85.5 MPH".
            currentConditions += "\nMax. Wind: $maxWindSpeed MPH"
        }

        return currentConditions
    }
}
