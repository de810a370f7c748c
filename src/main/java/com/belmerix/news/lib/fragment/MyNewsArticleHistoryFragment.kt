/*
 * Shows the user's article history as a swipe-to-remove list under a native ad. When the view is
 * created, a progress bar appears and the repository's history LiveData is observed. Each emission
 * rebuilds the adapter rows, and the data observer registered in onCreate then toggles the empty
 * layout. Each row offers a go-to-source action and a remove action. Removing an entry deletes it
 * through the activity-scoped view model and shows an undo snackbar that restores it. The options
 * menu clears the whole history after a confirmation dialog.
 */
package com.belmerix.news.lib.fragment

import android.content.DialogInterface
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextPaint
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.belmerix.launcher3.ads.LifecycleAwareNativeAdView
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.CustomContentActivity
import com.belmerix.news.lib.activity.FeedArticleActivity
import com.belmerix.news.lib.activity.MyNewsViewModel
import com.belmerix.news.lib.ads.renderer.AdMobNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.FacebookNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.MoPubNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.VerizonNativeAdRenderer
import com.belmerix.news.lib.data.user.model.ArticleEntry
import com.belmerix.news.lib.menu.GoToSourceAction

import app.res.ArticleAdapter
import common.ArticleAdapterItem
import common.DeleteSwipeCallback
import common.DragStartListener
import common.Logger
import common.MenuAction
import common.RemoveAction
import app.res.SimpleAdapterDataObserver
import app.res.createConfirmDialog
import app.res.getAccentColor
import app.res.showToast
import app.res.spToPx
import app.res.toFeedEntry

