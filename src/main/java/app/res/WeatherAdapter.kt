/*
 * Callers fill items with the nested card types, and onBindViewHolder picks the binding by the
 * item's class. The hourly card nests a horizontal HourlyForecastAdapter. The daily, sun, UV and
 * hurricane cards write their lines into the one text view, and the current card also shows the
 * icon and temperature.
 */
package app.res

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belmerix.launcher3.weather.HurricaneMapActivity
import com.belmerix.weather.api.model.DailyData
import com.belmerix.weather.api.model.DataPoint
import com.belmerix.weather.api.model.HurricaneResponse
import org.shredzone.commons.suncalc.MoonIllumination
import org.shredzone.commons.suncalc.MoonPhase
import org.shredzone.commons.suncalc.SunTimes
import java.text.SimpleDateFormat
import java.time.format.DateTimeFormatter
import java.util.Locale
import kotlin.math.roundToInt

/**
 * The weather screen's cards: current conditions, the next hours, the next days, sun and moon,
 * UV index and a hurricane. The hourly and daily cards open their details through [listener].
 */
class WeatherAdapter(
    private val activity: Activity,
    private val listener: OnWeatherActionListener?
) : RecyclerView.Adapter<WeatherAdapter.CardHolder>() {

    /**
     * A plain property: assigning it does not notify the adapter, so the caller must notify it
     * after replacing the list.
     */
    var items: List<FeedItem> = emptyList()

    /**
     * The numbers given to FeedItem become getItemViewType's values. They only keep recycled cards
     * of one kind together, since onCreateViewHolder inflates the same layout for every type.
     */
    class CurrentItem(val current: DataPoint?, val daily: List<DailyData?>?) : FeedItem(0)
    class HourlyItem(val hourly: List<DataPoint?>?, val listener: OnWeatherActionListener?) : FeedItem(1)
    class DailyItem(val daily: List<DailyData?>?, val listener: OnWeatherActionListener?) : FeedItem(2)
    class SunItem(val sunTimes: SunTimes, val moonIllumination: MoonIllumination) : FeedItem(3)
    class UvItem(val value: Double) : FeedItem(4)
    class HurricaneItem(val hurricane: HurricaneResponse.Hurricane) : FeedItem(5)

    /**
     * Every card has all five views. Each kind uses a different subset, which onBindViewHolder
     * shows or hides.
     */
    class CardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(ViewIds.title)
        val icon: ImageView = itemView.findViewById(ViewIds.icon)
        val temp: TextView = itemView.findViewById(ViewIds.temp)
        val text: TextView = itemView.findViewById(ViewIds.text)
        val list: RecyclerView = itemView.findViewById(ViewIds.recycler_view)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = items[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder =
        CardHolder(LayoutInflater.from(activity).inflate(R.layout.activity_weather_details_card, parent, false))

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        // Reset before the branch so that a card recycled from another kind keeps none of its
        // icon, temperature, inner list or click. Each branch sets the text view's visibility
        // itself.
        holder.icon.visibility = View.GONE
        holder.temp.visibility = View.GONE
        holder.list.visibility = View.GONE
        holder.itemView.setOnClickListener(null)
        when (val item = items[position]) {
            is CurrentItem -> bindCurrent(holder, item)
            is HourlyItem -> {
                holder.title.setText(AppResourceIds.hourly_forecast)
                holder.text.visibility = View.GONE
                holder.list.visibility = View.VISIBLE
                holder.list.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
                // A new layout manager and adapter are made on every bind. Null hours are dropped,
                // and a null hourly list passes null through as items.
                holder.list.adapter = HourlyForecastAdapter(activity).apply { items = item.hourly?.filterNotNull() }
                // The click goes to the listener stored in the item, not to the adapter's own
                // listener field.
                holder.itemView.setOnClickListener { item.listener?.showHourlyDetails() }
            }
            is DailyItem -> {
                holder.title.setText(AppResourceIds.daily_forecast)
                holder.text.visibility = View.VISIBLE
                val format = SimpleDateFormat("EEE", Locale.getDefault())
                // Each non-null day becomes one line, such as "Mon  21° / 12°". A missing date
                // leaves the weekday blank, and a missing temperature shows "-°".
                holder.text.text = item.daily.orEmpty().filterNotNull().joinToString("\n") { day ->
                    "${day.dateTime?.let { format.format(it) } ?: ""}  ${degrees(day.tempData?.tempMax)} / ${degrees(day.tempData?.tempMin)}"
                }
                holder.itemView.setOnClickListener { item.listener?.showDailyDetails() }
            }
            is SunItem -> {
                holder.title.setText(AppResourceIds.sun_and_moon)
                holder.text.visibility = View.VISIBLE
                val time = DateTimeFormatter.ofPattern("h:mm a", Locale.getDefault())
                // Three lines, such as "Sunrise: 6:42 AM", then the sunset, then the moon phase's
                // name. A null rise or set time shows "-".
                holder.text.text = listOf(
                    "${activity.getString(AppResourceIds.sunrise)}: ${item.sunTimes.rise?.format(time) ?: "-"}",
                    "${activity.getString(AppResourceIds.sunset)}: ${item.sunTimes.set?.format(time) ?: "-"}",
                    activity.getString(moonPhaseName(item.moonIllumination.closestPhase))
                ).joinToString("\n")
            }
            is UvItem -> {
                holder.title.setText(AppResourceIds.uv_index)
                holder.text.visibility = View.VISIBLE
                // One decimal with the locale's decimal mark, e.g. 6.24 gives "6.2".
                holder.text.text = String.format(Locale.getDefault(), "%.1f", item.value)
            }
            is HurricaneItem -> {
                holder.title.setText(AppResourceIds.hurricane_tracker)
                holder.text.visibility = View.VISIBLE
                holder.text.text = "${item.hurricane.name} (${item.hurricane.category})"
                holder.itemView.setOnClickListener {
                    activity.startActivity(Intent(activity, HurricaneMapActivity::class.java).putExtra("hurricane_item", item.hurricane))
                }
            }
        }
    }

    private fun bindCurrent(holder: CardHolder, item: CurrentItem) {
        val current = item.current
        // Only the first weather entry is used. With no current data the title is blank, and
        // condition 0 maps to WeatherIcons' plain cloud icon.
        val weather = current?.weatherList?.firstOrNull()
        holder.title.text = weather?.mainInfo ?: ""
        holder.icon.visibility = View.VISIBLE
        holder.icon.setImageResource(WeatherIcons.getIconResource(weather?.conditionId ?: 0, weather?.iconCode))
        holder.temp.visibility = View.VISIBLE
        holder.temp.text = degrees(current?.temp)
        holder.text.visibility = View.VISIBLE
        // Humidity is rounded, e.g. 64.6 gives "65%", and null gives "-%".
        holder.text.text = listOf(
            "${activity.getString(AppResourceIds.currently_feels_like_label)} ${degrees(current?.feelsLike)}",
            "${activity.getString(AppResourceIds.currently_humidity_label)} ${current?.humidity?.roundToInt() ?: "-"}%"
        ).joinToString("\n")
    }

    /**
     * roundToInt rounds halves up, so 21.5 gives "22°" and -0.4 gives "0°". Null gives "-°".
     */
    private fun degrees(value: Double?): String = "${value?.roundToInt() ?: "-"}°"

    /**
     * Maps each of the eight MoonPhase.Phase values to its string. As a when expression it must
     * cover them all, so it has no else.
     */
    private fun moonPhaseName(phase: MoonPhase.Phase): Int = when (phase) {
        MoonPhase.Phase.NEW_MOON -> AppResourceIds.moon_phase_new_moon
        MoonPhase.Phase.WAXING_CRESCENT -> AppResourceIds.moon_phase_waxing_crescent
        MoonPhase.Phase.FIRST_QUARTER -> AppResourceIds.moon_phase_first_quarter
        MoonPhase.Phase.WAXING_GIBBOUS -> AppResourceIds.moon_phase_waxing_gibbous
        MoonPhase.Phase.FULL_MOON -> AppResourceIds.moon_phase_full_moon
        MoonPhase.Phase.WANING_GIBBOUS -> AppResourceIds.moon_phase_waning_gibbous
        MoonPhase.Phase.LAST_QUARTER -> AppResourceIds.moon_phase_last_quarter
        MoonPhase.Phase.WANING_CRESCENT -> AppResourceIds.moon_phase_waning_crescent
    }
}
