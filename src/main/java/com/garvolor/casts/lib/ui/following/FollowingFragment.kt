/*
 * Lists followed podcasts with native ads mixed in, and opens a podcast's details when one is
 * chosen. The podcast list from the following view model feeds a SearchResultsAdapter, which is
 * wrapped by an ad-placing adapter set on the RecyclerView. Selection runs through selectedItem: a
 * click or an open-podcast event sets it, and its observer navigates and then clears it to null.
 * Ads are loaded when the view is created, refreshed on every resume, and the wrapper is destroyed
 * in onDestroy.
 */
package com.garvolor.casts.lib.ui.following

import android.content.ComponentName
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.garvolor.casts.lib.MediaItemData
import com.garvolor.casts.mediaplayer.PodcastService
import com.garvolor.casts.mediaplayer.common.PodcastServiceConnection
import com.mopub.nativeads.MoPubAdRenderer
import com.mopub.nativeads.MoPubNativeAdPositioning
import com.mopub.nativeads.MoPubRecyclerAdapter
import com.belmerix.news.lib.ads.renderer.FacebookNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.MoPubNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.VerizonNativeAdRenderer
import app.res.NativeAdUtils
import app.res.AdLoadedAnalyticsListener
import app.res.NativeAdAdapterFactory
import app.res.AnalyticsTracker
import app.res.Event
import app.FollowingFragmentArgs
import app.FollowingFragmentBinding
import app.FollowingViewModel
import app.res.PodcastItemViewHolder
import app.res.MainActivityViewModel
import com.google.android.gms.cast.framework.CastButtonFactory
import app.res.SearchResultsAdapter
import app.R
import app.res.ToPodcastBaseDirections
import app.res.ViewModelFactories

class FollowingFragment : Fragment() {

    /**
     * Read lazily from the fragment's arguments.
     */
    private val homeArgs: FollowingFragmentArgs by navArgs()

    /**
     * The mediaId from the navigation arguments becomes the view model's initial destination.
     */
    private val followingViewModel: FollowingViewModel by viewModels {
        val destinationId = homeArgs.mediaId
        val appContext = requireContext().applicationContext

        val serviceComponent = ComponentName(appContext, PodcastService::class.java)

        // Single shared connection, created lazily under the companion's lock
        val connection = PodcastServiceConnection.instance
            ?: synchronized(PodcastServiceConnection) {
                PodcastServiceConnection.instance
                    ?: PodcastServiceConnection(appContext, serviceComponent).also {
                        PodcastServiceConnection.instance = it
                    }
            }

        FollowingViewModel.Factory(
            initialDestination = destinationId,
            serviceConnection = connection,
        )
    }

    private val mainViewModel: MainActivityViewModel by activityViewModels {
        ViewModelFactories.provideMainActivityViewModelFactory(requireContext())
    }

    /**
     * Holds the inner list adapter, which receives the podcast items.
     */
    private var listAdapter: SearchResultsAdapter? = null

    /**
     * Holds the ad wrapper, which needs refreshAds on resume and destroy on teardown.
     */
    private var adapter: MoPubRecyclerAdapter? = null

    private lateinit var binding: FollowingFragmentBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FollowingFragmentBinding.inflate(inflater)

        binding.lifecycleOwner = this
        binding.viewModel = followingViewModel

        // A click sets selectedItem, whose observer navigates, and also tells the main view model
        // which media id was chosen.
        val podcastAdapter = SearchResultsAdapter(PodcastItemViewHolder.ItemClickListener {
            followingViewModel.selectedItem.value = it
            mainViewModel.selectMediaId(it.id)
        })

        val adUnitId = getString(AD_UNIT)
        val context = requireActivity()

        // One ad slot is fixed at position 1, and further slots repeat at an interval of 8.
        val positioning = MoPubNativeAdPositioning.MoPubClientPositioning()
            .addFixedPosition(1)
            .enableRepeatingPositions(8)

        // Three renderers with their own ad layouts, one for each kind of native ad the wrapper
        // may load.
        val renderers = arrayOf<MoPubAdRenderer<*>>(
            FacebookNativeAdRenderer(R.layout.podcast_cc_native_ad_lg_facebook),
            VerizonNativeAdRenderer(R.layout.podcast_cc_native_ad_lg_mopub),
            MoPubNativeAdRenderer(R.layout.podcast_cc_native_ad_lg_mopub)
        )

