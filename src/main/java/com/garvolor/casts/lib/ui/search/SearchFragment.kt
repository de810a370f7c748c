/*
 * Shows a podcast search screen with a query box, a results list with native ads mixed into it,
 * and a toolbar with a cast button. The view model is built on one podcast service connection that
 * is kept in a static instance and reused. Search results from the view model go to the results
 * adapter, and the recycler view shows that adapter through an ad-inserting wrapper. A click on a
 * result sets the selected podcast, and its observer then navigates to the podcast screen and
 * reports the media id to the activity view model.
 */
package com.garvolor.casts.lib.ui.search

import android.content.ComponentName
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import app.res.AdLoadedAnalyticsListener
import app.res.AnalyticsTracker
import app.res.FragmentSearchBinding
import com.google.android.gms.cast.framework.CastButtonFactory
import app.res.MainActivityViewModel
import app.res.NativeAdAdapterFactory
import app.res.NativeAdUtils
import app.res.PodcastItemViewHolder
import app.res.R
import app.res.SearchFragmentArgs
import app.res.SearchQueryListener
import app.res.SearchResultsAdapter
import app.res.SearchViewModel
import app.res.SpacingItemDecoration
import app.res.ToPodcastBaseDirections
import app.res.ViewModelFactories
import app.res.dpToPxRounded
import com.garvolor.casts.mediaplayer.PodcastService
import com.garvolor.casts.mediaplayer.common.PodcastServiceConnection
import com.mopub.nativeads.MoPubNativeAdPositioning
import com.mopub.nativeads.MoPubRecyclerAdapter
import com.belmerix.news.lib.ads.renderer.FacebookNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.MoPubNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.VerizonNativeAdRenderer

class SearchFragment : Fragment() {

    lateinit var binding: FragmentSearchBinding
    /**
     * Scoped to the activity, so the back navigation and the chosen media id reach a view model
     * shared beyond this screen.
     */
    private val mainActivityViewModel: MainActivityViewModel by activityViewModels {
        ViewModelFactories.provideMainActivityViewModelFactory(requireContext())
    }
    private val viewModel: SearchViewModel by viewModels {
        val applicationContext = requireContext().applicationContext
        val serviceComponent = ComponentName(applicationContext, PodcastService::class.java)
        // One shared service connection, created lazily under the companion's lock
        val connection = PodcastServiceConnection.instance ?: synchronized(PodcastServiceConnection) {
            PodcastServiceConnection.instance
                ?: PodcastServiceConnection(applicationContext, serviceComponent).also {
                    PodcastServiceConnection.instance = it
                }
        }
        // The fixed browser id is passed with the shared connection so the view model can ask that
        // connection for search results.
        SearchViewModel.Factory(SEARCH_BROWSER_ID, connection)
    }
    private val navArgs: SearchFragmentArgs by navArgs()
    /**
     * Wraps resultsAdapter and is what the recycler view shows. It is kept here so it can be
     * destroyed when replaced or when the fragment ends.
     */
    private var adRecyclerAdapter: MoPubRecyclerAdapter? = null
    /**
     * Receives the result lists directly, since the ad wrapper does not take lists itself.
     */
    private var resultsAdapter: SearchResultsAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentSearchBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        // The click only records the selection. Navigation happens in the selectedPodcast observer
        // below.
        resultsAdapter = SearchResultsAdapter(PodcastItemViewHolder.ItemClickListener {
            viewModel.selectedPodcast.value = it
        }).also { adapter ->
            val adId = getString(R.string.native_podcast_search)
            // Ads go first at position 1 and then repeat with an interval of 8, for example at 1,
            // 9 and 17.
            val mopubRecyclerAdapter = NativeAdAdapterFactory.create(requireActivity(), adapter,
                    MoPubNativeAdPositioning.MoPubClientPositioning()
                        .addFixedPosition(1)
                        .enableRepeatingPositions(8),
                    FacebookNativeAdRenderer(R.layout.podcast_cc_native_ad_lg_facebook),
                    VerizonNativeAdRenderer(R.layout.podcast_cc_native_ad_lg_mopub),
                    MoPubNativeAdRenderer(R.layout.podcast_cc_native_ad_lg_mopub)
            )
            mopubRecyclerAdapter.setAdLoadedListener(
                AdLoadedAnalyticsListener(mopubRecyclerAdapter, "podcast_search", AnalyticsTracker.getInstance(requireActivity()))
            )
            NativeAdUtils.loadAds(this, mopubRecyclerAdapter, adId, false)
            // The ad wrapper of an earlier view of this fragment is released before it is replaced.
            adRecyclerAdapter?.destroy()
            adRecyclerAdapter = mopubRecyclerAdapter
        }

        binding.recyclerView.addItemDecoration(SpacingItemDecoration(dpToPxRounded(requireContext(), 1)))
        binding.searchView.setQuery(navArgs.query, false)
        binding.searchView.clearFocus()
        // The ad wrapper is assigned in the block above, so the list is shown through it.
        binding.recyclerView.adapter = adRecyclerAdapter ?: resultsAdapter

        viewModel.searchResults.observe(viewLifecycleOwner) {
            // A null value leaves the current list on screen.
            if (it != null) {
                resultsAdapter?.submitList(it)
            }
        }

        viewModel.selectedPodcast.observe(viewLifecycleOwner) {
            if (it != null) {
                val controller = findNavController()
                // Navigates only while this screen is the current destination, so a repeated
                // emission after leaving it does not navigate twice. The selection is cleared only
                // after navigating, so coming back does not reopen the podcast.
                if (controller.currentDestination?.id == R.id.podcast_search) {
                    controller.navigate(ToPodcastBaseDirections(it, null))
                    viewModel.selectedPodcast.value = null
                    mainActivityViewModel.selectMediaId(it.mediaId)
                }
            }
        }

        binding.toolbar.inflateMenu(R.menu.podcast_base_fragment_menu)
        // The menu must be inflated first, because the cast button is attached to one of its
        // items.
        CastButtonFactory.setUpMediaRouteButton(requireContext(), binding.toolbar.menu, R.id.media_route_menu_item)

        binding.toolbar.setNavigationOnClickListener {
            mainActivityViewModel.navigateBack(R.id.podcast_search)
        }

        binding.searchView.setOnQueryTextListener(
            SearchQueryListener(this)
        )
        binding.searchView.setOnQueryTextFocusChangeListener { _, hasFocus ->
            viewModel.searchFocused.value = hasFocus
        }

        binding.clearButton.setOnClickListener {
            // Submits the empty query, so the search runs again with no text. Clearing focus also
            // sets searchFocused to false through the focus listener.
            binding.searchView.setQuery("", true)
            binding.searchView.clearFocus()
        }
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the ad wrapper only when the fragment itself ends, because it outlives each
        // view.
        adRecyclerAdapter?.destroy()
    }

    companion object {

        private const val SEARCH_BROWSER_ID = "__SEARCH__"
    }

}
