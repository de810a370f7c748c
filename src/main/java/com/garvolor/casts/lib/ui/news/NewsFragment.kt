/*
 * Shows the news list in a RecyclerView whose content adapter is wrapped by a native ad adapter,
 * and opens a tapped item on the podcast base screen. The list comes from NewsViewModel.newsItems
 * after the fragment asks the media connection for news; each new list is submitted to the content
 * adapter. A tap goes through selectMediaItem, which sets selectedItem and tells the activity view
 * model; the selectedItem observer then navigates and clears the value. Requests from the activity
 * to open an item by id are matched against the current list once it has loaded.
 */
package com.garvolor.casts.lib.ui.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import app.res.AdLoadedAnalyticsListener
import app.res.NativeAdUtils
import app.res.NativeAdAdapterFactory
import app.res.AnalyticsTracker
import app.res.SearchResultsAdapter
import app.res.PodcastItemViewHolder
import app.res.Event
import app.res.FragmentNewsBinding
import app.res.MainActivityViewModel
import com.google.android.gms.cast.framework.CastButtonFactory
import app.res.ToPodcastBaseDirections
import app.res.NewsViewModel
import app.res.ViewModelFactories
import com.garvolor.casts.lib.MediaItemData
import com.garvolor.casts.lib.R
import com.mopub.nativeads.MoPubNativeAdPositioning
import com.mopub.nativeads.MoPubRecyclerAdapter
import com.belmerix.news.lib.ads.renderer.FacebookNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.MoPubNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.VerizonNativeAdRenderer

/**
 * Fragment responsible for loading/displaying the news list.
 */
open class NewsFragment : Fragment() {

    /**
     * Kept so that later lists can be submitted to the adapter that sits inside the ad adapter.
     */
    protected var contentAdapter: SearchResultsAdapter? = null

    protected lateinit var binding: FragmentNewsBinding

    val activityViewModel: MainActivityViewModel by activityViewModels {
        ViewModelFactories.provideMainActivityViewModelFactory(requireContext())
    }

    val newsViewModel: NewsViewModel by viewModels {
        ViewModelFactories.provideNewsViewModelFactory(requireContext())
    }

    /**
     * Outlives each view: it is released only in onDestroy or when a new view replaces it.
     */
    protected var adapter: MoPubRecyclerAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentNewsBinding.inflate(inflater)
        // Lets the layout's bindings react to LiveData in the view model.
        binding.lifecycleOwner = this
        binding.viewModel = newsViewModel
        binding.toolbar.inflateMenu(R.menu.podcast_base_fragment_menu)
        CastButtonFactory.setUpMediaRouteButton(requireContext(), binding.toolbar.menu, R.id.media_route_menu_item)
        return binding.root
    }

    override fun onDestroy() {
        adapter?.destroy()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val contentAdapter = SearchResultsAdapter(PodcastItemViewHolder.ItemClickListener { item ->
            selectMediaItem(item)
        })
        // Ad unit id, read from the string resource in AD_UNIT.
        val nativeId = getString(AD_UNIT)
        // Ad slots go first at index 4 and then repeat at an interval of 8 positions.
        val adapter = NativeAdAdapterFactory.create(
            requireActivity(),
            contentAdapter,
            MoPubNativeAdPositioning
                .MoPubClientPositioning()
                .addFixedPosition(4)
                .enableRepeatingPositions(8),
            FacebookNativeAdRenderer(R.layout.podcast_cc_native_ad_lg_facebook),
            VerizonNativeAdRenderer(R.layout.podcast_cc_native_ad_lg_mopub),
            MoPubNativeAdRenderer(R.layout.podcast_cc_native_ad_lg_mopub)
        )
        adapter.setAdLoadedListener(
            AdLoadedAnalyticsListener(
                adapter,
                "custom_content_news",
                AnalyticsTracker.getInstance(requireActivity())
            )
        )
        NativeAdUtils.loadAds(this, adapter, nativeId, false)
        // The ad adapter of an earlier view of this fragment is released before it is replaced.
        this.adapter?.destroy()
        this.adapter = adapter
        this.contentAdapter = contentAdapter
        binding.recyclerView.adapter = adapter

        newsViewModel.newsItems.observe(viewLifecycleOwner) {
            // A null list is skipped, so the adapter keeps its current items.
            it?.run { onNewsListLoaded(this) }
        }
        newsViewModel.selectedItem.observe(viewLifecycleOwner) {
            navigateToNewsItem(it)
        }
        // Ask the media player for the news content.
        activityViewModel.mediaConnection.sendCommand("com.garvolor.casts.mediaplayer.COMMAND.NEWS", null)
    }

    /**
     * Observe for a news content ID to process
     */
    private fun openNewsItemById(event: Event<String>?) {

        // Open the item if it exists
        event?.run {
            // A null id skips the lookup.
            getContentIfNotHandled()?.let { id ->
                newsViewModel.run {
                    // Once content is available, select it to be opened
                    if (!newsItems.value.isNullOrEmpty()) {
                        // The item is matched by mediaId; if none matches, nothing is opened.
                        newsItems.value
                            ?.firstOrNull { it.mediaId == id }
                            ?.run {
                                selectMediaItem(this)
                            }
                    }
                }
            }
        }
    }

    private fun navigateToNewsItem(item: MediaItemData?) {
        item?.run {
            // Navigates only from the news destination, so an emission that arrives after leaving
            // it does not navigate again.
            if (findNavController().currentDestination?.id == R.id.podcast_news) {
                findNavController().navigate(ToPodcastBaseDirections(this, null))
                // Setting null fires this observer again, but item?.run skips the null.
                newsViewModel.selectedItem.value = null // Clears the selection so the same item can be opened again
            }
        }
    }

    /**
     * Open so subclasses can change what a tap does; the selectedItem observer performs the
     * navigation.
     */
    open fun selectMediaItem(item: MediaItemData) {
        newsViewModel.selectedItem.value = item
        activityViewModel.selectMediaId(item.mediaId)
    }

    /**
     * Updates the list of items being displayed.
     */
    private fun onNewsListLoaded(items: List<MediaItemData>) {
        contentAdapter?.submitList(items)
        // Navigation to a requested item occurs after the content updates. The observer of an
        // earlier list gives way to this one.
        activityViewModel.openNewsItemById.removeObservers(viewLifecycleOwner)
        activityViewModel.openNewsItemById.observe(viewLifecycleOwner) {
            openNewsItemById(it)
        }
    }

    companion object {
        val AD_UNIT = R.string.native_podcast_news
    }
}
