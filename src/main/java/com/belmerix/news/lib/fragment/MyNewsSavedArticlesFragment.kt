/*
 * Lists the saved articles and opens the tapped one. onCreateView makes the adapter and gives it
 * to the RecyclerView. onViewCreated then observes the repository's saved-article data through the
 * activity-scoped view model, replacing the adapter's items on each update and showing the empty
 * text when the list is null or empty. A tap comes back through the adapter as onItemClicked,
 * which converts the entry and starts the article activity. onCreateView must run first, so the
 * adapter exists when the first data arrives.
 */
package com.belmerix.news.lib.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.FeedArticleActivity
import com.belmerix.news.lib.activity.MyNewsViewModel
import com.belmerix.news.lib.data.user.model.ArticleEntry
import app.res.BaseListAdapter
import app.res.OnItemClickListener
import app.res.showToast
import app.res.toFeedEntry

/**
 * Page 1 of My News: the articles saved for later, newest first; a tap opens the article.
 */
class MyNewsSavedArticlesFragment : Fragment(), OnItemClickListener<ArticleEntry> {

    /**
     * Scoped to the hosting activity rather than this fragment, so it outlives the fragment's
     * view.
     */
    private val viewModel: MyNewsViewModel by activityViewModels()
    private var adapter: SavedArticlesAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_my_news_saved_articles, container, false)
        adapter = SavedArticlesAdapter(this)
        view.findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(requireActivity())
            addItemDecoration(DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL))
            adapter = this@MyNewsSavedArticlesFragment.adapter
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val emptyText = view.findViewById<TextView>(R.id.empty_text)
        // Observed with the view's lifecycle, so updates stop when the view is destroyed, and a
        // new observer is added when the view is made again.
        viewModel.repository.loadSavedArticles().observe(viewLifecycleOwner) { entries ->
            adapter?.apply {
                // A null update counts as an empty list, and the whole list is redrawn because no
                // diff is computed.
                items = entries ?: emptyList()
                notifyDataSetChanged()
            }
            emptyText.isVisible = entries.isNullOrEmpty()
        }
    }

    override fun onItemClicked(view: View, item: ArticleEntry, position: Int) {
        // When toFeedEntry gives null, the error toast is shown instead of opening anything.
        item.toFeedEntry()?.let { feedEntry ->
            FeedArticleActivity.startForResult(requireActivity(), feedEntry, bundleOf("start_from" to "saved_articles"))
        } ?: requireActivity().showToast(R.string.toast_an_error_occurred)
    }

    /**
     * Inner, so it can call the fragment's requireActivity(); it only works while the fragment is
     * attached.
     */
    inner class SavedArticlesAdapter(listener: OnItemClickListener<ArticleEntry>) :
        BaseListAdapter<ArticleEntry, SavedArticlesAdapter.ViewHolder>(requireActivity(), null, listener) {

        override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(inflater.inflate(R.layout.fragment_my_news_saved_article_item, parent, false))

        override fun bindItem(holder: ViewHolder, item: ArticleEntry, position: Int) {
            holder.title.text = item.title
            holder.source.text = item.source
        }

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val title: TextView = itemView.findViewById(R.id.title)
            val source: TextView = itemView.findViewById(R.id.source)
        }
    }
}
