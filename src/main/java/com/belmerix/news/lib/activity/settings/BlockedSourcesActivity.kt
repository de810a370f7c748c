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
import app.res.AppUtils
import app.res.BaseListActivity
import app.res.BaseListAdapter
import app.res.DiffHelper
import app.res.FaviconHelper
import app.res.LayoutIds
import app.res.Logger2
import app.res.OnItemClickListener
import app.res.RDrawable
import app.res.RString
import app.res.RecyclerOffsetDecoration
import app.res.ViewIds
import com.google.android.material.snackbar.Snackbar
import com.belmerix.launcher3.ads.LifecycleAwareNativeAdView
import com.belmerix.news.lib.activity.NewsSourcesViewModel
import com.belmerix.news.lib.data.feed.model.NewsSource
import kotlinx.coroutines.launch

class BlockedSourcesActivity : BaseListActivity(), OnItemClickListener<NewsSource> {

    private val viewModel by viewModels<NewsSourcesViewModel>()
    lateinit var adapter: BlockedSourcesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        adapter = BlockedSourcesAdapter(this, this)
        // Registered before setContentView, so the lookup allows a null empty view. This runs only
        // on full data-set changes.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                val empty = findViewById<View>(ViewIds.empty)
                empty?.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
            }
        })

        setContentView(LayoutIds.activity_blocked_sources)
        k0(findViewById(ViewIds.toolbar))
        g0()?.m(true)

        val nativeBannerContainer = findViewById<LifecycleAwareNativeAdView>(ViewIds.native_banner)
        nativeBannerContainer.makeRequest(lifecycle)

        val recyclerView = findViewById<RecyclerView>(ViewIds.recycler_view)
        recyclerView.g(RecyclerOffsetDecoration(this, 1))
        recyclerView.adapter = adapter

        // Every emission replaces the whole list; the adapter diffs it against what is shown.
        viewModel.newsSourceDao.blockedSources().f(this) { adapter.setItems(it.toMutableList()) }

        // A source passed in the launch intent is toggled once on create, so an unblocked source
        // arrives here blocked.
        val newsSource = intent?.getParcelableExtra<NewsSource>("source")
        newsSource?.let { toggleNewsSourceBlocked(it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            g.b()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    fun toggleNewsSourceBlocked(newsSource: NewsSource) {
        lifecycleScope.launch {
            runCatching {
                // The flag is flipped on the same instance that is saved, so the undo action flips
                // this object back and saves it again.
                newsSource.isBlocked = !newsSource.isBlocked
                viewModel.insert(newsSource)
                // Only unblocking offers undo; blocking shows a plain confirmation naming the
                // source.
                if (newsSource.isBlocked.not()) {
                    Snackbar.h(findViewById(ViewIds.snackbar_container), RString.item_removed, Snackbar.LENGTH_LONG)
                        .j(RString.undo_loud) { toggleNewsSourceBlocked(newsSource) }
                        .n()
                } else {
                    Snackbar.i(findViewById(ViewIds.snackbar_container), getString(RString.blocked_sources_snackbar, newsSource.name), Snackbar.LENGTH_LONG)
                        .n()
                }
            }.onFailure { error ->
                Logger2.instance.log("toggleNewsSourceBlocked: error. %s", error.message)
                // The flag has already been flipped, so this reports failures of unblocking only;
                // failed blocks are just logged.
                if (newsSource.isBlocked.not()) {
                    AppUtils.showToastRes(this@BlockedSourcesActivity, RString.toast_an_error_occurred)
                    AppUtils.reportException(this@BlockedSourcesActivity, thr = RuntimeException("error unblocking source", error))
                }
            }
        }
    }

    override fun onItemClick(v: View, item: NewsSource, position: Int) {
        toggleNewsSourceBlocked(item)
    }

    class BlockedSourcesAdapter(context: Context, val listener: OnItemClickListener<NewsSource>) : BaseListAdapter<NewsSource>(context, AppUtils.getRequestManager(context), null) {

        override fun bindViewHolder(viewHolder: RecyclerView.ViewHolder, item: NewsSource, position: Int) {
            val vh = viewHolder as SourceViewHolder
            requestManager
                .n(FaviconHelper.instance.faviconUrl(item.url))
                .w(RDrawable.favicons)
                .k(RDrawable.favicons)
                .i(RDrawable.favicons)
                .N(vh.icon)
            vh.name.text = item.name
            vh.url.text = item.url
            vh.deleteButton.setOnClickListener {
                // The position is read when clicked rather than when bound, so it follows later
                // moves. It is -1 if the row was already removed.
                listener.onItemClick(it, item, vh.bindingAdapterPosition)
            }
        }

        override fun createViewHolder(layoutInflater: LayoutInflater, viewGroup: ViewGroup, viewType: Int): SourceViewHolder {
            val view = layoutInflater.inflate(LayoutIds.activity_blocked_sources_item, viewGroup, false)
            return SourceViewHolder(view)
        }

        override fun setItems(items: List<NewsSource>) {
            val diff = DiffHelper.calculateDiff(object : DiffHelper.Callback() {
                override fun oldListSize(): Int = itemCount

                override fun newListSize(): Int = items.size

                // Items match only when fully equal, so an edited source is shown as a removal
                // plus an insertion, not an in-place change.
                override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return areContentsTheSame(oldItemPosition, newItemPosition)
                }

                override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                    return getItem(oldItemPosition) == items[newItemPosition]
                }

            }, true)
            // The new list is stored after diffing against the old one through getItem, and before
            // dispatch, so rebinding rows read the new items.
            this.items = items
            diff.dispatchUpdatesTo(this)
        }

        class SourceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val icon: ImageView = itemView.findViewById(ViewIds.icon)
            val name: TextView = itemView.findViewById(ViewIds.name)
            val url: TextView = itemView.findViewById(ViewIds.url)
            val deleteButton: ImageView = itemView.findViewById(ViewIds.delete)
        }
    }

    companion object
}