import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class MyNewsArticleHistoryFragment : Hilt_MyNewsArticleHistoryFragment(), CustomContentActivity.TabbedContent, DragStartListener {

    /**
     * Scoped to the host activity, so any fragment of that activity gets this same view model
     * instance.
     */
    private val viewModel: MyNewsViewModel by activityViewModels()

    /* DragStartListener implementation */

    private var itemTouchHelper: ItemTouchHelper? = null

    /**
     * Does nothing until onViewCreated has stored the helper, because the field starts out null.
     */
    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
        itemTouchHelper?.startDrag(viewHolder)
    }


    /* Lifecycle override */

    private var adapter: ArticleAdapter? = null

    /**
     * Holds the last list emitted by the history LiveData. It stays null until the first emission,
     * and while it is null onRemoveArticleEntry neither deletes nor shows a snackbar.
     */
    private var articleEntries: List<ArticleEntry>? = null

    private var progressBar: View? = null

    /**
     * Null before onViewCreated, so data-change notifications that arrive earlier are ignored
     * through the safe call.
     */
    private var emptyLayout: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Required for onCreateOptionsMenu to run and add the clear-history item.
        setHasOptionsMenu(true)

        adapter = ArticleAdapter(requireActivity(), this, ::onArticleEntryClicked)
        // Only onChanged is overridden, so the empty layout reacts to notifyDataSetChanged, which
        // updateAdapterItems calls, but not to finer item notifications.
        adapter?.registerAdapterDataObserver(object : SimpleAdapterDataObserver() {
            override fun onChanged() {
                // A null adapter counts as 0 items. For example, 0 rows shows the empty layout and
                // 3 rows hides it.
                emptyLayout?.visibility = if ((adapter?.itemCount ?: 0) != 0) View.GONE else View.VISIBLE
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.fragment_my_news_article_history, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_my_news_acticle_history, container, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Only the clear-history item is handled here. Returning true consumes it, and every other
        // item goes to the superclass.
        return if (item.itemId == R.id.item_clear_history) {
            Logger.get().d(
                    "${Throwable().stackTrace[0].className.substringAfterLast('.')}:" +
                            "${Throwable().stackTrace[0].methodName}[${Throwable().stackTrace[0].lineNumber}] - " +
                            "onClearArticleHistory:"
            )

            // The history is cleared only when the dialog invokes clearArticleHistory, whose
            // (dialog, which) parameters match the listener shape.
            createConfirmDialog(requireActivity(),
                    title = getString(R.string.dialog_title_clear_history),
                    message = getString(R.string.dialog_message_clear_history),
                    listener = ::clearArticleHistory
            ).show()

            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        progressBar = view.findViewById(R.id.progress_bar)

        // Fills the shared empty layout with history-specific text. If the title or text view is
        // missing, it is skipped through the safe calls.
        emptyLayout = view.findViewById<View>(R.id.empty_layout)?.apply {
            findViewById<TextView>(R.id.title)?.text = getString(R.string.empty_text_my_news_history_title)
            findViewById<TextView>(R.id.text)?.text = getString(R.string.empty_text_my_news_history_text)
        }

        // If the layout has no recycler view, no touch helper is created and onStartDrag stays a
        // no-op.
        view.findViewById<RecyclerView>(R.id.recycler_view)?.let {

            it.addItemDecoration(DividerItemDecoration(requireActivity(), RecyclerView.VERTICAL))

            val removeColor = ContextCompat.getColor(requireActivity(), R.color.md_red_400)

            val removeIcon = ContextCompat.getDrawable(requireActivity(), R.drawable.ic_close_white_24dp)
            // The icon and the label paint share the same red, so the swipe background shows a red
            // icon next to bold red text.
            removeIcon?.setTint(removeColor)

            val callback = DeleteSwipeCallback(
                    this,
                    removeIcon,
                    requireActivity(),
                    getString(R.string.remove),
                    TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
                        typeface = Typeface.DEFAULT_BOLD
                        // Converts 18sp to pixels, then to the float that TextPaint expects.
                        textSize = 18.spToPx().toFloat()
                        style = Paint.Style.FILL
                        color = removeColor
                    }
            )

            // Kept in a field so that onStartDrag can start drags on this helper.
            itemTouchHelper = ItemTouchHelper(callback).apply {
                attachToRecyclerView(it)
            }

            it.adapter = adapter
        }

        view.findViewById<LifecycleAwareNativeAdView>(R.id.ad_view)?.apply {
            renderers = arrayOf(
                            AdMobNativeAdRenderer(R.layout.top_native_banner_ad_admob, true),
                            FacebookNativeAdRenderer(R.layout.top_native_banner_ad_facebook, true),
                            VerizonNativeAdRenderer(R.layout.top_native_banner_ad_mopub, true),
                            MoPubNativeAdRenderer(R.layout.top_native_banner_ad_mopub, true)

                    )
            // Passes the view's lifecycle rather than the fragment's, because the view can be
            // destroyed and rebuilt while the fragment lives on.
            makeRequest(viewLifecycleOwner.lifecycle)
        }

        Logger.get().d(
                "${Throwable().stackTrace[0].className.substringAfterLast('.')}:" +
                        "${Throwable().stackTrace[0].methodName}[${Throwable().stackTrace[0].lineNumber}] - " +
                        "loadArticleHistory: "
        )

        // Stays visible until the first emission reaches updateAdapterItems.
        progressBar?.visibility = View.VISIBLE
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed. Each
        // recreated view therefore registers exactly one fresh observer.
        viewModel.repository.loadArticleHistory().observe(viewLifecycleOwner, ::updateAdapterItems)

    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // Empty
    }

    /**
     * Every emission rebuilds all rows from scratch rather than diffing. The notifyDataSetChanged
     * call at the end then drives the empty-layout observer. For example, an empty emission hides
     * the progress bar and shows the empty layout.
     */
    private fun updateAdapterItems(items: List<ArticleEntry>) {
        progressBar?.visibility = View.GONE

        Logger.get().d(
                "${Throwable().stackTrace[0].className.substringAfterLast('.')}:" +
                        "${Throwable().stackTrace[0].methodName}[${Throwable().stackTrace[0].lineNumber}] - " +
                        "updateAdapterItems: "
        )

        adapter?.apply {
            this.items = if (items.isEmpty()) {
                emptyList()
            } else {
                items.map { articleEntry ->
                    ArticleAdapterItem(
                            articleEntry,
                            listOf<MenuAction>(
                                    GoToSourceAction(requireActivity(), articleEntry),
                                    RemoveAction(requireActivity()) { entry ->
                                        Logger.get().d(
                                                "${Throwable().stackTrace[0].className.substringAfterLast('.')}:" +
                                                        "${Throwable().stackTrace[0].methodName}[${Throwable().stackTrace[0].lineNumber}] - " +
                                                        "onClick: remove entry"
                                        )
                                        // The row's own entry at the time of the tap: a position
                                        // from this update would be stale once a row is removed.
                                        onRemoveArticleEntry(entry)
                                    }
                            )
                    )
                }
            }
            // Triggers onChanged in the observer from onCreate, which is how the empty layout
            // stays in sync.
            notifyDataSetChanged()
        }

        // Stored after the rows are built so that later removals copy the newest list.
        articleEntries = items
    }

    /**
     * Both the dialog and the button index are ignored. The rows change only when the observed
     * history emits again.
     */
    private fun clearArticleHistory(dialog: DialogInterface, which: Int) {
        viewModel.clearArticleHistory()
    }

    /**
     * The position is unused. Only the entry itself is converted and passed on.
     */
    private fun onArticleEntryClicked(view: View, articleEntry: ArticleEntry?, position: Int) {
        Logger.get().d(
                "${Throwable().stackTrace[0].className.substringAfterLast('.')}:" +
                        "${Throwable().stackTrace[0].methodName}[${Throwable().stackTrace[0].lineNumber}] - " +
                        "onArticleEntryClicked: "
        )
        // A row without an article, or one that toFeedEntry cannot convert, gets a toast instead.
        articleEntry?.toFeedEntry()?.let { feedEntry ->
            FeedArticleActivity.startForResult(
                    requireActivity(),
                    feedEntry,
                    bundleOf("start_from" to "article_history")
            )
        } ?: run {
            // Reached when the entry is null or toFeedEntry returns null.
            requireActivity().showToast(R.string.toast_an_error_occurred)
        }
    }

    /**
     * The visible rows are not touched here. A row disappears only when the observed history emits
     * without it.
     */
    private fun onRemoveArticleEntry(removedEntry: ArticleEntry) {
        Logger.get().d(
                "${Throwable().stackTrace[0].className.substringAfterLast('.')}:" +
                        "${Throwable().stackTrace[0].methodName}[${Throwable().stackTrace[0].lineNumber}] - " +
                        "onRemoveArticleEntry: "
        )
        // Does nothing before the first history emission. The removal is applied to a copy,
        // matched by equality, so the cached list is replaced rather than mutated.
        articleEntries?.toMutableList()?.let { mutableList ->
            mutableList.remove(removedEntry)
            // The delete is sent whether or not the snackbar can be shown below.
            viewModel.deleteArticleEntry(removedEntry)

            // The snackbar needs this coordinator. If the coordinator is absent, the entry is
            // still deleted but no undo is offered.
            view?.findViewById<CoordinatorLayout>(R.id.list_coordinator)?.let { view ->
                Snackbar.make(view, R.string.toast_entry_removed, Snackbar.LENGTH_LONG).apply {
                    setAction(R.string.undo_loud) {
                        // Restores the same entry object that was removed. The cached list regains
                        // it only with a later emission.
                        viewModel.restoreArticleEntry(removedEntry)
                    }
                    // Uses the activity's accent color so the undo action stands out from the
                    // message.
                    setActionTextColor(getAccentColor(requireActivity()))
                    show()
                }
            }

            // Replaces the cache with the shortened copy, so a second removal of the same entry
            // finds nothing to drop.
            articleEntries = mutableList.toList()
        }
    }
}
