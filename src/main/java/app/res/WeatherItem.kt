package app.res

import com.belmerix.weather.api.model.CurrentWeather

/** The weather card of a news list: the current conditions and the locality they are for. */
class WeatherItem(@JvmField val weather: CurrentWeather?, @JvmField val locality: String?) : FeedItem(3)
