/*
 * Shows a tab with a list of podcasts, a native ad banner at the top and a floating button that
 * opens the news destination. onCreate builds the list adapter, and onViewCreated then wires the
 * list, the button and the ad view and shows the progress bar. It then watches the load status. On
 * DONE it swaps to watching the podcast list, which fills the adapter or shows the empty text. On
 * ERROR it shows the empty text. A tapped item reaches onItemClicked, which lets a Refreshable
 * activity refresh first and then opens that item by its media id.
 */
package com.belmerix.news.lib.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.garvolor.casts.lib.MediaItemData
import com.garvolor.casts.mediaplayer.network.PodcastApiStatus
import com.google.android.material.tabs.TabLayout
import com.mopub.nativeads.MoPubAdRenderer
import com.belmerix.launcher3.ads.LifecycleAwareNativeAdView
import com.belmerix.news.lib.activity.CustomContentActivity
import com.belmerix.news.lib.ads.renderer.AdMobNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.FacebookNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.MoPubNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.VerizonNativeAdRenderer
import common.attachTabLayout
import app.res.BaseListAdapter
import com.belmerix.news.lib.R
import app.res.OnItemClickListener
import app.res.PodcastsModelFactory
import app.res.PodcastsViewModel
import app.res.Refreshable
import app.res.ViewIds
import app.res.getRequestManager

class NewsPodcastsFragment : Hilt_NewsPodcastsFragment(), CustomContentActivity.TabbedContent,
    OnItemClickListener<MediaItemData> {

    /**
     * The factory needs a context, and this lazy delegate is first read in onViewCreated, when the
     * fragment is already attached and requireContext cannot throw.
     */
    private val viewModel by viewModels<PodcastsViewModel> { PodcastsModelFactory.create(requireContext()) }
    /**
     * Assigned in onCreate and read in onViewCreated and the podcasts observer, so it exists
     * before any view does; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: PodcastAdapter

    override fun attachTabLayout(layout: TabLayout) {
        attachTabLayout(this, layout);
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // Nothing to do when the tab is selected.
    }

    fun openContent(data: MediaItemData?) {
        // A null item passes a null media id through the safe call instead of failing here.
        com.garvolor.casts.lib.CustomContentActivity.startWithMediaId(requireActivity(), data?.id)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Held by the fragment, not the view, so the same adapter and its items are reused if the
        // view is destroyed and created again.
        adapter =
            PodcastAdapter(requireActivity(), this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_news_podcasts, container, false)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v , savedInstanceState)
        // Every view lookup here is null-checked, so a layout without one of these ids just skips
        // that part instead of crashing.
        val recyclerView = v.findViewById<RecyclerView>(ViewIds.recycler_view);
        if (recyclerView != null) {
            recyclerView.addItemDecoration(DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL))
            recyclerView.adapter = adapter
        }

        val fab = v.findViewById<View>(ViewIds.fab);
        fab?.setOnClickListener({ com.garvolor.casts.lib.CustomContentActivity.start(requireActivity(), com.garvolor.casts.lib.CustomContentActivity.DESTINATION_NEWS) });

        // ads ---------------------------------------------------------------------------------
        val adView = v.findViewById<LifecycleAwareNativeAdView>(ViewIds.ad_view);
        // The Verizon and MoPub renderers share the same layout; the list is turned into an array
        // before it is assigned below.
        val adRenderers  = arrayListOf<MoPubAdRenderer<*>>(
            AdMobNativeAdRenderer(R.layout.top_native_banner_ad_admob, true),
            FacebookNativeAdRenderer(R.layout.top_native_banner_ad_facebook, true),
            VerizonNativeAdRenderer(R.layout.top_native_banner_ad_mopub, true),
            MoPubNativeAdRenderer(R.layout.top_native_banner_ad_mopub, true)
        )

        adView?.renderers = adRenderers.toTypedArray();
        // The request is tied to the view lifecycle, not the fragment's, so it follows the view
        // when it is torn down.
        adView?.makeRequest(viewLifecycleOwner.lifecycle);
        val pb = v.findViewById<View>(ViewIds.progress_bar);
        pb?.visibility = View.VISIBLE;
        // ------------------------------------------------------------------------------------
        // Once loading is done, stop watching the status and show the loaded podcasts.
        viewModel.status.observe(viewLifecycleOwner, object : Observer<PodcastApiStatus> {
            override fun onChanged(status: PodcastApiStatus) {
                if (status == PodcastApiStatus.DONE) {
                    // Removing the status observer means a later status change cannot register a
                    // second podcasts observer.
                    viewModel.status.removeObserver(this)
                    viewModel.podcasts.observe(
                        viewLifecycleOwner,
                        { podcasts ->
                            val progressBar = v.findViewById<View>(ViewIds.progress_bar)
                            progressBar?.visibility = View.GONE

                            // A null or empty list only shows the empty text and leaves the
                            // adapter's earlier items in place.
                            if (podcasts.isNullOrEmpty()) {
                                val tv = v.findViewById<View>(ViewIds.empty_text)
                                tv?.visibility = View.VISIBLE

                            } else {
                                val tv = v.findViewById<View>(ViewIds.empty_text)
                                tv?.visibility = View.GONE
                                adapter.items = podcasts
                                // The whole list is redrawn, because no per-item change
                                // information is available.
                                adapter.notifyDataSetChanged()
                            }
                        })
                } else if (status == PodcastApiStatus.ERROR){
                    val tv = v.findViewById<View>(ViewIds.empty_text)
                    tv?.visibility = View.VISIBLE
                }
            }
        })

    }



    override fun onItemClicked(view: View, data: MediaItemData?, position: Int) {
        // A Refreshable activity gets openContent as a callback to run after its refresh; any
        // other activity opens the item at once.
        if (requireActivity() is Refreshable) {
            (requireActivity() as Refreshable).refresh { openContent(data) }
        } else {
            openContent(data)
        }
    }

    class PodcastAdapter(context: Context, listener : OnItemClickListener<MediaItemData>): BaseListAdapter<MediaItemData, RecyclerView.ViewHolder>(context, getRequestManager(context), listener) {
        override fun bindItem(holder: RecyclerView.ViewHolder, item: MediaItemData, position: Int) {
            // Holders come only from createViewHolder. Any other holder throws
            // ClassCastException.
            val pvh = holder as PodcastViewHolder
            // The !! throws NullPointerException if the base adapter holds no request manager.
            requestManager!!.load(item.imageUrl)
                .into(pvh.imageView)
            pvh.titleView.text = item.title
            pvh.subtitleView.text = item.subtitle
        }

        override fun createViewHolder(
            layoutInflater: LayoutInflater,
            viewGroup: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // attachToRoot is false because RecyclerView attaches item views itself.
            val v = layoutInflater.inflate(R.layout.fragment_news_podcasts_podcast_item, viewGroup, false)
            return PodcastViewHolder(v)
        }

        class PodcastViewHolder : RecyclerView.ViewHolder {
            val imageView: ImageView
            val titleView: TextView
            val subtitleView: TextView

            /**
             * The three lookups run once per holder, so bindItem sets images and text without
             * searching the item view again.
             */
            constructor(v: View) : super(v) {
                imageView = v.findViewById(ViewIds.image);
                titleView = v.findViewById(ViewIds.title)
                subtitleView = v.findViewById(ViewIds.subtitle)
            }

        }

    }

}
