package app.res

import com.belmerix.launcher3.location.LocationResult
import com.belmerix.weather.api.model.CurrentUVIndex
import com.belmerix.weather.api.model.HurricaneResponse
import com.belmerix.weather.api.model.OneCallForecast
import org.shredzone.commons.suncalc.MoonIllumination
import org.shredzone.commons.suncalc.SunTimes

/** What the weather screens show for one place: forecast, UV index, storms, sun and moon. */
data class WeatherState(
    val locationResult: LocationResult,
    val forecast: OneCallForecast?,
    val uvIndex: CurrentUVIndex?,
    val hurricane: HurricaneResponse?,
    val sunTimes: SunTimes,
    val moonIllumination: MoonIllumination
)
