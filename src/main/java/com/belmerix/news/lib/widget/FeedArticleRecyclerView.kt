/*
 * Shows an article in an ad-blocking WebView inside an app bar, followed by a RecyclerView list of
 * related articles. The app bar starts at a computed fixed height. The read-more button either
 * calls onReadMore or sets expanded, which makes the bar wrap its content and hides the button.
 * Related articles go in through setRelatedArticles; FeedAdapter puts a header in front of them,
 * and clicks on articles are passed on to feedEntryClickListener. The WebView's history is saved
 * into the same Bundle as the frame's own state and restored from it.
 */
package com.belmerix.news.lib.widget

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.mopub.nativeads.MoPubRecyclerAdapter
import com.belmerix.news.lib.R
import com.belmerix.news.lib.data.feed.model.FeedEntry
import app.res.ArticleWebChromeClient
import app.res.ArticleWebViewClient
import app.res.BaseListAdapter
import app.res.OnItemClickListener
import app.res.WebViewEventsListener
import app.res.dpToPxScaled
import app.res.getNavigationBarHeight
import app.res.getPreferenceStore
import app.res.getRequestManager
import app.res.isInNightMode
import androidx.transition.TransitionManager
import org.adblockplus.libadblockplus.android.settings.AdblockHelper
import org.adblockplus.libadblockplus.android.webview.AdblockWebView

/**
 * The view is its own click listener for the read-more button and its own item listener for the
 * adapter.
 */
