package app.res

/** The weather screen's host: opens the daily or hourly details. */
interface OnWeatherActionListener {
    fun showDailyDetails()
    fun showHourlyDetails()
}
