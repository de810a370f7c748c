/*
 * Connects a feed screen hosted by a FragmentActivity to the news feed: it answers the feed
 * adapter's weather, item and share callbacks, supplies feed entry LiveData, and reads cached
 * weather and locality from the activity's preference store. requestLocation writes the locality
 * string that weatherItems later pairs with the cached CurrentWeather, and reading currentWeather
 * enqueues a worker refresh when that cache is stale or unreadable. Item clicks go to the optional
 * external listener first, then record analytics on the IO dispatcher. Share opens a bottom sheet
 * or a popup menu, and handleFeedMenuItem dispatches the menu choices.
 */
package com.belmerix.news.lib.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.belmerix.launcher3.location.LocationManager
import com.belmerix.launcher3.location.LocationResult
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.location.LocationSearchActivity
import com.belmerix.news.lib.activity.weather.WeatherDetailsActivity
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.data.feed.model.RssFeed
import com.belmerix.news.lib.fragment.FeedContainerViewModel
import com.belmerix.news.lib.util.NewsActions
import com.belmerix.news.lib.util.NewsMetrics
import com.belmerix.news.lib.view.FeedMenuBottomSheet
import com.belmerix.news.lib.worker.CurrentConditionsWorker
import com.belmerix.weather.api.model.CurrentWeather
import app.res.ClickRepository
import app.res.ContentInfo
import app.res.FeedAdapter
import app.res.FeedEntriesLiveData
import app.res.FeedItem
import common.Logger
import app.res.Resource
import app.res.UriHelper
import app.res.ViewIds
import app.res.WeatherItem
import app.res.forceShowPopupIcon
import app.res.getPreferenceStore
import app.res.resolveComponent
import app.res.showToast
import app.res.trackAdjustEvent
import app.res.trackEvent
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Every member here has a body; the open ones let a subclass replace the feed source, placeholder,
 * context, permission request, weather items and weather refresh.
 */
