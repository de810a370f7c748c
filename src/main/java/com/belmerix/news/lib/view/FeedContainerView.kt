/*
 * Shows a pull-to-refresh feed list together with progress, location-permission and empty-state
 * views, all inflated from one layout. It also acts as its own LifecycleOwner: the annotated
 * methods copy events from an outer lifecycle into its registry. Its state therefore changes only
 * once it has been added as an observer of that outer lifecycle. The list has no adapter, and the
 * permission prompt does nothing, until setHost supplies the host.
 */
package com.belmerix.news.lib.view

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.OnLifecycleEvent
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.CustomContentHostImpl
import app.res.FeedAdapter
import app.res.HorizontalPaddingDecoration
import app.res.getAccentColor

class FeedContainerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), SharedPreferences.OnSharedPreferenceChangeListener, LifecycleOwner, LifecycleObserver {

    private val swipeRefresh: SwipeRefreshLayout
    private val recyclerView: RecyclerView
    private val progressBar: ProgressBar
    private val permissionLayout: LocationPermissionRequestLayout
    private val emptyLayout: ViewGroup
    private var host: CustomContentHostImpl? = null

    private var adapter: FeedAdapter? = null

    /**
     * Starts in INITIALIZED and moves only when the observed lifecycle delivers events to the
     * methods below.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    /**
     * Each handler sets the state a lifecycle is in after that event. ON_PAUSE leaves STARTED and
     * ON_STOP leaves CREATED, so anything observing this view follows the outer owner step by
     * step.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
    }

    init {
        inflate(context, R.layout.view_feed_container, this)

        swipeRefresh = findViewById(R.id.swipe_refresh_layout)
        swipeRefresh.setColorSchemeColors(getAccentColor(context))
        // Pull-to-refresh goes through scheduleRefresh rather than refreshing at once, so a burst
        // of gestures collapses into one run.
        swipeRefresh.setOnRefreshListener { scheduleRefresh() }

        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.addItemDecoration(HorizontalPaddingDecoration(
            context, resources.getDimensionPixelSize(R.dimen.listPaddingHorizontal)
        ))

        progressBar = findViewById(R.id.progress_bar)
        progressBar.visibility = VISIBLE

        permissionLayout = findViewById(R.id.permission_layout)
        permissionLayout.setOnClickListener { view -> requestLocationPermission(view) }

        emptyLayout = findViewById(R.id.empty_layout)
    }

    fun setHost(host: CustomContentHostImpl) {
        this.host = host
        // Each call builds a fresh adapter from the host and replaces any previous one on the
        // list.
        adapter = FeedAdapter(host.getContext(), host, host, host)
        recyclerView.adapter = adapter
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {

    }

    private val refreshRunnable = Runnable {
    }

    var autoRefresh = true
    /**
     * Debounces refreshes by removing any pending run before posting a new one. Calls at 0 ms and
     * 100 ms, for example, give a single run at 350 ms.
     */
    private fun scheduleRefresh() {
        removeCallbacks(refreshRunnable)
        postDelayed(refreshRunnable, 250)
    }

    private fun requestLocationPermission(@Suppress("UNUSED_PARAMETER") view: View) {
        // Returns quietly if setHost has not been called yet.
        val host = host ?: return
        host.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1014)
    }
}
