/*
 * Serves one RecyclerView in two modes: while the inherited search items are empty it shows
 * suggested feeds with icon and title, otherwise search results with the query highlighted. The
 * mode applies to the whole list, not per row, so item count, view type and binding switch
 * together when the filter fills or clears items. suggestedFeeds is set from outside and shows
 * only after notifyDataSetChanged.
 */
package com.belmerix.news.lib.activity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.belmerix.news.lib.model.FeedSearchResult
import app.res.getThemeColor
import app.res.glideRequests
import com.belmerix.news.lib.R
import app.res.ItemClickHandler
import app.res.Highlighter
import app.res.SearchAdapter
import app.res.ViewIds

class SearchResultAdapter(
    context: Context,
    layoutResId: Int,
    private val onItemClick: ((View, FeedSearchResult, Int) -> Unit)?
) : SearchAdapter<FeedSearchResult>(context, layoutResId, null) {

    /**
     * Holder for suggestion rows that looks up the icon and title views once.
     */
    class DefaultFeedViewHolder(view: View) : ViewHolder(view) {
        val icon: ImageView = view.findViewById(ViewIds.icon)
        val title: TextView = view.findViewById(ViewIds.title)
    }

    private val layoutInflater = LayoutInflater.from(context)
    private val requestManager = glideRequests(context)
    /**
     * Theme and highlight colors are resolved once, when the adapter is built.
     */
    private val textColor = context.getThemeColor(android.R.attr.textColorPrimary)
    private val highlightColor = ContextCompat.getColor(
        context, R.color.searchDialogResultHighlightColor
    )

    var suggestedFeeds: List<FeedSearchResult> = emptyList()

    /**
     * E.g. with items null or empty and 5 suggestions there are 5 rows; with 3 search results
     * there are 3 rows and the suggestions are hidden.
     */
    override fun getItemCount() = when {
        items?.isNotEmpty() == true -> super.getItemCount()
        else -> suggestedFeeds.size
    }

    /**
     * Type 0 is a suggestion row and 1 a search result; every position gets the same type.
     */
    override fun getItemViewType(position: Int) = when {
        items?.isNotEmpty() == true -> 1
        else -> 0
    }


    @Suppress("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            0 -> {//default feed recommendations
                val default = holder as DefaultFeedViewHolder
                val item = suggestedFeeds[position]
                // Glide loads the feed icon into the row.
                requestManager.load(item.icon).into(default.icon)
                default.title.text = item.title

                default.itemView.setOnClickListener {
                    // Reads the holder's position at click time so it stays current after list
                    // changes.
                    val position = holder.bindingAdapterPosition
                    onItemClick?.invoke(default.itemView, item, position)
                }
            }

            1 -> {//got search results
                val item = items[position]
                binder?.bind(holder, item, position)

                val textView = holder.view.findViewById<TextView>(android.R.id.text1)
                textView.setTextColor(resolveColor(R.color.searchDialogResultColor))

                val text = query
                if (text != null && highlightEnabled) {
                    textView.text = Highlighter.highlight(
                        item.title,
                        text,
                        resolveColor(R.color.searchDialogResultHighlightColor)
                    )
                } else {
                    textView.text = item.title
                }

                // Result rows become clickable only after the activity's filter callback has set
                // listener.
                if (listener != null) {
                    holder.view.setOnClickListener(ItemClickHandler(this, item, position))
                }

                val viewById = holder.itemView.findViewById<TextView>(android.R.id.text1)
                if (viewById != null) {
                    viewById.setTextColor(textColor)
                    viewById.text = if (query == null || !highlightEnabled) {
                        item.title
                    } else {
                        Highlighter.highlight(item.title, query, highlightColor)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        when (viewType) {
            0 -> {
                val viewDefault = layoutInflater.inflate(
                    R.layout.activity_feed_search_suggested_feed_item,
                    parent, false
                )

                DefaultFeedViewHolder(viewDefault)
            }

            else -> {
                val view = inflater.inflate(layoutRes, parent, false)

                // The holder is also stored in the view's tag.
                view.tag = ViewHolder(view)
                view.tag as ViewHolder
            }
        }
}
