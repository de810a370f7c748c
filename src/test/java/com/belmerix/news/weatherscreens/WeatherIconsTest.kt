/*
 * Checks WeatherIcons.getIconResource, which picks a drawable from a condition id and an optional
 * icon code. Ids from several groups each get their own drawable, and 781 and 741 differ within
 * one group. An "n" code turns 800 into the night icon, and a null code or id 0 still gets an
 * icon.
 */
package com.belmerix.news.weatherscreens

import app.res.DrawableRes
import app.res.WeatherIcons
import org.junit.Assert.assertEquals
import org.junit.Test

class WeatherIconsTest {

    @Test
    fun mapsConditionGroupsAndNight() {
        assertEquals(DrawableRes.ic_we_storm, WeatherIcons.getIconResource(211, "11d"))
        assertEquals(DrawableRes.ic_we_rainy, WeatherIcons.getIconResource(501, "10d"))
        assertEquals(DrawableRes.ic_we_snowy, WeatherIcons.getIconResource(601, "13n"))
        assertEquals(DrawableRes.ic_we_tornado, WeatherIcons.getIconResource(781, "50d"))
        assertEquals(DrawableRes.ic_we_foog, WeatherIcons.getIconResource(741, "50d"))
        assertEquals(DrawableRes.ic_we_sun, WeatherIcons.getIconResource(800, "01d"))
        assertEquals(DrawableRes.ic_we_night, WeatherIcons.getIconResource(800, "01n"))
        assertEquals(DrawableRes.ic_we_cloudy, WeatherIcons.getIconResource(803, null))
        assertEquals(DrawableRes.ic_we_cloud, WeatherIcons.getIconResource(0, null))
    }
}
