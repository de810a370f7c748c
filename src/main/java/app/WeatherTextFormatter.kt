package app

import java.util.Locale

/** Formats the weather condition texts of the forecast for display. */
object WeatherTextFormatter {
    /** "clear sky" becomes "Clear sky". */
    @JvmStatic
    fun formatWeather(text: String): String =
        text.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
}
