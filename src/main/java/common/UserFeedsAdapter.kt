/*
 * Binds a list of RssFeed rows to a RecyclerView. Each row shows the feed's name and its icon,
 * loaded through Glide. Click handlers look up the row's current position at the moment of the
 * tap, so the listener gets the feed that is on screen then.
 */
package common

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belmerix.news.lib.R
import com.belmerix.news.lib.data.feed.model.RssFeed
import com.bumptech.glide.Glide

/**
 * The user's own feeds, one row each (icon and name). A tap or a long press reports the feed and
 * its position to the listener.
 */
class UserFeedsAdapter(
    private val context: Context,
    private val listener: OnItemClickListener<RssFeed>?
) : RecyclerView.Adapter<UserFeedsAdapter.FeedViewHolder>() {

    interface OnItemClickListener<T> {
        fun onItemClicked(view: View, item: T, position: Int)

        fun onItemLongClick(view: View, item: T, position: Int): Boolean
    }

    open class Item

    class FeedItem(val feed: RssFeed) : Item()

    class FeedViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView? = view.findViewById(R.id.icon)
        val title: TextView? = view.findViewById(R.id.title)
    }

    /**
     * Assigning a new list changes no rows until the adapter is notified.
     */
    var items: List<Item> = emptyList()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedViewHolder =
        FeedViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_my_news_sources_item, parent, false))

    override fun onBindViewHolder(holder: FeedViewHolder, position: Int) {
        // Every item must be a FeedItem. Any other Item subclass fails this cast.
        val feed = (items[position] as FeedItem).feed
        holder.title?.text = feed.name
        // This is skipped when the inflated layout has no icon view.
        holder.icon?.let { Glide.with(context).load(feed.icon).into(it) }
        holder.itemView.setOnClickListener { view ->
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                listener?.onItemClicked(view, (items[pos] as FeedItem).feed, pos)
            }
        }
        holder.itemView.setOnLongClickListener { view ->
            val pos = holder.bindingAdapterPosition
            // The long press is consumed only when the listener exists and returns true. Otherwise
            // it returns false and the press passes on.
            pos != RecyclerView.NO_POSITION &&
                listener?.onItemLongClick(view, (items[pos] as FeedItem).feed, pos) == true
        }
    }
}
