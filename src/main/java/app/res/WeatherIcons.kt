package app.res

/**
 * Icons for OpenWeatherMap condition codes (2xx thunderstorm, 3xx drizzle, 5xx rain, 6xx snow,
 * 7xx atmosphere, 800 clear, 80x clouds). An icon code ending in "n" marks night.
 */
object WeatherIcons {

    fun getIconResource(conditionId: Int, iconCode: String?): Int {
        val night = iconCode?.endsWith("n") == true
        return when (conditionId) {
            in 200..299 -> DrawableRes.ic_we_storm
            in 300..599 -> DrawableRes.ic_we_rainy
            in 600..699 -> DrawableRes.ic_we_snowy
            781 -> DrawableRes.ic_we_tornado
            in 700..799 -> DrawableRes.ic_we_foog
            800 -> if (night) DrawableRes.ic_we_night else DrawableRes.ic_we_sun
            in 801..899 -> DrawableRes.ic_we_cloudy
            else -> DrawableRes.ic_we_cloud
        }
    }
}
