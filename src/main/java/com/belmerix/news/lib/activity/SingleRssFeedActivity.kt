/*
 * Shows the entries of one RSS feed in a pull-to-refresh list with native ads placed among them.
 * onCreate takes the feed from saved state or the launching intent, builds a feed adapter wrapped
 * in an ad adapter when the content source has a title, wires the collapsing header, refresh
 * control and list, then calls loadFeed. loadFeed observes the host's entries for the feed, and
 * handleFeedStatus fills in missing image and source fields before rebuilding the list. A click
 * marks the entry read, rebinds its row and opens the article screen.
 */
package com.belmerix.news.lib.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.mopub.nativeads.MoPubAdRenderer
import com.mopub.nativeads.MoPubNativeAdPositioning
import com.mopub.nativeads.MoPubRecyclerAdapter
import com.belmerix.launcher3.vo.Status
import com.belmerix.news.lib.R
import com.belmerix.news.lib.ads.renderer.AdMobNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.FacebookNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.MoPubNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.VerizonNativeAdRenderer
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.data.feed.model.RssFeed
import app.res.AdLoadedAnalyticsListener
import app.res.AnalyticsTracker
import app.res.ArticleViewHolder
import app.res.BaseActivity
import app.res.BaseViewHolder
import app.res.ContentInfo
import app.res.FeedAdapter
import app.res.FeedItem
import app.res.HorizontalPaddingDecoration
import common.Logger
import app.res.NativeAdAdapterFactory
import app.res.NativeAdUtils
import app.res.getAccentColor
import app.res.glideRequestsForActivity
import app.res.isNetworkAvailable
import app.res.Resource
import kotlin.math.abs

open class SingleRssFeedActivity : BaseActivity() {

    private lateinit var rssFeed: RssFeed

    private lateinit var host: CustomContentHostImpl

    private var adapter: FeedAdapter? = null

    private var moPubAdapter: MoPubRecyclerAdapter? = null

    /**
     * A fixed key; the activity's content key and ContentSource's key both return it, so ads
     * analytics and the host share the same key.
     */
    private val feedKey: String
        get() = "news_feed"

    override fun getContentKey(): String = feedKey

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state wins over the intent extra, so a recreated activity reuses the feed it saved
        // in onSaveInstanceState under the same "feed" key.
        var feed: RssFeed? = savedInstanceState?.getParcelable("feed")
        if (feed == null) {
            feed = intent?.getParcelableExtra<RssFeed?>("feed")
            if (feed == null) {
                Logger.d("onCreate: must provide rss feed intent extra")
                Toast.makeText(this, R.string.toast_an_error_occurred, Toast.LENGTH_SHORT).show()
                finish()
                return
            }
        }

        rssFeed = feed

        // contentSource is a property initializer, so it already exists when onCreate builds this
        // host; the host's placeholder is that source.
        host = object : CustomContentHostImpl(this@SingleRssFeedActivity) {
            override fun getPlaceholder(): ContentInfo? = contentSource
        }

        host.setItemClickListener {
            view, feedEntry, position -> onFeedEntryClicked(view, feedEntry, position)
        }

        // The title comes from a string resource; when it is empty no adapters are built, no ads
        // load, and both adapter fields stay null.
        if (!host.getPlaceholder()?.getTitle().isNullOrEmpty()) {
            adapter = object : FeedAdapter(this, host, host, host) {
                // Article rows hide their image and summary after the normal bind: each row shows
                // its title, source and time.
                override fun bindItem(viewHolder: BaseViewHolder<*>, item: FeedItem, position: Int) {
                    super.bindItem(viewHolder, item, position)
                    if (viewHolder is ArticleViewHolder) {
                        viewHolder.image?.visibility = View.GONE
                        viewHolder.summary?.visibility = View.GONE
                    }
                }
            }

            // By MoPub client positioning the first ad sits at list position 2 and then repeats
            // every 6 positions, giving ads at 2, 8, 14 and so on.
            val positioning = MoPubNativeAdPositioning.MoPubClientPositioning()
                .addFixedPosition(2)
                .enableRepeatingPositions(6)

            // The wrapper takes the feed adapter plus one renderer per ad network; the Verizon and
            // MoPub renderers share one layout.
            moPubAdapter = NativeAdAdapterFactory.create(
                this,
                adapter!!,
                positioning,
                *arrayOf<MoPubAdRenderer<*>>(
                    AdMobNativeAdRenderer(R.layout.cc_native_ad_lg_admob, false),
                    FacebookNativeAdRenderer(R.layout.cc_native_ad_lg_facebook, false),
                    VerizonNativeAdRenderer(R.layout.cc_native_ad_lg_mopub, false),
                    MoPubNativeAdRenderer(R.layout.cc_native_ad_lg_mopub, false)
                )
            ).apply {
                // Inside apply, this is the new ad adapter; loaded ads are reported under
                // contentSource's key.
                setAdLoadedListener(
                    AdLoadedAnalyticsListener(
                        this,
                        contentSource.getKey(),
                        AnalyticsTracker.getInstance(this@SingleRssFeedActivity)
                    )
                )
            }

            // The placeholder title was checked non-empty just above, and names the ad request.
            NativeAdUtils.loadAds(
                this,
                moPubAdapter!!,
                host.getPlaceholder()!!.getTitle(),
                false
            )
        }

