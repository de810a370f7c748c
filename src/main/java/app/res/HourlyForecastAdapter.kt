/*
 * Shows hourly forecast points as rows with a weather icon, an hour label and a temperature. The
 * base class calls createViewHolder to inflate a single row layout, then bindItem for each
 * position. The item must be a DataPoint and the holder must be a HourItemHolder, or the casts
 * throw.
 */
package app.res

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belmerix.weather.api.model.DataPoint
import com.belmerix.weather.api.model.param.Weather
import java.text.SimpleDateFormat
import java.util.Locale

class HourlyForecastAdapter(context: Context) : BaseListAdapter<Any, RecyclerView.ViewHolder>(context, getRequestManager(context), null) {

    override fun createViewHolder(
        layoutInflater: LayoutInflater,
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val itemView = layoutInflater.inflate(
            R.layout.activity_weather_details_hourly_forecast_item_hour_item,
            parent,
            false
        )

        return HourItemHolder(itemView)
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, item: Any, position: Int) {
        holder as HourItemHolder

        item as DataPoint

        // A null or empty weather list leaves weather null, so the icon lookup gets condition 0 and
        // a null icon code.
        val weather: Weather? = item.weatherList?.firstOrNull()

        val drawable = WeatherIcons.getIconResource(weather?.conditionId ?: 0, weather?.iconCode)

        holder.icon.setImageResource(drawable)

        // With "h a", 15:00 formats as "3 PM" in the default locale; a new formatter is made on
        // every bind.
        val sdf = SimpleDateFormat("h a", Locale.getDefault())

        // A null dateTime throws here.
        holder.title.text = sdf.format(item.dateTime!!)
        // toInt truncates, so 21.7 shows as "21°".
        holder.temp.text = "${item.temp?.toInt()}°"
    }

    /**
     * The three views are looked up once per holder and reused on every rebind.
     */
    class HourItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(ViewIds.icon)
        val title: TextView = itemView.findViewById(ViewIds.title)
        val temp: TextView = itemView.findViewById(ViewIds.temp)
    }
}
