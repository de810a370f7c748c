/*
 * Lets the user pick a feed to hand back to the calling activity, from popular suggestions, from
 * text search results or from a typed URL. onCreate wires everything: the adapter, a SearchFilter
 * whose results replace the adapter's items as the query changes, a one-shot observer that fills
 * suggestions from the view model, and the views. Choosing a row goes through returnFeedResult,
 * which sets RESULT_OK with the item under "feed" and finishes. Any other exit keeps the
 * RESULT_CANCELED set at creation. A typed URL is normalized and checked locally before a progress
 * dialog shows and the validation job runs.
 */
package com.belmerix.news.lib.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.webkit.URLUtil
import android.widget.EditText
import android.widget.Filterable
import android.widget.ProgressBar
import androidx.activity.viewModels
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belmerix.launcher3.dialogs.EditTextDialog
import com.belmerix.launcher3.dialogs.ProgressDialogFragment
import com.belmerix.news.lib.model.FeedSearchResult
import com.belmerix.news.lib.R
import app.res.AppResourceIds
import app.res.dpToPx
import app.res.forceShowPopupIcon
import app.res.showToast
import app.res.validateFeedUrl
import app.res.AdapterSpanSizeLookup
import app.res.BaseActivity
import app.res.BaseSearchDialog
import app.res.SourceBlacklist
import app.res.ItemClickListener
import app.res.SearchCallbacks
import app.res.SearchFilter
import app.res.ValidationListener
import app.res.ViewIds
import app.res.SpacingItemDecoration
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class FeedSearchActivity : BaseActivity(),
    Filterable,
    SearchCallbacks,
    ItemClickListener<FeedSearchResult> {

    private val viewModel: FeedSearchViewModel by viewModels()
    private var searchFilter: SearchFilter? = null
    /**
     * Public so DefaultFeedsObserver can push suggestions into it; null only before onCreate
     * assigns it.
     */
    var resultsAdapter: SearchResultAdapter? = null

    private var searchText: EditText? = null
    private var progressBar: ProgressBar? = null
    private var recyclerView: RecyclerView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        // Replaces the default entry animation with a slide up while the previous screen fades
        // out.
        overridePendingTransition(R.anim.slide_in_up, android.R.anim.fade_out)
        super.onCreate(savedInstanceState)
        // Default result that stays unless returnFeedResult replaces it, so closing any other way
        // reports cancellation.
        setResult(Activity.RESULT_CANCELED)

        val adapter = SearchResultAdapter(this, android.R.layout.simple_list_item_1, ::onItemClick)
        resultsAdapter = adapter

        // Runs with each filter result: the current query is stored for highlighting, the results
        // replace the adapter items, and the listener is set so result rows get click handlers.
        val filter = SearchFilter(this) { results: ArrayList<FeedSearchResult?>? ->
            adapter.listener = this
            adapter.query = searchText?.text.toString()
            adapter.items = results
            adapter.notifyDataSetChanged()
        }
        filter.activity = this
        searchFilter = filter

        // Popular feeds are shown until the user searches
        val defaultFeedsLiveData = viewModel.getPopularFeeds()

        // Registered before setContentView; LiveData delivers only once this activity is started,
        // by which time the views and resultsAdapter exist.
        val observer = DefaultFeedsObserver(defaultFeedsLiveData, this, this)
        defaultFeedsLiveData.observe(this, observer)

        setContentView(R.layout.activity_feed_search)

        // A tap on the root view finishes with the canceled result.
        findViewById<View>(ViewIds.root).setOnClickListener { finish() }
        findViewById<View>(ViewIds.overflow).setOnClickListener { overflow: View ->
            val popupMenu = PopupMenu(this, overflow, Gravity.END)
            popupMenu.menuInflater.inflate(R.menu.dialog_feed_search, popupMenu.menu)
            popupMenu.setOnMenuItemClickListener { item -> onOverflowItemSelected(item) }
            forceShowPopupIcon(popupMenu)
            popupMenu.show()
        }

        val txtSearch = findViewById<EditText>(ViewIds.txt_search)
        txtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every text change re-runs the filter with the full current text.
                searchFilter?.filter(s)
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        searchText = txtSearch

        val progressBar = findViewById<ProgressBar>(ViewIds.progress_bar)
        this.progressBar = progressBar

        val recyclerView = findViewById<RecyclerView>(ViewIds.recycler_view)
        // The same 8dp is used for item spacing and list padding.
        recyclerView.addItemDecoration(SpacingItemDecoration(8.dpToPx()))
        val padding = 8.dpToPx()
        recyclerView.setPadding(padding, padding, padding, padding)

        // Two columns; AdapterSpanSizeLookup receives the adapter and this span count of 2.
        val listManager = GridLayoutManager(this, 2)
        listManager.spanSizeLookup = resultsAdapter?.let {
            AdapterSpanSizeLookup(it, listManager.spanCount)
        }

        recyclerView.layoutManager = listManager
        recyclerView.adapter = resultsAdapter
        this.recyclerView = recyclerView
    }

    override fun onLoadingStarted() {
        // Posted to the UI thread so callers on any thread can change view visibility.
        runOnUiThread { setLoadingState(true) }
    }

    override fun onLoadingFinished() {
        runOnUiThread { setLoadingState(false) }
    }

    override fun onSelected(dialog: BaseSearchDialog?, item: FeedSearchResult, position: Int) {
        returnFeedResult(item)
    }

    override fun onResume() {
        super.onResume()
        // Focus the search input.
        searchText?.requestFocus()
    }

    private fun onOverflowItemSelected(item: MenuItem): Boolean {
        // Only the enter-URL item is handled; returning false leaves other items to default
        // handling.
        return if (item.itemId == ViewIds.item_enter_url) {
            val dialog = EditTextDialog()

            val title = getString(AppResourceIds.dialog_title_enter_a_url)
            val hint = "https://www.example.com/rss.xml"
            val listener = EditTextDialog.Listener(::onUrlEntered)
            val theme: Int = R.style.FeatureTheme_Dialog_Alert

            // Arguments read by EditTextDialog; text is null, so the field starts empty with only
            // the example hint.
            val bundle = Bundle()
            bundle.putString("title", title)
            bundle.putString("hint", hint)
            bundle.putString("text", null)
            bundle.putInt("theme", theme)
            dialog.arguments = bundle
            dialog.listener = listener
            dialog.show(supportFragmentManager, EditTextDialog.TAG)

            true
        } else {
            false
        }
    }

    private fun onUrlEntered(url: String) {
        if (TextUtils.isEmpty(url)) {
            showToast(AppResourceIds.toast_invalid_feed_url)
            return
        }
        val feedUrl = if (!URLUtil.isNetworkUrl(url)) "https://$url" else url
        if (!URLUtil.isValidUrl(feedUrl)) {
            showToast(AppResourceIds.toast_invalid_feed_url)
        } else if (SourceBlacklist.getBlacklist(this).contains(Uri.parse(feedUrl).host)) {
            showToast(AppResourceIds.toast_invalid_feed_url)
        } else {
            val message = getString(AppResourceIds.dialog_title_validating_feed_url)
            val progressDialog = ProgressDialogFragment()
            val bundle = Bundle()
            bundle.putString("message", message)
            bundle.putBoolean("dark_theme", false)
            progressDialog.arguments = bundle
            progressDialog.listener = null
            progressDialog.show(supportFragmentManager, ProgressDialogFragment.TAG)

            // ValidationListener receives this activity and the progress dialog and runs when the
            // validation job completes.
            validateFeedUrl(this, feedUrl)
                .invokeOnCompletion(ValidationListener(this, progressDialog))
        }
    }

    override fun finish() {
        super.finish()
        // Called after super.finish so every exit, including returnFeedResult, uses the slide-down
        // exit animation.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_down)
    }

    private fun onItemClick(view: View, item: FeedSearchResult, position: Int) {
        returnFeedResult(item)
    }

    fun returnFeedResult(item: FeedSearchResult) {
        // The item travels as an Intent extra, so FeedSearchResult must be a type putExtra
        // accepts.
        setResult(Activity.RESULT_OK, Intent().putExtra("feed", item))
        finish()
    }

    private fun setLoadingState(isLoading: Boolean) {
        // The list and the progress bar are always opposite: loading hides results and shows the
        // spinner.
        recyclerView?.visibility = if (isLoading) View.GONE else View.VISIBLE
        progressBar?.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    /**
     * Returns null before onCreate has created the filter.
     */
    override fun getFilter() = searchFilter

}
