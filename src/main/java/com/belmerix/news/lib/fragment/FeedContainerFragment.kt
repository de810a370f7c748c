/*
 * Shows one RSS feed as a swipe-to-refresh list with native ads mixed in, and on the front page
 * the host's weather items first. The feed comes from saved state, fragment arguments or the host
 * activity's intent. loadFeedEntries asks the CustomContentHostImpl for a LiveData of entries,
 * builds list items, hands them to FeedAdapter after a short delay, and wraps that adapter in a
 * new MoPubRecyclerAdapter. Failed loads, swipes, locality preference changes and changes in the
 * count of blocked sources each lead back to loadFeedEntries, with delayed work posted on one
 * main-looper Handler. A feed of type 1 builds its url from a stored locality and may ask for
 * location permission first.
 */
package com.belmerix.news.lib.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.gms.common.annotation.KeepName
import com.mopub.nativeads.MoPubAdRenderer
import com.mopub.nativeads.MoPubNativeAdPositioning
import com.mopub.nativeads.MoPubRecyclerAdapter
import com.belmerix.launcher3.vo.Status
import com.belmerix.news.lib.activity.CustomContentHostImpl
import com.belmerix.news.lib.activity.CustomContentActivity
import com.belmerix.news.lib.activity.FeedArticleActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import com.belmerix.news.lib.ads.renderer.AdMobNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.FacebookNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.MoPubNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.VerizonNativeAdRenderer
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.data.feed.model.NewsSource
import com.belmerix.news.lib.data.feed.model.RssFeed
import com.belmerix.news.lib.activity.location.LocationSearchActivity
import com.belmerix.news.lib.view.LocationPermissionRequestLayout
import app.res.AdLoadedAnalyticsListener
import app.res.AnalyticsTracker
import app.res.AppResourceIds
import app.res.ContentInfo
import app.res.FeedAdapter
import app.res.FeedItem
import app.res.HorizontalPaddingDecoration
import app.res.LocalityUrlBuilder
import app.res.NativeAdAdapterFactory
import app.res.NativeAdUtils
import app.res.SourceActivity
import app.res.ViewIds
import app.res.WeatherItem
import app.res.WidgetItem
import app.res.failureOf
import app.res.getAccentColor
import app.res.getPreferenceStore
import app.res.isNetworkAvailable
import app.res.showToast
import com.belmerix.news.lib.R
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit

