package app.res

import com.belmerix.weather.api.model.CurrentWeather

/** The weather card of a news list: the current conditions and the place they are for. */
class WeatherItem(@JvmField var weather: CurrentWeather?, @JvmField var cityName: String?) : FeedItem(3)
