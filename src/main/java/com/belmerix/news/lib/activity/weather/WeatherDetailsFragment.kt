/*
 * Shows a location's weather details in a list that has native ads mixed in. onCreate builds a
 * weather adapter, wraps it in an ad-inserting adapter with four ad renderers, and starts the ad
 * SDK; ads load only if the fragment is still attached when the SDK callback fires. onViewCreated
 * attaches the wrapping adapter to the RecyclerView and observes the activity-scoped view model.
 * Each successful result rebuilds the weather adapter's items. The adapters exist only after
 * onCreate, so the view setup depends on it having run, and onDestroy releases the ad adapter.
 */
package com.belmerix.news.lib.activity.weather

import android.content.Context
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView

import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.nativeads.MoPubAdRenderer
import com.mopub.nativeads.MoPubNativeAdPositioning
import com.mopub.nativeads.MoPubRecyclerAdapter
import com.belmerix.news.lib.R
import com.belmerix.news.lib.ads.renderer.AdMobNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.FacebookNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.MoPubNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.VerizonNativeAdRenderer

import app.res.AnalyticsTracker
import app.res.FeedItem
import app.res.NativeAdAdapterFactory
import app.AdSettings
import app.res.AdLoadedAnalyticsListener
import app.res.OnWeatherActionListener
import app.res.SpacingItemDecoration
import app.res.WeatherAdapter
import app.res.WeatherState
import app.res.dpToPxScaled
import app.res.optimizeReadOnlyList

class WeatherDetailsFragment : Fragment() {
    /**
     * Scoped to the host activity, so the state outlives this fragment's view and is shared with
     * anything else in that activity using the same class.
     */
    private val viewModel by activityViewModels<WeatherDetailsViewModel>()
    private var listener: OnWeatherActionListener? = null
    private var moPubAdapter: MoPubRecyclerAdapter? = null
    private var weatherAdapter: WeatherAdapter? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before onCreate, so the listener is set before the adapter is built. If
        // the host does not implement the interface, null is passed on to the adapter and items.
        if (context is OnWeatherActionListener) listener = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val weatherAdapter = WeatherAdapter(requireActivity(), listener)
        // One fixed ad slot at position 1, then a slot repeating every 4 positions after it.
        val positioning = MoPubNativeAdPositioning.MoPubClientPositioning()
            .addFixedPosition(1)
            .enableRepeatingPositions(4)

        val renderers = arrayListOf<MoPubAdRenderer<*>>()
        renderers.add(AdMobNativeAdRenderer(R.layout.ra_native_ad_admob, true))
        renderers.add(FacebookNativeAdRenderer(R.layout.ra_native_ad_facebook, true))
        renderers.add(VerizonNativeAdRenderer(R.layout.ra_native_ad_mopub, true))
        renderers.add(MoPubNativeAdRenderer(R.layout.ra_native_ad_mopub, true))

        val moPubAdapter = NativeAdAdapterFactory.create(
            requireActivity(),
            weatherAdapter,
            positioning,
            *renderers.toTypedArray()
        ).also {
            // Ad loads are reported to analytics under the "weather_details" tag.
            it.setAdLoadedListener(
                AdLoadedAnalyticsListener(
                    it,
                    "weather_details",
                    AnalyticsTracker.getInstance(requireActivity())
                )
            )
        }
        val bannerAdUnitId = getString(R.string.native_banner_weather_details)
        MoPub.initializeSdk(
            requireActivity(),
            SdkConfiguration.Builder(bannerAdUnitId).build()
        ) {
            // Ads are only requested while attached and when the content resolver does not disable them
            if (!isAdded || isRemoving || AdSettings.isAdsDisabled(requireActivity().contentResolver)) return@initializeSdk
            // Ads load with the same ad unit id that the SDK was initialised with.
            moPubAdapter.loadAds(bannerAdUnitId)
        }

        // Both fields are set together here and used later by onViewCreated, updateWeather and
        // onDestroy.
        this.moPubAdapter = moPubAdapter
        this.weatherAdapter = weatherAdapter
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_weather_details, container, false)

    override fun onDestroy() {
        moPubAdapter?.destroy()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView: RecyclerView = view.findViewById(R.id.recycler_view)

        recyclerView.addItemDecoration(SpacingItemDecoration(dpToPxScaled(8)))
        // The list gets the wrapping adapter, not weatherAdapter. Changes to weatherAdapter reach
        // the screen through it, with ad slots shifting the content rows.
        recyclerView.adapter = moPubAdapter

        // Bound to the view lifecycle, so updates stop when the view is destroyed and the latest
        // value is replayed when it is rebuilt.
        viewModel.weatherState.observe(viewLifecycleOwner) { result: Result<WeatherState> ->
            result.updateWeather()
        }
    }

    private fun Result<WeatherState>.updateWeather() {
        // Failures, including a missing place, and a null forecast leave the list showing its
        // previous items.
        val state = getOrNull() ?: return
        val forecast = state.forecast ?: return
        val currentData = forecast.currentData
        // At most the first four hourly entries, or null if there is no hourly list.
        val hourlyList = forecast.hourlyList?.take(4)
        // Upcoming days only, today is left out
        val dailyList = forecast.dailyList
            ?.filter { it != null && it.hasDateTime() && !DateUtils.isToday(it.dateTime!!.time) }
            ?.take(4)

        weatherAdapter?.apply {
            // The current, hourly and daily cards always come first in this order, then sun and
            // moon. UV and hurricane cards are added only when data exists.
            val items = mutableListOf<FeedItem>(
                WeatherAdapter.CurrentItem(currentData, dailyList),
                WeatherAdapter.HourlyItem(hourlyList, this@WeatherDetailsFragment.listener),
                WeatherAdapter.DailyItem(dailyList, this@WeatherDetailsFragment.listener)
            )

            items += WeatherAdapter.SunItem(state.sunTimes, state.moonIllumination)
            state.uvIndex?.takeIf { it.hasValue() }?.also { items += WeatherAdapter.UvItem(it.value!!) }
            // Only the first hurricane in the list gets a card.
            state.hurricane?.hurricanes?.takeIf { it.isNotEmpty() }
                ?.also { items += WeatherAdapter.HurricaneItem(it[0]) }

            // The whole list is replaced, so a full refresh is needed rather than item-level
            // notifications.
            this.items = items.optimizeReadOnlyList()
            notifyDataSetChanged()
        }
    }
}
