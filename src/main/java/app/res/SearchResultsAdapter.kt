/*
 * A ListAdapter of MediaItemData. Assigning items submits a new list, which is diffed against the
 * current one using SAME_ITEM, so only changed rows are inserted, removed or rebound. Every row is
 * a PodcastItemViewHolder inflated from one layout. It shows the title and subtitle, loads the
 * image URL through getRequestManager, and passes taps to the listener given to the adapter.
 */
package app.res

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.garvolor.casts.lib.MediaItemData

/** The podcast screens' list of podcasts (the home, the search results, the news podcasts). */
class SearchResultsAdapter(private val listener: PodcastItemViewHolder.ItemClickListener) :
    ListAdapter<MediaItemData, PodcastItemViewHolder>(SAME_ITEM) {

    /**
     * Reading returns the last committed list, and writing calls submitList, which applies
     * asynchronously. A read right after a write can therefore still return the old list.
     */
    var items: List<MediaItemData>
        get() = currentList
        set(value) = submitList(value)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PodcastItemViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.fragment_news_podcasts_podcast_item, parent, false),
        listener
    )

    override fun onBindViewHolder(holder: PodcastItemViewHolder, position: Int) = holder.bind(getItem(position))

    private companion object {
        val SAME_ITEM = object : DiffUtil.ItemCallback<MediaItemData>() {
            // Rows match by mediaId, so a podcast whose other fields change is rebound in place
            // instead of being removed and reinserted.
            override fun areItemsTheSame(oldItem: MediaItemData, newItem: MediaItemData) = oldItem.mediaId == newItem.mediaId
            // Any difference that equals detects causes the matched row to be rebound.
            override fun areContentsTheSame(oldItem: MediaItemData, newItem: MediaItemData) = oldItem == newItem
        }
    }
}

/** A podcast's row: its artwork, title and subtitle; a tap hands it to the listener. */
class PodcastItemViewHolder(view: View, private val listener: ItemClickListener) : RecyclerView.ViewHolder(view) {

    fun interface ItemClickListener {
        fun onItemClick(item: MediaItemData)
    }

    private val image: ImageView = view.findViewById(R.id.image)
    private val title: TextView = view.findViewById(R.id.title)
    private val subtitle: TextView = view.findViewById(R.id.subtitle)

    fun bind(item: MediaItemData) {
        title.text = item.title
        subtitle.text = item.subtitle
        getRequestManager(itemView.context).load(item.imageUrl).into(image)
        // The listener is set again on every bind, so a recycled row reports the item it now
        // shows.
        itemView.setOnClickListener { listener.onItemClick(item) }
    }
}
