/*
 * Adapts a list of FeedItem rows to a RecyclerView. Each item's own viewType picks the view holder
 * class, and both holder classes inflate the same layout. Binding passes the request manager and
 * drag listener to the holder, then sets a click listener that forwards to onItemClick. Type 0
 * rows report a null entry, while type 1 rows report their ArticleAdapterItem entry.
 */
package app.res

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.belmerix.news.lib.data.user.model.ArticleEntry
import common.ArticleAdapterItem
import common.DragStartListener

class ArticleAdapter(context: Context,
                     private val swipeListener: DragStartListener,
                     private val onItemClick: ((View, ArticleEntry?, Int) -> Unit)?
) :
    BaseListAdapter<FeedItem, RecyclerView.ViewHolder>(context, getRequestManager(context), null) {


    /**
     * Each item's viewType must be 0 or 1, or createViewHolder throws.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position).viewType
    }

    override fun bindItem(holder: RecyclerView.ViewHolder, item: FeedItem, position: Int) {
        val viewHolder = holder as BaseItemViewHolder
        with(item) {
            // The click listener captures the position passed at bind time.
            when(viewHolder) {
                is ImageItemViewHolder ->  {
                    viewHolder.bind(requestManager, this, swipeListener)
                    viewHolder.itemView.setOnClickListener { view -> onArticleClick(this, position, view) }
                }

                is TextItemViewHolder -> {
                    // Text rows must hold a TextFeedItem, or this cast throws.
                    item as TextFeedItem
                    viewHolder.bind(requestManager, this, swipeListener)
                    viewHolder.itemView.setOnClickListener { view -> onFirstItemClick(this, position, view) }
                }
            }
        }
    }

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> TextItemViewHolder(inflater.inflate(R.layout.fragment_my_news_article_item, parent, false))

            1 -> ImageItemViewHolder(inflater.inflate(R.layout.fragment_my_news_article_item, parent, false))

            else -> throw IllegalArgumentException("unrecognized view type")
        }
    }

    private fun onFirstItemClick(feedItem: FeedItem, position: Int, view: View) {
        onItemClick?.apply {
            feedItem as TextFeedItem
            invoke(view, null, position)
        }
    }

    private fun onArticleClick(feedItem: FeedItem, position: Int, view: View) {
        onItemClick?.apply {
            // Image rows must hold an ArticleAdapterItem for this cast to succeed.
            invoke(view, (feedItem as ArticleAdapterItem).entry, position)
        }
    }
}