abstract class CustomContentHostImpl(val activity: FragmentActivity):
    FeedAdapter.WeatherClickListener,
    FeedAdapter.ItemClickListener,
    FeedAdapter.ShareListener {

    // Dependencies resolved from the application component.
    interface Services {
        fun getLocationManager(): LocationManager
        fun getClickRepository(): ClickRepository
    }

    /**
     * Scoped to the activity, so any code asking the same activity for this view model gets the
     * same instance.
     */
    private val feedViewModel by activity.viewModels<FeedContainerViewModel>()
    /**
     * Without `by` this holds the Lazy itself, so callers must read `.value` to get the view
     * model.
     */
    val sourcesViewModel = activity.viewModels<NewsSourcesViewModel>()
    /**
     * Stays null until setItemClickListener is called; onItemClick then only records the click and
     * analytics.
     */
    private var listener:FeedAdapter.ItemClickListener? = null

    open fun setItemClickListener(listener:FeedAdapter.ItemClickListener) {
        this.listener = listener
    }

    open fun getFeedEntries(feed:RssFeed?): LiveData<Resource<List<FeedEntry>>> {
        val repository = feedViewModel.rssFeedRepository
        // A null feed throws NullPointerException here, so callers must pass a feed even though
        // the type allows null.
        return FeedEntriesLiveData(repository, feed!!, repository.executor).liveData
    }

    open fun getPlaceholder(): ContentInfo? {
        return null
    }

    open fun getContext(): Context {
        return activity
    }

    fun requestLocation() {
        // Runs on the IO dispatcher in the activity's lifecycle scope, so the work is cancelled
        // when the activity is destroyed.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            try {
                val locationManager =
                    resolveComponent(activity, Services::class.java).getLocationManager()
                // Without a last known location nothing is written and any earlier locality stays
                // stored.
                val location = locationManager.getLastKnownLocation() ?: return@launch
                // weatherItems reads this key; a null locality from localityName is stored as is.
                activity.getPreferenceStore().putString("launcher.locality", localityName(location.address))
            } catch (e: Throwable) {
                Logger.d("doLocationRequestInternal: error. " + e.message)
            }
        }
    }

    open fun requestPermissions(permissions: Array<String>, requestCode: Int) {
    }

    val currentWeather: CurrentWeather?
        get() {
            // Each read parses the stored JSON again; a missing entry gives a successful null
            // result.
            val result = kotlin.runCatching {
                val json = activity.getPreferenceStore()
                    .getString("weather.current_weather", null)
                Gson().fromJson(json, CurrentWeather::class.java)
            }
            val last = result.getOrNull()
            if (result.isSuccess) {
                // Refresh cached conditions once they are older than five minutes.
                val elapsed = System.currentTimeMillis() - activity.getPreferenceStore().getLong("weather.last_fetch_time", 0)
                val timeout = TimeUnit.MINUTES.toMillis(5)
                // With a fetch 3 minutes ago, elapsed is 180000 ms, below the 300000 ms timeout,
                // so nothing happens; at 6 minutes a refresh is enqueued; with no stored time the
                // default 0 always triggers one.
                if (elapsed >= timeout) {
                    refreshWeather()
                }
            }
            // Unparseable JSON is logged, triggers a refresh and makes the getter return null.
            result.exceptionOrNull()?.let {
                Logger.d("getCurrentWeather: error. " + it.message)
                refreshWeather()
            }
            return last
        }

    open val weatherItems: List<FeedItem>
        get() = if (currentWeather != null) {
            listOf<FeedItem>(
                WeatherItem(currentWeather, activity.getPreferenceStore()
                    .getString("launcher.locality", null))
            )
        } else {
            emptyList()
        }

    open fun refreshWeather() {
        // currentWeather calls this when the cache is stale or fails to parse.
        CurrentConditionsWorker.enqueue(activity)
    }

    override fun onWeatherClick(view: View?, currentWeather: CurrentWeather, position: Int) {
        // The card's place opens the place selection, the rest of the card the weather details.
        val screen = if (view?.id == ViewIds.name) LocationSearchActivity::class.java else WeatherDetailsActivity::class.java
        activity.startActivity(Intent(activity, screen))
    }

    override fun onItemClick(view: View?, feedEntry: FeedEntry, position: Int) {
        // The external listener runs first, on the calling thread, before any analytics work
        // starts.
        listener?.onItemClick(view, feedEntry, position)
        activity.lifecycleScope.launch(Dispatchers.IO) {
            runCatching {
                val map = mapOf(
                    "title" to (feedEntry.title ?: ""),
                    "aff" to (feedEntry.aff ?: "")
                )
                // Entries whose feedId is -1 skip the click repository but still send the
                // analytics events.
                if (feedEntry.feedId != -1L) {
                    resolveComponent(activity, Services::class.java)
                        .getClickRepository().recordClick(feedEntry.feedId)
                }

                activity.trackEvent(
                    "feed_entry_clicked",
                    map
                )
                trackAdjustEvent(activity.getString(R.string.feed_entry_clicked_adjust_id))
                NewsMetrics.trackArticleClick(activity, feedEntry, "feed_entry")
            }.exceptionOrNull()?.let {
                Logger.d("recordFeedEntryClick: error sending click event, " + it.message)
            }
        }
    }

    override fun onShare(view: View?, feedEntry: FeedEntry, position: Int) {
        // Without an anchor view a bottom sheet is shown, registered as an observer of the
        // activity's lifecycle; otherwise a popup anchored at the view's end edge.
        if (view == null) {
            FeedMenuBottomSheet().apply {
                entry = feedEntry
                this@CustomContentHostImpl.activity.lifecycle.addObserver(this)
                show(this@CustomContentHostImpl.activity.supportFragmentManager, "feed_menu_dialog")
            }
        } else {
            PopupMenu(getContext(), view, Gravity.END).apply {
                menuInflater.inflate(R.menu.popup_feed_entry, menu)
                // The publisher item's title is filled in with the domain of the entry's link.
                menu.findItem(R.id.item_visit_publisher_site)?.title =
                    activity.getString(R.string.go_to_, UriHelper.getDomain(Uri.parse(feedEntry.link)))
                // The popup gets handleFeedMenuItem's result, which is always true.
                setOnMenuItemClickListener { item ->
                    handleFeedMenuItem(this@CustomContentHostImpl, feedEntry, item)
                }
                forceShowPopupIcon(this)
                show()
            }
        }
    }

    companion object {

        /** The locality that local news and the weather card name: "City, State" in the US, else the city. */
        fun localityName(address: LocationResult.Address): String? =
            if (Locale.US.country == address.countryCode) {
                // For code "US", locality "Austin" and adminArea "TX" this gives "Austin, TX"; an
                // empty or null adminArea gives "Austin".
                if (address.adminArea?.isNotEmpty() == true) {
                    address.locality + ", " + address.adminArea
                } else {
                    address.locality
                }
            } else {
                address.locality
            }

        /**
         * Returns true for every item id, so an unknown id does nothing but the click still counts
         * as handled.
         */
        fun handleFeedMenuItem(
            host: CustomContentHostImpl,
            feedEntry: FeedEntry,
            item: MenuItem
        ): Boolean {
            val itemId = item.itemId
            if (itemId == R.id.item_save_for_later) {
                NewsActions.saveArticleForLater(feedEntry, host.activity)
            } else if (itemId == R.id.item_share) {
                val activity: FragmentActivity = host.activity
                // A failure to start the share dialog is logged and shown to the user as an error
                // toast.
                val e = kotlin.runCatching {
                    ShareArticleDialogActivity.start(activity, feedEntry)
                }.exceptionOrNull()
                if (e != null) {
                    Logger.d("showShareArticleDialog: share error. " + e.message)
                    activity.showToast(R.string.toast_an_error_occurred)
                }
            } else if (itemId == R.id.item_block_source) {
                NewsActions.blockNewsSource(host.activity, feedEntry)
            } else if (itemId == R.id.item_report_article) {
                NewsActions.showReportArticleDialog(host.activity, feedEntry)
            } else if (itemId == R.id.item_visit_publisher_site) {
                NewsActions.visitArticleSourceUrl(host.activity, feedEntry)
            }

            return true
        }
    }
}