class FeedArticleRecyclerView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs, 0), View.OnClickListener,
    OnItemClickListener<FeedArticleRecyclerView.FeedAdapter.ListItem> {

    private val appBar: AppBarLayout
    private val webView: AdblockWebView
    private val recyclerView:RecyclerView
    private val readMoreButton: FrameLayout
    var feedEntryClickListener: OnItemClickListener<FeedEntry>? = null
    private var feedAdapter:FeedAdapter
    private var adapter:MoPubRecyclerAdapter? = null
    /**
     * title and url show whatever page the WebView has currently loaded, so they can be null
     * before anything loads.
     */
    val title: String?
        get() = webView.title
    val url: String?
        get() =  webView.url

    /**
     * The setter ignores assignments that don't change the value, so the app bar is resized only
     * on a real change.
     */
    var expanded : Boolean = false
        set(value) {
            if (field != value) {
                field = value
                updateAppBarHeight()
            }
        }

    var onPageStarted: ((WebView, String) -> Unit)? = null
    var onPageFinished: ((WebView, String) -> Unit)? = null
    /**
     * When this is set, it replaces the default read-more behaviour of expanding in place.
     */
    var onReadMore: (() -> Unit)? = null

    init {
        // The adapter is created before inflation, and is attached to the list near the end of
        // this block.
        feedAdapter = FeedAdapter(context, this)
        inflate(context, R.layout.feed_article_recycler_view, this)
        appBar = findViewById(R.id.app_bar)
        webView = findViewById(R.id.web_view)

        val provider = AdblockHelper.get().provider
        if (provider != null) {
            // The user's preferences decide whether ad blocking and acceptable ads are on, with
            // the library resources as defaults. If there is no provider, the engine settings are
            // left alone.
            provider.engine?.isEnabled = context.getPreferenceStore().getBoolean(
                "pref_ad_block_enabled",
                webView.resources.getBoolean(R.bool.config_ad_block_enabled)
            )
            provider.engine?.setAcceptableAdsEnabled(
                context.getPreferenceStore().getBoolean(
                    "pref_allow_acceptable_ads",
                    webView.resources.getBoolean(R.bool.config_allow_acceptable_ads)
                )
            )
        }
        webView.setProvider(provider)

        webView.setEventsListener(WebViewEventsListener())
        // Returning true for ACTION_MOVE uses up drag events before the WebView sees them, so
        // dragging doesn't scroll the WebView itself. Taps and other actions still reach it.
        webView.setOnTouchListener { v, event -> event.action == MotionEvent.ACTION_MOVE }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The renderer priority API only exists from API 26, so older devices skip it.
            webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false)
        }


        webView.clearHistory()
        webView.clearFormData()
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = true
        webView.settings.javaScriptEnabled = true
        webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        webView.settings.loadWithOverviewMode = false
        webView.settings.useWideViewPort = true
        webView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.settings.allowContentAccess = false
        webView.settings.databaseEnabled = false
        webView.settings.domStorageEnabled = false
        webView.settings.userAgentString = "Mozilla/5.0 (Linux; Android 5.1; A37f Build/LMY47V) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/74.0.3729.169 Mobile Safari/537.36"


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Force-dark is only available from API 29: it is forced on in night mode and left to
            // the page otherwise.
            webView.settings.forceDark = if (webView.resources.configuration.isInNightMode()) {
                WebSettings.FORCE_DARK_ON
            } else {
                WebSettings.FORCE_DARK_AUTO
            }
        }
        webView.webViewClient = ArticleWebViewClient(this, context)
        webView.webChromeClient = ArticleWebChromeClient(webView)

        readMoreButton = findViewById(R.id.read_more_button)
        readMoreButton.setOnClickListener(this)

        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.addItemDecoration(DividerItemDecoration(context, RecyclerView.VERTICAL))
        recyclerView.layoutManager = LinearLayoutManager(context,RecyclerView.VERTICAL,false)
        recyclerView.adapter = feedAdapter

        // The expanded setter does nothing for the default value false, so the initial collapsed
        // height has to be applied here.
        updateAppBarHeight()
    }

    private fun updateAppBarHeight() {
        appBar.layoutParams.also { params ->
            params.height = if (expanded) {
                ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                // The collapsed height is the sum of the display height, 56 dp, the status bar
                // height and the navigation bar height.
                val screenHeight = resources.displayMetrics.heightPixels
                val actionBarHeight = dpToPxScaled(56)
                val statusBarHeight: Int = run {
                    val resources = context.resources
                    // The status bar height is looked up by its system dimension name; if the
                    // lookup returns 0, it falls back to 24 dp on API 23 and newer and 25 dp below
                    // that.
                    val resourceId = resources.getIdentifier(
                        "status_bar_height",
                        "dimen",
                        "android"
                    )
                    if (resourceId > 0) resources.getDimensionPixelSize(resourceId) else
                        dpToPxScaled(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) 24 else 25)
                }
                val buttonNavHeight :Int = context.getNavigationBarHeight()
                screenHeight + actionBarHeight + statusBarHeight + buttonNavHeight
            }
        }
        // The changed height takes effect at the next layout.
        appBar.requestLayout()
        // The button is shown only while collapsed, because expanding is its only default effect.
        readMoreButton.isVisible = !expanded
        // With a null transition the framework uses its default transition, which animates the
        // changes from the next layout pass.
        TransitionManager.beginDelayedTransition(this, null)
    }

    override fun onClick(v: View) {
        if (v == readMoreButton) {
            // invoke() returns Unit, which is never null, so the run block executes only when
            // onReadMore is null.
            onReadMore?.invoke() ?: run {
                expanded = true
            }
        }
    }

    override fun onRestoreInstanceState(state: Parcelable) {
        // Only a Bundle carrying the super_state key written by onSaveInstanceState is unpacked;
        // any other state goes straight to FrameLayout.
        if (state is Bundle && state.containsKey("super_state")) {
            super.onRestoreInstanceState(state.getParcelable("super_state"))
            runCatching {
                // Errors from restoring the WebView are swallowed, so the frame's own state is
                // still restored.
                webView.restoreState(state)
            }
        } else {
            super.onRestoreInstanceState(state)
        }

    }

    override fun onSaveInstanceState(): Parcelable {
        // The WebView writes its state into the same Bundle as the frame's state, under its own
        // keys. If that fails, the frame's state is still returned.
        return bundleOf(  "super_state" to super.onSaveInstanceState()).also { savedState ->
            runCatching {
                webView.saveState(savedState)
            }
        }
    }

    fun setRelatedArticles(relatedArticles: List<FeedEntry>) {
        feedAdapter.submitRelatedArticles(relatedArticles)
    }

    /**
     * Clicks on the header are dropped, and the position is passed on unchanged.
     */
    override fun onItemClicked(view: View?, item: FeedAdapter.ListItem?, position: Int) {
        if (item is FeedAdapter.ArticleItem) {
            feedEntryClickListener?.onItemClicked(view, item.feedEntry, position)
        }
    }

    /**
     * Items and view types agree by position: submitRelatedArticles always puts the header at
     * index 0, and getItemViewType treats only position 0 as a header.
     */
    class FeedAdapter(context: Context, listener: OnItemClickListener<FeedAdapter.ListItem>) :
        BaseListAdapter<FeedAdapter.ListItem, FeedAdapter.BaseViewHolder>(context, getRequestManager(context), listener) {
        override fun bindItem(holder: BaseViewHolder, item: ListItem, position: Int) {
            when(item) {
                is HeaderItem -> {
                    (holder as HeaderViewHolder).titleView.text = item.title
                }
                is ArticleItem -> {
                    // requestManager must be non-null here, or the !! throws while binding.
                    requestManager!!.load(item.feedEntry.imageUrl).into((holder as ArticleViewHolder).imageView)
                    holder.titleView.text = item.feedEntry.title
                    holder.sourceView.text = item.feedEntry.source
                }
            }
        }

        override fun createViewHolder(
            layoutInflater: LayoutInflater,
            viewGroup: ViewGroup,
            viewType: Int
        ): BaseViewHolder {
            return when(viewType) {
                TYPE_HEADER -> {
                    val view = layoutInflater.inflate(
                        R.layout.ra_header_item,
                        viewGroup, false);
                    (HeaderViewHolder(view)).apply {
                        // The header title is set once when the holder is created, and is set
                        // again from the HeaderItem on each bind.
                        itemView.findViewById<TextView>(R.id.title).text =
                            context.getString(R.string.section_title_related_articles)
                    }
                }
                TYPE_ARTICLE -> {
                    val view = layoutInflater.inflate(
                        R.layout.ra_article_small_item,
                        viewGroup, false);
                    ArticleViewHolder(view)
                }
                else -> throw IllegalArgumentException("unrecognized view type, $viewType")
            }
        }

        override fun getItemViewType(position: Int): Int {
            // For example, 3 articles make 4 items: position 0 is the header and positions 1 to 3
            // are articles. An empty list still shows the header.
            return if (position == 0) TYPE_HEADER else TYPE_ARTICLE
        }

        fun submitRelatedArticles(list: List<FeedEntry>) {
            val items: MutableList<ListItem> =
            list.map {
                ArticleItem(
                    feedEntry =  it
                )

            }.toMutableList()
            // Putting the header in front shifts every article one position down, which is the
            // layout getItemViewType expects.
            items.add(0, HeaderItem(title = context.getString(R.string.section_title_related_articles)))
            this.items = items.toList()
            // The whole list is replaced, so every row is rebound rather than diffed.
            notifyDataSetChanged()
        }

        /**
         * Marker base type; bindItem works out the row kind from the subclass with a when check.
         */
        abstract class ListItem

        class ArticleItem(val feedEntry: FeedEntry): ListItem()

        class HeaderItem(val title:String): ListItem()


        abstract class BaseViewHolder(itemView:View):RecyclerView.ViewHolder(itemView)

        class ArticleViewHolder(itemView:View):BaseViewHolder(itemView) {
            val imageView: ImageView = itemView.findViewById(R.id.image)
            val titleView: TextView = itemView.findViewById(R.id.title)
            val sourceView:TextView = itemView.findViewById(R.id.source)
        }

        class HeaderViewHolder(itemView:View):BaseViewHolder(itemView) {
            val titleView: TextView = itemView.findViewById(R.id.title)
        }
    }

    /**
     * View type ids shared by getItemViewType and createViewHolder; any other value makes
     * createViewHolder throw.
     */
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ARTICLE = 1
    }
}
