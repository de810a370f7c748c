/*
 * Shows the hourly forecast as a list with one section per calendar day, a sticky date header over
 * each day's hours, and a native ad banner fixed under the list. The fragment reads the same
 * WeatherDetailsViewModel as its host activity. Each weather state it observes is split by day
 * into the HourlyAdapter's entries, and the adapter then rebuilds its sections and redraws. The
 * adapter is made once in onCreate and handed to the RecyclerView built in onCreateView, so it
 * outlives any rebuild of the view.
 */
package com.belmerix.news.lib.activity.weather

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.belmerix.launcher3.ads.LifecycleAwareNativeAdView
import com.belmerix.weather.api.model.DataPoint
import app.res.AppResourceIds
import app.res.DrawableRes
import app.res.SectionedAdapter
import app.res.ViewIds
import app.res.WeatherIcons
import app.res.WeatherState
import app.res.dpToPx
import app.res.getThemeColor
import com.belmerix.news.lib.R
import org.zakariya.stickyheaders.StickyHeaderLayoutManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class HourlyDetailsFragment : Fragment() {

    /**
     * Scoped to the activity, so this fragment sees the state the activity loads rather than
     * fetching its own.
     */
    private val viewModel: WeatherDetailsViewModel by activityViewModels()

    private var adapter: HourlyAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created here rather than in onCreateView, so a rebuilt view reuses the same adapter and
        // its data.
        adapter = HourlyAdapter(requireActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return LinearLayout(requireActivity()).apply {
            orientation = LinearLayout.VERTICAL
            // Opaque, as it is added over the base fragment.
            setBackgroundColor(context.getThemeColor(android.R.attr.colorBackground))
            addView(
                RecyclerView(requireActivity()).apply {
                    // Height 0 with weight 1 lets the list take whatever height is left after the
                    // wrap-content ad row below it.
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        0,
                        1f
                    )
                    setLayoutManager(StickyHeaderLayoutManager())
                    setAdapter(this@HourlyDetailsFragment.adapter)
                }
            )

            addView(
                FrameLayout(requireActivity()).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        0f
                    )

                    setBackgroundColor(Color.BLACK)

                    addView(
                        LifecycleAwareNativeAdView(requireActivity()).also {
                            it.layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            ).apply {
                                setMargins(0, 2.dpToPx(), 0, 2.dpToPx())
                            }
                            it.impressionToken = getString(AppResourceIds.ad_native_impression_adjust_id)
                            it.clickToken = getString(AppResourceIds.ad_native_clicked_adjust_id)
                            it.adUnit = getString(AppResourceIds.native_banner_weather_details)
                            it.screen = "hourly_details"
                            it.banner = true
                            // Passes the fragment's lifecycle, not the lifecycle of
                            // viewLifecycleOwner.
                            it.makeRequest(lifecycle)
                        }
                    )
                }
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observed with the view's lifecycle, so updates stop when the view is destroyed and the
        // latest state is delivered again to a new view.
        viewModel.weatherState.observe(viewLifecycleOwner) {
            onForecastResult(it)
        }
    }

    private fun onForecastResult(result: Result<WeatherState>) {
        // A failed result, a missing forecast or a missing hourly list leaves the adapter's
        // current contents unchanged.
        result.getOrNull()?.forecast?.hourlyList?.let { hourly ->
            val calendar = Calendar.getInstance()
            val allHourly: MutableMap<Int, MutableList<DataPoint>> = mutableMapOf<Int, MutableList<DataPoint>>()

            // Group the hourly points by their day of year, keeping insertion order
            for (item in hourly.filterNotNull()) {
                // A point with no dateTime throws here. The day key uses the device's default time
                // zone and ignores the year.
                calendar.timeInMillis = item.dateTime!!.time
                val day = calendar.get(Calendar.DAY_OF_YEAR)

                // For example, points at 22:00 and 23:00 on day 100 and one at 00:00 on day 101
                // give two entries, holding 2 and 1 points. A list is created only as a point is
                // added to it, so no day list is ever empty.
                allHourly.getOrPut(day) { mutableListOf() }.add(item)
            }

            val items = allHourly.entries.toList()

            // The whole list is replaced and redrawn at once, and the collapse and selection state
            // kept by SectionedAdapter is then cleared, so each new forecast starts with no
            // collapsed or selected sections.
            adapter?.let {
                it.entries = items
                it.rebuildSections()
                it.notifyDataSetChanged()
                it.collapsedSections.clear()
                it.selectionStates.clear()
            }
        }
    }

    /**
     * Maps each day entry to a section. The group position indexes entries, the header shows that
     * day's date, and child positions index that day's points in the order they were received.
     */
    class HourlyAdapter(private val context: Context): SectionedAdapter() {

        private val inflater = LayoutInflater.from(context)
        /**
         * Both formats use the device locale as it was when the adapter was built.
         */
        private val dateFormat = SimpleDateFormat("EEEE, MMM dd", Locale.getDefault())
        private val hourFormat = SimpleDateFormat("h a", Locale.getDefault())
        var entries: List<Map.Entry<Int, List<DataPoint>>>? = null

        override fun isHeaderSticky(groupPosition: Int): Boolean = true

        /**
         * The !! holds because this is reached only for positions below getGroupCount, which is 0
         * while entries is null.
         */
        override fun getGroupItemCount(groupPosition: Int): Int = entries!![groupPosition].value.size

        override fun getGroupCount(): Int = entries?.size ?: 0

        /**
         * Wraps the platform one-line list item in a frame so a 1dp divider can sit across its
         * bottom edge. The frame takes the action-bar colour, and the text gets a tinted calendar
         * icon at its start with a 12dp gap.
         */
        override fun createHeaderViewHolder(parent: ViewGroup, viewType: Int) = HourlyHeaderViewHolder(
            FrameLayout(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

                addView(
                    inflater.inflate(android.R.layout.simple_list_item_1, parent, false)
                )

                addView(
                    View(context).apply {
                        layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            1.dpToPx(),
                            Gravity.BOTTOM
                        )
                        setBackgroundColor(
                            context.getThemeColor(
                                R.attr.sectionHeaderBackgroundColor
                            )
                        )
                    }
                )
            }
        ).also { holder ->
            holder.itemView.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.newsActionBarBackground
                )
            )
            holder.timeText.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(
                    holder.itemView.context, DrawableRes.ic_calendar_today_white_24dp)?.apply {
                    setTint(ContextCompat.getColor(holder.itemView.context, R.color.logoIconTint))
                },
                null,
                null,
                null
            )
            holder.timeText.compoundDrawablePadding = 12.dpToPx()
        }

        override fun createChildViewHolder(
            parent: ViewGroup,
            viewType: Int
        ) = HourlyItemViewHolder(
            inflater.inflate(R.layout.fragment_hourly_details_item, parent, false)
        )

        override fun bindHeaderViewHolder(
            viewHolder: SectionedAdapter.SectionViewHolder,
            groupPosition: Int,
            viewType: Int
        ) {
            // Index 0 always exists, because each day list was created only when its first point
            // was added.
            val holder = viewHolder as HourlyHeaderViewHolder
            // The day of the section's first point, with its own year. The label looks like
            // "Monday, Jan 05".
            holder.timeText.text = dateFormat.format(entries!![groupPosition].value[0].dateTime!!)
        }

        override fun bindChildViewHolder(
            viewHolder: SectionedAdapter.ItemViewHolder,
            groupPosition: Int,
            childPosition: Int,
            viewType: Int
        ) {
            val holder = viewHolder as HourlyItemViewHolder
            val dataPoint = entries!![groupPosition].value[childPosition]
            // Only the point's first weather entry is shown. With none, condition id 0 and a null
            // icon code go to WeatherIcons, and the condition text is cleared.
            val weatherItem = dataPoint.weatherList?.get(0)
            val conditionId = weatherItem?.conditionId ?: 0
            holder.iconView.setImageResource(WeatherIcons.getIconResource(conditionId, weatherItem?.iconCode))
            // For a fractional temperature, toInt drops the fraction, so 12.7 shows as "12°" and
            // -0.6 as "0°". A missing temperature shows "-°".
            holder.tempText.text = "${dataPoint.temp?.toInt() ?: "-"}°"
            holder.conditionText.text = weatherItem?.mainInfo
            // The "h a" pattern gives the hour and the AM/PM marker, such as "3 PM".
            holder.timeText.text = hourFormat.format(dataPoint.dateTime?.time)
        }

        class HourlyHeaderViewHolder(itemView: View) : SectionedAdapter.SectionViewHolder(itemView) {
            /**
             * Found inside the header frame, since android.R.id.text1 belongs to the inflated
             * simple_list_item_1.
             */
            val timeText: TextView = itemView.findViewById(android.R.id.text1)
        }

        class HourlyItemViewHolder(itemView: View) : SectionedAdapter.ItemViewHolder(itemView) {
            /**
             * These ids must exist in fragment_hourly_details_item, which every child view is
             * inflated from.
             */
            val iconView: ImageView = itemView.findViewById(ViewIds.icon)
            val tempText: TextView = itemView.findViewById(ViewIds.temp)
            val conditionText: TextView = itemView.findViewById(ViewIds.condition)
            val timeText: TextView = itemView.findViewById(ViewIds.time)
        }
    }
}
