/*
 * Lists blocked news sources and lets the user unblock them, with an undo that blocks the source
 * again. The view model's DAO LiveData feeds each emission to the adapter, which diffs it against
 * the current list. An adapter observer keeps the empty view in step with the item count. A delete
 * tap, an undo, or a source passed in the launch intent all go through one toggle that flips the
 * flag, saves it through the view model and reports the result in a snackbar. A native ad banner
 * is requested against the activity lifecycle.
 */
package com.belmerix.news.lib.activity.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.DividerItemDecoration
import app.res.AppResourceIds
import app.res.BaseActivity
import app.res.BaseListAdapter
import app.res.DrawableRes
import app.res.GlideUrls
import common.Logger
import app.res.OnItemClickListener
import app.res.ViewIds
import app.res.getRequestManager
import app.res.logException
import app.res.showToast
import com.belmerix.news.lib.R
import com.google.android.material.snackbar.Snackbar
import com.belmerix.launcher3.ads.LifecycleAwareNativeAdView
import com.belmerix.news.lib.activity.NewsSourcesViewModel
import com.belmerix.news.lib.data.feed.model.NewsSource
import kotlinx.coroutines.launch

class BlockedSourcesActivity : BaseActivity(), OnItemClickListener<NewsSource> {

    private val viewModel by viewModels<NewsSourcesViewModel>()
    lateinit var adapter: BlockedSourcesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        adapter = BlockedSourcesAdapter(this, this)
        // Registered before setContentView, so the lookup allows a null empty view.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                val empty = findViewById<View>(ViewIds.empty)
                // The empty view is visible only while the adapter holds zero items.
                empty?.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
            }

            // setItems dispatches ranged updates.
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = onChanged()

            // Changed and moved ranges leave the count as it is, so only inserts and removals are
            // forwarded to the check.
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = onChanged()
        })

        setContentView(R.layout.activity_blocked_sources)
        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val nativeBannerContainer = findViewById<LifecycleAwareNativeAdView>(ViewIds.native_banner)
        nativeBannerContainer.makeRequest(lifecycle)

        val recyclerView = findViewById<RecyclerView>(ViewIds.recycler_view)
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        recyclerView.adapter = adapter

        // Each emission replaces the whole list, and observing with this activity ties the
        // subscription to its lifecycle.
        viewModel.newsSourceDao.blockedSources().observe(this) { adapter.setItems(it.toMutableList()) }

        // A source passed in the launch intent is toggled once, on the first create (not when the
        // activity is recreated), so an unblocked source arrives here blocked.
        val newsSource = intent?.getParcelableExtra<NewsSource>("source")
        if (savedInstanceState == null) newsSource?.let { toggleNewsSourceBlocked(it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Mutates the passed instance in place and saves it with insert, so an undo that toggles the
     * same object again restores the earlier state. For example, a blocked source tapped becomes
     * unblocked and shows the removed snackbar, and its undo flips it back to blocked and shows
     * the named snackbar.
     */
    fun toggleNewsSourceBlocked(newsSource: NewsSource) {
        lifecycleScope.launch {
            runCatching {
                // The flag is flipped before saving, so on failure the object keeps the new value,
                // and the failure branch reads that value.
                newsSource.isBlocked = !newsSource.isBlocked
                viewModel.insert(newsSource)
                if (newsSource.isBlocked.not()) {
                    Snackbar.make(findViewById<View>(ViewIds.snackbar_container), AppResourceIds.item_removed, Snackbar.LENGTH_LONG)
                        .setAction(AppResourceIds.undo_loud) { toggleNewsSourceBlocked(newsSource) }
                        .show()
                } else {
                    Snackbar.make(findViewById<View>(ViewIds.snackbar_container), getString(AppResourceIds.blocked_sources_snackbar, newsSource.name), Snackbar.LENGTH_LONG)
                        .show()
                }
            }.onFailure { error ->
                Logger.d("toggleNewsSourceBlocked: error. %s", error.message)
                // Only a failed unblock gets a toast and a logged exception; a failed block is
                // logged to Logger only.
                if (newsSource.isBlocked.not()) {
                    showToast(AppResourceIds.toast_an_error_occurred)
                    logException(throwable = RuntimeException("error unblocking source", error))
                }
            }
        }
    }

    /**
     * Clicks come from an item's delete button through the adapter.
     */
    override fun onItemClicked(v: View, item: NewsSource, position: Int) {
        toggleNewsSourceBlocked(item)
    }

    class BlockedSourcesAdapter(context: Context, private val sourceListener: OnItemClickListener<NewsSource>) : BaseListAdapter<NewsSource, RecyclerView.ViewHolder>(context, getRequestManager(context), null) {

        override fun bindItem(viewHolder: RecyclerView.ViewHolder, item: NewsSource, position: Int) {
            val vh = viewHolder as SourceViewHolder
            // The favicons drawable covers loading, failed loads and a null load model alike.
            requestManager!!
                .load(GlideUrls.create(item.url))
                .placeholder(DrawableRes.favicons)
                .error(DrawableRes.favicons)
                .fallback(DrawableRes.favicons)
                .into(vh.icon)
            vh.name.text = item.name
            vh.url.text = item.url
            // The position is read at click time, so it follows later list shifts and can be
            // RecyclerView.NO_POSITION once the row is gone.
            vh.deleteButton.setOnClickListener {
                sourceListener.onItemClicked(it, item, vh.bindingAdapterPosition)
            }
        }

        override fun createViewHolder(layoutInflater: LayoutInflater, viewGroup: ViewGroup, viewType: Int): SourceViewHolder {
            val view = layoutInflater.inflate(R.layout.activity_blocked_sources_item, viewGroup, false)
            return SourceViewHolder(view)
        }

        /**
         * The JVM name differs from setItems, the name the setter for the items property assigned
         * below would take.
         */
        @JvmName("setItemList")
        fun setItems(items: List<NewsSource>) {
            // Identity uses full equality, so an edited source counts as a removal plus an
            // insertion, not a change. The diff reads the list still held by the adapter. For
            // example, old [A, B] and new [B] give one removal at position 0.
            val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize(): Int = itemCount

                override fun getNewListSize(): Int = items.size

                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return areContentsTheSame(oldItemPosition, newItemPosition)
                }

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return getItem(oldItemPosition) == items[newItemPosition]
                }

            }, true)
            // The new list is stored before dispatch, so when the empty-view observer runs it sees
            // the new itemCount.
            this.items = items
            diff.dispatchUpdatesTo(this)
        }

        /**
         * Caches the row's view lookups once per holder so binds don't search the layout again.
         */
        class SourceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val icon: ImageView = itemView.findViewById(ViewIds.icon)
            val name: TextView = itemView.findViewById(ViewIds.name)
            val url: TextView = itemView.findViewById(ViewIds.url)
            val deleteButton: ImageView = itemView.findViewById(ViewIds.delete)
        }
    }
}
