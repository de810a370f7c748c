/*
 * Lists the daily forecast, leaving out today, above a native ad strip, and is drawn over another
 * fragment. The fragment builds its layout in code, creates one DailyAdapter in onCreate and, once
 * the view exists, observes the activity-scoped WeatherDetailsViewModel. Each new weatherState
 * result goes through onForecastChanged, which filters the daily list and replaces the adapter's
 * items. bindItem then turns each DailyData into date, condition, icon, temperature and humidity
 * views.
 */
package com.belmerix.news.lib.activity.weather

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belmerix.launcher3.ads.LifecycleAwareNativeAdView
import com.belmerix.weather.api.model.DailyData
import io.github.inflationx.calligraphy3.CalligraphyTypefaceSpan
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.roundToInt
import app.res.AppResourceIds
import app.res.BaseListAdapter
import app.res.SpacingDecoration
import app.res.ViewIds
import app.res.WeatherIcons
import app.res.WeatherState
import app.WeatherTextFormatter
import app.res.dpToPx
import app.res.getThemeColor
import com.belmerix.news.lib.R

class DailyDetailsFragment : Fragment() {

    /**
     * activityViewModels shares one view model with the host activity and its other fragments, so
     * this fragment sees the same weather state they do.
     */
    private val viewModel: WeatherDetailsViewModel by activityViewModels()

    /**
     * Created in onCreate rather than onCreateView, so a single adapter instance, with its items,
     * is reused each time the fragment's view is recreated.
     */
    private var adapter: DailyAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = DailyAdapter(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireActivity()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // Opaque, as it is added over the base fragment.
            setBackgroundColor(context.getThemeColor(android.R.attr.colorBackground))

            addView(RecyclerView(requireActivity(), null).apply {
                // A height of 0 with weight 1 lets the list fill whatever space the ad strip below
                // it leaves.
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f
                )

                val spacing = 8.dpToPx()
                setPadding(spacing, spacing, spacing, spacing)
                // 8dp of padding on every side; with clipToPadding off, rows scroll through the
                // padding instead of being cut off at its edge.
                clipToPadding = false

                val itemSpacing = 8.dpToPx()
                addItemDecoration(SpacingDecoration(itemSpacing))
                layoutManager = LinearLayoutManager(requireActivity())
                adapter = this@DailyDetailsFragment.adapter
            })

            addView(
                FrameLayout(requireActivity()).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0f
                    )
                    setBackgroundColor(Color.BLACK)
                    addView(

                        LifecycleAwareNativeAdView(requireActivity()).apply {
                            layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                            ).apply {
                                setMargins(0, 2.dpToPx(), 0, 2.dpToPx())
                            }
                            // Every ad property is set before makeRequest is called, and
                            // makeRequest receives the fragment's own lifecycle, not the view
                            // lifecycle.
                            impressionToken = getString(AppResourceIds.ad_native_impression_adjust_id)
                            clickToken = getString(AppResourceIds.ad_native_clicked_adjust_id)
                            adUnit = getString(AppResourceIds.native_banner_weather_details)
                            screen = "daily_details"
                            banner = true

                            makeRequest(this@DailyDetailsFragment.lifecycle)
                        }
                    )
                }
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observing with viewLifecycleOwner stops updates when the view is destroyed and
        // subscribes again for each new view.
        viewModel.weatherState.observe(viewLifecycleOwner) { onForecastChanged(this, it) }
    }

    class DailyAdapter(context: Context) : BaseListAdapter<Any?, RecyclerView.ViewHolder>(context, null, null) {

        /**
         * Produces two lines, such as "Mon" over "03/14"; the day abbreviation comes first, which
         * the bold span in bindItem relies on.
         */
        private val dateFormat = SimpleDateFormat("EEE\nMM/dd", Locale.getDefault())

        override fun bindItem(holder: RecyclerView.ViewHolder, item: Any?, position: Int) {
            holder as DailyViewHolder
            item as DailyData
            holder.dateText.text = item.dateTime?.let { dateTime ->
                val date = dateFormat.format(dateTime).uppercase(Locale.getDefault())
                SpannableString(date).apply {
                    // Bolds characters 0 to 3 of the uppercased text, e.g. "MON" in "MON\n03/14";
                    // this assumes the locale's short day name has three characters.
                    setSpan(
                        CalligraphyTypefaceSpan(Typeface.DEFAULT_BOLD), 0, 3,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
            }
            // Only the first weather entry of the day is shown; missing weather leaves the text
            // null and passes condition id 0 to the icon lookup.
            val weather = item.weatherList?.get(0)
            holder.conditionText.text = weather?.mainInfo?.let { WeatherTextFormatter.formatWeather(it) }
            holder.conditionIcon.setImageResource(
                WeatherIcons.getIconResource(
                    weather?.conditionId ?: 0,
                    weather?.iconCode
                )
            )
            // Values are rounded to whole numbers and a missing value shows a dash: a tempMax of
            // 21.6 gives "22°" and a null tempMin gives "/ -°".
            holder.tempHighText.text = "${item.tempData?.tempMax?.roundToInt() ?: "-"}°"
            holder.tempLowText.text = "/ ${item.tempData?.tempMin?.roundToInt() ?: "-"}°"
            // A humidity of 64.4 gives "64%"; null gives "-%".
            holder.humidityText.text = "${item.humidity?.roundToInt() ?: "-"}%"
        }

        override fun createViewHolder(
            layoutInflater: LayoutInflater, viewGroup: ViewGroup, viewType: Int
        ): RecyclerView.ViewHolder {
            val view = layoutInflater.inflate(
                R.layout.fragment_daily_details_item, viewGroup, false
            )
            return DailyViewHolder(view)
        }

        /**
         * The row layout must contain views with all six ids; lookups run once per holder, so
         * bindItem only sets values.
         */
        class DailyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val dateText: TextView = itemView.findViewById(ViewIds.date)
            val conditionText: TextView = itemView.findViewById(ViewIds.condition)
            val conditionIcon: ImageView = itemView.findViewById(ViewIds.condition_icon)
            val tempHighText: TextView = itemView.findViewById(ViewIds.temp_high)
            val tempLowText: TextView = itemView.findViewById(ViewIds.temp_low)
            val humidityText: TextView = itemView.findViewById(ViewIds.humidity)
        }
    }

    companion object {
        @Suppress("SimpleRedundantLet")
        private fun onForecastChanged(fragment: DailyDetailsFragment, result: Result<WeatherState>) {
            // A failed result gives null from getOrNull, so the list keeps its previous contents.
            result.getOrNull()?.let { weatherState ->
                val daily = weatherState.forecast?.dailyList?.asSequence()
                    ?.filter {
                        val dateTime = it?.dateTime
                        // Drops null entries, entries without a dateTime, and any entry that
                        // DateUtils places on today by the device clock and time zone.
                        dateTime != null && !DateUtils.isToday(dateTime.time)
                    }
                    ?.toList()
                fragment.adapter?.let { adapter ->
                    adapter.items = daily
                    // The whole list is swapped at once, so every row is redrawn instead of
                    // tracking individual changes.
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
}
