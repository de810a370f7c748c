/*
 * Builds a Google Static Maps URL for a hurricane, centred on and marked at its current position,
 * with its track drawn as a path. createStaticMapUrl turns the storm's four-value bounding box
 * into fractions of the world's Mercator height and longitude. zoomLevel then turns each fraction
 * into a zoom against MAP_DIMEN, so the box fits the requested image size.
 */
package com.belmerix.news.lib.activity.weather.util

import android.content.Context
import android.graphics.Point
import android.net.Uri
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.belmerix.news.lib.R
import com.belmerix.weather.api.model.HurricaneResponse
import kotlin.math.PI
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

object HurricaneUtils {
    /**
     * Passed to zoomLevel as the tile size, with its y used for height and its x for width.
     */
    @JvmField
    val MAP_DIMEN = Point(256, 256)

    fun createStaticMapUrl(context: Context, hurricane: HurricaneResponse.Hurricane, mapDimen: Point): String {
        val mercYRange = PI

        val url = Uri.Builder()
            .scheme("https")
            .authority("maps.googleapis.com")
            .appendEncodedPath("maps/api/staticmap")
            .appendQueryParameter(
                "center",
                "${hurricane.currentPosition?.loc?.lat},${hurricane.currentPosition?.loc?.long}"
            )

        // zoom level
        val zoomLevel = if (hurricane.profile?.boundingBox?.size == 4) {
            // The box is read as south-west latitude, longitude, then north-east latitude,
            // longitude; LatLngBounds rejects a south-west latitude above the north-east one.
            val bbSw = LatLng(hurricane.profile!!.boundingBox[0], hurricane.profile!!.boundingBox[1])
            val bbNe = LatLng(hurricane.profile!!.boundingBox[2], hurricane.profile!!.boundingBox[3])
            val boundingBox = LatLngBounds(bbSw, bbNe)

            val ne = boundingBox.northeast
            val sw = boundingBox.southwest

            // Dividing by PI gives the box's share of the full map height, because mercatorY's
            // clamped output spans PI.
            val mercYFraction = (mercatorY(ne.latitude) - mercatorY(sw.latitude)) / mercYRange
            val boundsLng = ne.longitude - sw.longitude
            // A negative span means the box crosses the antimeridian: west 170 and east -170 give
            // -340 + 360 = 20 degrees, a fraction of 20/360.
            val lngFraction = (if (boundsLng < 0) boundsLng + 360 else boundsLng) / 360

            // Each zoom is floor(log2(mapSize / 256 / fraction)), so 512 px and a quarter of the
            // world give log2(8) = 3; the smaller zoom wins so the box fits on both axes.
            minOf(
                zoomLevel(mapDimen.y, MAP_DIMEN.y, mercYFraction),
                zoomLevel(mapDimen.x, MAP_DIMEN.x, lngFraction)
            )
        } else {
            6
        }

        url.appendQueryParameter("zoom", zoomLevel.toString())
            .appendQueryParameter("size", "${mapDimen.x}x${mapDimen.y}")
            .appendQueryParameter("maptype", "hybrid")
            .appendQueryParameter(
                "markers",
                "anchor:center|icon:https://icons.example/icons/hurricane-icon.png|${hurricane.currentPosition?.loc?.lat},${hurricane.currentPosition?.loc?.long}"
            )
            .appendQueryParameter(
                "path",
                "color:0xFFFFFF80|weight:4|${hurricane.track?.joinToString("|") { "${it.loc?.lat}," + "${it.loc?.long}" }}"
            )
            .appendQueryParameter("key", context.getString(R.string.google_api_key))

        return url.build().toString()
    }

    // Mercator y of a latitude in degrees, clamped to [-PI / 2, PI / 2]
    fun mercatorY(lat: Double): Double {
        val y = ln((1 + sin(lat * PI / 180)) / (1 - sin(lat * PI / 180))) / 2
        return max(min(y, PI), -PI) / 2
    }

    // Zoom at which the given fraction of the world fits into mapSize pixels
    fun zoomLevel(mapSize: Int, tileSize: Int, fraction: Double): Int =
        floor(ln(mapSize.toDouble() / tileSize / fraction) / ln(2.0)).roundToInt()
}