@KeepName
class FeedContainerFragment : Hilt_FeedContainerFragment(), SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Supplies the ad key and the title that is passed to ad loading and ad refresh; it is also
     * the host's placeholder.
     */
    private val contentSource = ContentSource()
    /**
     * When true, the list starts with the host's weather items, the first ad slot moves from 2 to
     * 3, and weather preference changes are handled.
     */
    private var frontPage = false
    /**
     * True only for a feed of type 1; it controls the locality menu item and whether locality
     * preference changes reload the feed.
     */
    private var localityEnabled = false
    private lateinit var recyclerView: RecyclerView
    private lateinit var progressBar: ProgressBar
    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var emptyLayout: ViewGroup
    private lateinit var permissionLayout: LocationPermissionRequestLayout
    /**
     * The plain feed list adapter. It is created in onCreate and kept for the fragment's lifetime,
     * so the items survive the view being rebuilt.
     */
    private var adapter: FeedAdapter? = null
    /**
     * The ad-wrapping adapter from the last successful load. It is destroyed and replaced on each
     * success and destroyed again in onDestroy.
     */
    private var adRecyclerAdapter: MoPubRecyclerAdapter? = null
    private var feed: RssFeed? = null
    private var localityItem: MenuItem? = null
    /**
     * Counts consecutive failed loads. It is reset to 0 on success and after the last retry gives
     * up.
     */
    private var retryCount = 0
    /**
     * Runs delayed reloads and delayed item updates on the main thread. scheduleReload cancels
     * pending reloads through it.
     */
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var host: CustomContentHostImpl

    private fun loadFeedEntries() {
        // Delayed reloads can run after the fragment is detached or its view destroyed. Without
        // this guard, the requireActivity() and viewLifecycleOwner calls below would throw.
        if (!isAdded || view == null) return
        if (feed != null) {
            if (feed!!.type == 1) {
                // The locality is read fresh on each load, so a changed place is used without
                // rebuilding the fragment.
                val locality = requireActivity().getPreferenceStore().getString("launcher.locality", null)
                if (locality != null) {
                    try {
                        // The locality is URL-encoded as UTF-8 before it goes into the url. If the
                        // encoding throws, the raw text is used instead.
                        feed?.url = LocalityUrlBuilder.buildUrl(requireActivity(), URLEncoder.encode(locality, StandardCharsets.UTF_8.name()))
                    } catch (e: UnsupportedEncodingException) {
                        feed?.url = LocalityUrlBuilder.buildUrl(requireActivity(), locality)
                    }
                    permissionLayout.visibility = View.GONE
                } else {
                    // With no stored locality, a location lookup is started and the permission
                    // prompt is shown. Loading still goes ahead below with the feed's current url.
                    host.requestLocation()
                    permissionLayout.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                }
            } else {
                permissionLayout.visibility = View.GONE
            }

            try {
                // When the network is down, the spinner stops and the empty view is updated from
                // the items already in the list. Errors thrown by the check itself are reported
                // through failureOf, and loading carries on.
                if (!isNetworkAvailable(requireActivity())) {
                    requireActivity().showToast(AppResourceIds.network_unavailable)
                    refreshLayout.isRefreshing = false
                    updateEmptyView()
                    return
                }
            } catch (thr: Throwable) {
                failureOf(thr)
            }

            // Each call gets its own LiveData. The observer is tied to the view's lifecycle, so it
            // stops when the view is destroyed.
            val feedEntriesLiveData = host.getFeedEntries(feed)
            feedEntriesLiveData.observe(viewLifecycleOwner, Observer { resource ->
                if (resource.status === Status.LOADING) {
                    progressBar.visibility = View.VISIBLE
                } else {
                    // Any non-loading status is treated as final for this request, so each load
                    // handles at most one result.
                    feedEntriesLiveData.removeObservers(viewLifecycleOwner)
                    refreshLayout.isRefreshing = false
                    progressBar.visibility = View.GONE
                }

                if (resource.status === Status.ERROR) {
                    // retry up to three times with a growing delay
                    if (retryCount++ < 3) {
                        // The delay grows with the count: 100, 200 and 300 ms. On the fourth error
                        // in a row the check fails, retryCount becomes 4 and is then reset to 0,
                        // and the empty view is shown.
                        handler.postDelayed(reloadRunnable, 100L * retryCount)
                    } else {
                        updateEmptyView()
                        retryCount = 0
                    }
                } else if (resource.status === Status.SUCCESS) {
                    var entries = resource.data
                    if (entries != null) {
                        for (entry in entries) {
                            // An entry with no image gets one made from its link through the
                            // base_image_url format string. An entry with no link keeps a null
                            // image.
                            if (TextUtils.isEmpty(entry.imageUrl)) {
                                val link = entry.link
                                entry.imageUrl = link?.let { requireActivity().getString(AppResourceIds.base_image_url, it) }
                            }
                        }
                    }
                    if (entries == null) entries = emptyList()

                    val size = entries.size
                    val listAdapter = adapter
                    if (listAdapter != null) {
                        // Items are ordered as weather items (front page only), then a widget item
                        // if the feed's widget text is not empty, then the entries the adapter
                        // builds.
                        val items: MutableList<FeedItem> = mutableListOf()
                        if (frontPage) {
                            items.addAll(host.weatherItems)
                        }
                        val widget = feed?.widget
                        if (widget != null && widget.length > 0) {
                            items.add(WidgetItem(widget))
                        }
                        if (!entries.isEmpty()) {
                            items.addAll(listAdapter.buildItems(entries, true))
                        }

                        // Items are applied on the main looper 100 ms later, and the empty view
                        // is checked again then.
                        handler.postDelayed({ this@FeedContainerFragment.applyItems(listAdapter, items) }, 100)
                    }

                    // A new ad adapter wraps the feed adapter on every success. With frontPage the
                    // first ad goes at position 3, otherwise at 2, and further ads repeat at an
                    // interval of 6 items. All four renderers are registered.
                    val recyclerAdapter: MoPubRecyclerAdapter? =
                            if (adapter == null) null
                            else NativeAdAdapterFactory.create(
                                requireActivity(),
                                adapter!!,
                                MoPubNativeAdPositioning.MoPubClientPositioning()
                                    .addFixedPosition(if (frontPage) 3 else 2)
                                    .enableRepeatingPositions(6),
                                *listOf<MoPubAdRenderer<*>>(
                                    AdMobNativeAdRenderer(R.layout.cc_native_ad_lg_admob, false),
                                    FacebookNativeAdRenderer(R.layout.cc_native_ad_lg_facebook, false),
                                    VerizonNativeAdRenderer(R.layout.cc_native_ad_lg_mopub, false),
                                    MoPubNativeAdRenderer(R.layout.cc_native_ad_lg_mopub, false)
                                ).toTypedArray()
                            ).also {
                                it.setAdLoadedListener(AdLoadedAnalyticsListener(it, (requireActivity() as SourceActivity).sourceKey(), AnalyticsTracker.getInstance(requireActivity())))
                                NativeAdUtils.loadAds(this, it, contentSource.getTitle(), false)
                                // Marks when ads last loaded, so onResume waits 5 minutes before
                                // refreshing them.
                                lastAdLoadMillis = System.currentTimeMillis()
                            }

                    recyclerView.adapter = recyclerAdapter

                    try {
                        // The old ad adapter is destroyed only after the new one is attached to
                        // the list, and any failure is reported rather than thrown.
                        if (adRecyclerAdapter != null) {
                            adRecyclerAdapter!!.destroy()
                        }
                    } catch (e: Throwable) {
                        failureOf(e)
                    }

                    adRecyclerAdapter = recyclerAdapter
                    updateEmptyView()
                    retryCount = 0
                }
            })
        }
    }

    /**
     * One shared instance, so scheduleReload can cancel a pending reload before posting another.
     */
    private val reloadRunnable: Runnable = Runnable { refreshAndLoad() }

    private fun refreshAndLoad() {
        if (frontPage) {
            // On the front page the weather is refreshed along with the feed.
            host.refreshWeather()
        }
        loadFeedEntries()
    }

    private fun openArticle(view: View, feedEntry: FeedEntry, position: Int) {
        // The entry is marked read before the activity starts, so the row shows as read on return.
        feedEntry.read = true
        // The position is the list's, ads included, so the list's own adapter rebinds the row.
        recyclerView.adapter?.notifyItemChanged(position)
        val activity = requireActivity()
        val open = {
            FeedArticleActivity.start(activity, feedEntry, bundleOf(
                "start_from" to "default_feed",
                "key" to (feed?.name ?: "")))
        }
        // If the activity is not a CustomContentActivity or has no interstitial service, the
        // article opens right away.
        val interstitials = (activity as? CustomContentActivity)?.interstitialService ?: return open()
        // An article opened from the main screen counts toward the screen's interstitial, which
        // shows before the article when the screen's config allows.
        lifecycleScope.launch {
            val screen = CustomContentActivity.INTERSTITIAL_SCREEN
            val record = interstitials.repo.getInterstitial(screen)
            // The event count goes up by one and the last viewed time is kept, before the
            // interstitial decision is made.
            interstitials.repo.setEventCount(screen, record.eventCount + 1, record.lastViewedTime)
            interstitials.showInterstitialAndRunBlockedCode(screen, open)
        }
    }

    private fun scheduleReload() {
        // Rapid swipes are merged: only the last one triggers a reload, 250 ms later.
        handler.removeCallbacks(reloadRunnable)
        handler.postDelayed(reloadRunnable, 250)
    }

    private fun updateEmptyView() {
        // Only the feed adapter's own count is checked, not the ad count. With no adapter, the
        // empty view stays hidden.
        if (adapter != null && adapter!!.itemCount == 0) emptyLayout.visibility = View.VISIBLE else emptyLayout.visibility = View.GONE
    }

    fun applyItems(adapter: FeedAdapter, items: List<FeedItem>) {
        // The whole list is replaced and rebound, not changed in place.
        adapter.items = items
        adapter.notifyDataSetChanged()
        updateEmptyView()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setHasOptionsMenu(true)
        // Saved state comes first, then the arguments. A feed in the activity's intent overrides
        // both and is removed from the intent, so it is used only once; after that it is carried
        // in saved state.
        if (bundle != null) {
            feed = bundle.getParcelable<RssFeed>("feed")
            frontPage = bundle.getBoolean("front_page", frontPage)
            lastAdLoadMillis = bundle.getLong("last_ad_load_millis", lastAdLoadMillis)
        } else if (arguments != null) {
            feed = requireArguments().getParcelable<RssFeed>("feed")
            frontPage = requireArguments().getBoolean("front_page")
        }
        if (requireActivity().intent != null && requireActivity().intent.hasExtra("feed")) {
            feed = requireActivity().intent.getParcelableExtra<RssFeed>("feed")
            requireActivity().intent.removeExtra("feed")
        }
        localityEnabled = feed != null && feed!!.type == 1
        // The host must exist before the observer, click listener and adapter below are set up,
        // because each of them uses it.
        host = FeedHost()

        // reload the feed whenever the observed source value changes after the first emission
        host.sourcesViewModel.value.newsSourceDao.allSources().observe(this, LoadObserver())
        host.setItemClickListener { view, feedEntry, position -> openArticle(view, feedEntry, position) }
        // The host is passed as all three of the adapter's collaborators.
        adapter = FeedAdapter(requireActivity(), host, host, host)
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater)
        menuInflater.inflate(R.menu.fragment_feed_container, menu)
        // The item is kept so onViewCreated can update its visibility if the feed changes after
        // the menu is built.
        localityItem = menu.findItem(ViewIds.item_locality)
        if (localityItem != null) {
            localityItem!!.isVisible = localityEnabled
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The locality item opens the place selection; a chosen place reloads this feed.
        if (item.itemId == ViewIds.item_locality) {
            startActivity(Intent(requireActivity(), LocationSearchActivity::class.java))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        val root = layoutInflater.inflate(R.layout.fragment_feed_container, viewGroup, false)
        refreshLayout = root.findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_layout)
        refreshLayout.setColorSchemeColors(getAccentColor(requireActivity()))
        // A swipe goes through the debounced reload, not straight to a load.
        refreshLayout.setOnRefreshListener { scheduleReload() }
        recyclerView = root.findViewById<RecyclerView>(ViewIds.recycler_view)
        recyclerView.addItemDecoration(HorizontalPaddingDecoration(requireActivity(), resources.getDimensionPixelSize(R.dimen.listPaddingHorizontal)))
        // When the view is rebuilt, an existing ad adapter is reattached so the ads stay in the
        // list.
        recyclerView.adapter = if (adRecyclerAdapter != null) adRecyclerAdapter else adapter
        progressBar = root.findViewById<ProgressBar>(ViewIds.progress_bar)
        permissionLayout = root.findViewById<LocationPermissionRequestLayout>(ViewIds.permission_layout)
        permissionLayout.setOnClickListener { view -> requestLocationPermission(view) }
        emptyLayout = root.findViewById(ViewIds.empty_layout)
        return root
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Ad resources are released when the fragment itself goes, not just its view.
            if (adRecyclerAdapter != null) adRecyclerAdapter!!.destroy()
        } catch (e: Throwable) {
            failureOf(e)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This pairs with the registration in onViewCreated, so preference callbacks stop once the
        // views they touch are gone.
        requireActivity().getPreferenceStore().unregisterListener(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 1014 matches the request code used in requestLocationPermission.
        if (requestCode == 1014 && grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            host.requestLocation()
        }
    }

    private fun requestLocationPermission(view: View) {
        // The request goes through the host, which sends it back via this fragment, so the result
        // arrives in onRequestPermissionsResult.
        host.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1014)
    }

    override fun onResume() {
        super.onResume()
        // Ads are refreshed only after at least 5 minutes since the last load or refresh, and only
        // when an ad adapter exists.
        if (System.currentTimeMillis() - lastAdLoadMillis >= TimeUnit.MINUTES.toMillis(5L)) {
            if (adRecyclerAdapter != null) {
                adRecyclerAdapter!!.refreshAds(contentSource.getTitle())
                lastAdLoadMillis = System.currentTimeMillis()
            }
        }
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        // These keys match the ones onCreate reads back.
        bundle.putParcelable("feed", feed)
        bundle.putBoolean("front_page", frontPage)
        bundle.putLong("last_ad_load_millis", lastAdLoadMillis)
    }

    /**
     * This is set when the fragment is built, so the first 5-minute window counts from creation
     * unless saved state restores it.
     */
    private var lastAdLoadMillis = System.currentTimeMillis()

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        when {
            // On the front page, a weather change updates the weather rows in place, with no
            // reload. Rows are picked by view type 3.
            frontPage && "weather.current_weather" == key -> {
                if (adapter != null) {
                    val weatherItems = ArrayList<FeedItem>()
                    if (adapter!!.items != null) {
                        for (feedItem in adapter!!.items!!) {
                            if (feedItem.viewType == 3) {
                                weatherItems.add(feedItem)
                            }
                        }
                    }
                    // The first weather of a fresh start: the card goes first in the list.
                    if (weatherItems.isEmpty() && adapter!!.items != null) {
                        val card = host.weatherItems
                        // The host's weather items are put before the current items, and the whole
                        // list is applied again.
                        if (card.isNotEmpty()) applyItems(adapter!!, card + adapter!!.items!!)
                    }
                    for (item in weatherItems) {
                        if (item is WeatherItem) {
                            val currentWeather = host.currentWeather
                            if (currentWeather != null) {
                                item.weather = currentWeather
                                item.cityName = currentWeather.cityName
                            }
                            if (adapter != null && adapter!!.items != null) {
                                var i = 0
                                while (i < adapter!!.items!!.size) {

                                    // The row is found by equality and only that position is
                                    // rebound. The first match stops the search.
                                    if (adapter!!.items!![i] == item) {
                                        adapter!!.notifyItemChanged(i)
                                        break
                                    }
                                    i++
                                }
                            }
                        }
                    }
                }
            }
            // A new locality clears the list right away, so old local news is not shown while the
            // new url loads.
            localityEnabled && "launcher.locality" == key -> {
                if (adapter != null) {
                    adapter!!.items = emptyList()
                    adapter!!.notifyDataSetChanged()
                }
                loadFeedEntries()
            }
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // This registration is undone in onDestroyView, so each view lifetime registers once.
        requireActivity().getPreferenceStore().registerListener(this)
        if (feed != null) {
            // The type is checked again here in case the menu was built before the view.
            localityEnabled = feed!!.type == 1
            if (localityItem != null) {
                localityItem!!.isVisible = localityEnabled
            }
            if (adapter != null) {
                // The list is cleared before each load, so a rebuilt view does not show stale
                // items while fetching.
                adapter!!.items = emptyList()
                adapter!!.notifyDataSetChanged()
            }
            loadFeedEntries()
        }
    }


    inner class LoadObserver internal constructor() : Observer<Any> {
        /**
         * -1 means no value has arrived yet. Real counts are never negative.
         */
        private var lastValue = -1

        /**
         * Emissions are the stored sources; the number of blocked ones is compared. The first
         * emission only records a baseline, and a reload happens only when the value changes.
         */
        override fun onChanged(sources: Any?) {
            // Each emission is treated as a list of NewsSource, and only the number of blocked
            // sources counts. Changes that keep that number the same do not reload.
            val blockedCount = (sources as List<*>).count { (it as NewsSource).isBlocked }
            if (lastValue == -1) {
                lastValue = blockedCount
            } else if (lastValue != blockedCount) {
                loadFeedEntries()
                lastValue = blockedCount
            }
        }

    }

    /**
     * Adapts the fragment for CustomContentHostImpl: the context is the current activity, and
     * permission requests are sent through the fragment.
     */
    private inner class FeedHost : CustomContentHostImpl(requireActivity()) {

        override fun getPlaceholder(): ContentInfo = contentSource

        override fun getContext(): Context { return requireActivity() }

        override fun requestPermissions(permissions: Array<String>, requestCode: Int) {
            this@FeedContainerFragment.requestPermissions(permissions, requestCode)
        }
    }

    private inner class ContentSource : ContentInfo {

        /**
         * The key is the hosting activity's source key, so the activity must implement
         * SourceActivity.
         */
        override fun getKey(): String = (requireActivity() as SourceActivity).sourceKey()

        override fun getTitle(): String = getString(AppResourceIds.native_custom_content_activity)
    }

}