        val recyclerAdapter = NativeAdAdapterFactory.create(
            context,
            podcastAdapter,
            positioning,
            *renderers
        )

        // Reports loaded ads to the analytics tracker under the "custom_content_home" label.
        val loadListener = AdLoadedAnalyticsListener(
            recyclerAdapter,
            "custom_content_home",
            AnalyticsTracker.getInstance(requireActivity())
        )

        recyclerAdapter.setAdLoadedListener(loadListener)
        NativeAdUtils.loadAds(this, recyclerAdapter, adUnitId, false)

        adapter = recyclerAdapter
        listAdapter = podcastAdapter
        // The wrapper is set on the list, so ads appear between the podcast rows.
        binding.recyclerView.adapter = adapter ?: listAdapter

        followingViewModel.podcasts.observe(viewLifecycleOwner) { onPodcastsChanged(it) }
        followingViewModel.selectedItem.observe(viewLifecycleOwner) { navigateToDetails(it) }

        binding.homeButton.setOnClickListener { onHomeClick(it) }

        binding.toolbar.inflateMenu(R.menu.podcast_base_fragment_menu)
        CastButtonFactory.setUpMediaRouteButton(requireContext(), binding.toolbar.menu, R.id.media_route_menu_item)

        return binding.root
    }

    /**
     * Releases the ad wrapper when the fragment itself is destroyed, not when only its view is.
     */
    override fun onDestroy() {
        super.onDestroy()

        adapter?.destroy()
    }

    override fun onResume() {
        super.onResume()

        // Ads are refreshed on every resume with the same unit id that was used to load them.
        val adUnitId = getString(AD_UNIT)
        adapter?.refreshAds(adUnitId)
    }

    private fun onPodcastsChanged(items: List<MediaItemData>?) {
        // A null list is ignored, so the adapter keeps the items it already shows.
        if (items == null) {
            return
        }

        // Only the inner adapter gets the items; the wrapper shows its content with ads placed
        // among it.
        listAdapter?.items = items

        // Podcast-open events are observed only after a list has arrived, because their ids are
        // resolved against the loaded podcasts. The observer of an earlier list gives way to this one.
        mainViewModel.podcastEvents.removeObservers(viewLifecycleOwner)
        mainViewModel.podcastEvents.observe(viewLifecycleOwner) {
            openPodcastById(it)
        }
    }

    private fun openPodcastById(event: Event<*>?) {
        // Each request is handled once, so a list shown again does not reopen it. Content that is
        // not a String makes this cast throw. Null content ends the handler.
        val podcastId = event?.getContentIfNotHandled() as String? ?: return

        val podcasts = followingViewModel.podcasts.value
        // With no loaded podcasts there is nothing to match the id against.
        if (podcasts.isNullOrEmpty()) {
            return
        }

        // An id that matches no loaded podcast is ignored.
        val podcast = podcasts.firstOrNull { it.id == podcastId } ?: return
        followingViewModel.selectedItem.value = podcast
    }

    private fun navigateToDetails(item: MediaItemData?) {
        // Null is the cleared state set after navigation, so that change does nothing.
        item ?: return

        val controller = findNavController()

        // Navigates only from podcast_home. If the screen has already moved elsewhere, the value
        // is ignored and selectedItem is not cleared.
        if (controller.currentDestination?.id == R.id.podcast_home) {
            NavHostFragment.findNavController(this)
                .navigate(ToPodcastBaseDirections(item))

            // Cleared so that a value observed again, for example after the view is recreated,
            // does not navigate a second time.
            followingViewModel.selectedItem.value = null
        }
    }

    private fun onHomeClick(@Suppress("UNUSED_PARAMETER") v: View) {
        // Wrapped in an Event so that the destination is handled only once.
        mainViewModel.navigation.value = Event(R.id.podcast_navigation_home)
    }

    companion object {
        /**
         * A string resource id; the ad unit text is read with getString in onCreateView and again
         * in onResume.
         */
        val AD_UNIT = R.string.native_podcast_activity
    }
}