        setContentView(R.layout.activity_single_rss_feed)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The bar's title is the feed's name and icon below, not the screen's label.
        supportActionBar?.setDisplayShowTitleEnabled(false)

        // The header animation follows the app bar's collapse: the offset runs from 0 to minus the
        // scroll range, so with a range of 200 an offset of -50 gives progress 0.25.
        findViewById<AppBarLayout>(R.id.app_bar)?.let { appBar ->
            appBar.findViewById<MotionLayout?>(R.id.motion_layout)?.let { motionLayout ->
                appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, i ->
                    motionLayout.progress = abs(i).toFloat() / appBarLayout.totalScrollRange
                })
            }
        }

        findViewById<TextView?>(R.id.name)?.let {
            it.text = rssFeed.name
        }

        glideRequestsForActivity(this)
            .asBitmap()
            .load(rssFeed.icon)
            .into(findViewById<ImageView>(R.id.icon))

        // Pulling down reloads through loadFeed; the spinner uses the app's accent color.
        findViewById<SwipeRefreshLayout>(R.id.refresh_layout).run {
            setColorSchemeColors(getAccentColor(this@SingleRssFeedActivity))
            setOnRefreshListener { loadFeed() }
        }

        findViewById<RecyclerView>(R.id.recycler_view).run {
            addItemDecoration(
                HorizontalPaddingDecoration(
                    this@SingleRssFeedActivity,
                    this@SingleRssFeedActivity.resources.getDimensionPixelSize(R.dimen.listPaddingHorizontal)
                )
            )
            // The list gets the ad adapter, not the feed adapter, so list positions count ad slots
            // too.
            adapter = moPubAdapter
        }

        loadFeed()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Releases the ad adapter's resources; nothing to release when no adapters were built.
        moPubAdapter?.destroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow acts exactly like the back button.
                onBackPressedDispatcher.onBackPressed()

                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("feed", rssFeed)
    }

    fun loadFeed() {
        // With no connection nothing is requested and the current list stays as it is; the
        // spinners stop.
        if (!isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT).show()
            findViewById<View?>(R.id.progress_bar)?.visibility = View.GONE
            findViewById<SwipeRefreshLayout?>(R.id.refresh_layout)?.isRefreshing = false
            return
        }

        feedEntries(rssFeed)
            .observe(this, { handleFeedStatus(it) })
    }

    /** The entries of [feed] for one load: the stored feed's, synced first. */
    protected open fun feedEntries(feed: RssFeed) = host.getFeedEntries(feed)

    /**
     * Only SUCCESS and ERROR are handled; any other status, such as loading, leaves the list and
     * spinners unchanged.
     */
    private fun handleFeedStatus(feed: Resource<List<FeedEntry>>) {
        when (feed.status) {
            Status.SUCCESS -> {
                // Missing data is shown as an empty list rather than treated as an error.
                val feedEntries = feed.data ?: emptyList()

                for (feedEntry in feedEntries) {
                    // Entries without an image get one derived from the article URL
                    if (TextUtils.isEmpty(feedEntry.imageUrl)) {
                        // The article URL fills the base_image_url format string; entries are
                        // changed in place, so the adapter reads the filled value.
                        feedEntry.imageUrl = getString(R.string.base_image_url, feedEntry.url!!)
                    }

                    // When the entry has no source name, both name and URL fall back to the feed's
                    // own, so the row still credits a source.
                    if (TextUtils.isEmpty(feedEntry.sourceName)) {
                        feedEntry.sourceName = rssFeed.name
                        feedEntry.sourceUrl = rssFeed.url
                    }
                }

                adapter!!.apply {
                    // Items are rebuilt from scratch on each success and every row rebinds, which
                    // also clears rows from an earlier load or refresh.
                    items = buildItems(feedEntries, true)
                    notifyDataSetChanged()
                }

                // Both the first-load progress bar and the pull-to-refresh spinner stop, whichever
                // started this load.
                findViewById<View?>(R.id.progress_bar)?.visibility = View.GONE
                findViewById<SwipeRefreshLayout?>(R.id.refresh_layout)?.isRefreshing = false
            }
            Status.ERROR -> {
                Toast.makeText(this, R.string.toast_an_error_occurred, Toast.LENGTH_SHORT).show()
                // Any load error closes the screen, even after entries were already shown.
                finish()
            }
            else -> {}
        }
    }

    private fun onFeedEntryClicked(view: View, feedEntry: FeedEntry, position: Int) {
        // Marked read before the row is rebound so the change shows right away. The position is
        // the list's, ads included, so the ad adapter rebinds the row.
        feedEntry.isRead = true

        moPubAdapter?.notifyItemChanged(position)

        // The extras tag the opening as coming from the user feed, keyed by the feed name, or an
        // empty string when it has none.
        FeedArticleActivity.start(
            this,
            feedEntry,
            bundleOf(
                "start_from" to "user_feed",
                "key" to (rssFeed.name ?: "")
            )
        )
    }

    /**
     * Describes this screen's content to the host and ad analytics: the shared feed key and a
     * title from resources.
     */
    inner class ContentSource : ContentInfo {
        override fun getKey(): String = feedKey

        override fun getTitle(): String = getString(R.string.native_news_feed)
    }

    private val contentSource = ContentSource()
}
