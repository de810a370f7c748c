package app.res

import android.content.Context
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.LiveNewsResponse
import com.google.youtube.v3.model.VideoItem

/**
 * The live-news list. Over playlists ([LiveNewsResponse.Item]) a row shows the playlist's name and
 * its videos in a horizontal list; over videos ([VideoItem]) a row is one video. A tap on a video
 * goes to the listener.
 */
class LiveNewsAdapter private constructor(
    private val context: Context,
    private val onVideoClick: (View, VideoItem, Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    constructor(context: Context, listener: OnVideoClickListener<VideoItem>) :
        this(context, { v: View, item: VideoItem, pos: Int -> listener.onVideoClick(v, item, pos) })

    constructor(context: Context, listener: OnItemClickListener<VideoItem>) :
        this(context, { v: View, item: VideoItem, pos: Int -> listener.onItemClicked(v, item, pos) })

    /** The playlists or the videos shown. */
    var items: List<*>? = null

    /** The scroll states of the playlist rows' video lists, by row position. */
    val scrollStates = HashMap<Int, Parcelable?>()

    /** The video adapters of the playlist rows, by row position. */
    val videoAdapters = HashMap<Int, LiveNewsAdapter>()

    private val videoPool = RecyclerView.RecycledViewPool()

    /** Drops the pooled video rows of the playlists shown before. */
    fun onItemsChanged() = videoPool.clear()

    override fun getItemCount(): Int = items?.size ?: 0

    override fun getItemViewType(position: Int): Int =
        if (items!![position] is LiveNewsResponse.Item) TYPE_PLAYLIST else TYPE_VIDEO

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_PLAYLIST) {
            PlaylistHolder(inflater.inflate(R.layout.live_news_playlist_item, parent, false)).apply {
                videos.layoutManager = LinearLayoutManager(parent.context, LinearLayoutManager.HORIZONTAL, false)
                videos.setRecycledViewPool(videoPool)
            }
        } else {
            VideoHolder(inflater.inflate(R.layout.live_news_video_item, parent, false)).apply {
                // a playlist's row scrolls its videos sideways; a list of videos fills its width
                if ((parent as? RecyclerView)?.layoutManager?.canScrollHorizontally() != true) {
                    itemView.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is PlaylistHolder -> {
                val playlist = items!![position] as LiveNewsResponse.Item
                holder.boundPosition = position
                holder.name.text = playlist.name
                holder.videos.adapter = videoAdapters.getOrPut(position) {
                    LiveNewsAdapter(context, onVideoClick).also { it.items = playlist.playlist?.items }
                }
                holder.videos.layoutManager?.onRestoreInstanceState(scrollStates[position])
            }
            is VideoHolder -> {
                val video = items!![position] as VideoItem
                holder.title.text = video.title
                holder.itemView.setOnClickListener { v ->
                    val pos = holder.bindingAdapterPosition
                    if (pos != RecyclerView.NO_POSITION) onVideoClick(v, items!![pos] as VideoItem, pos)
                }
            }
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is PlaylistHolder && holder.boundPosition != RecyclerView.NO_POSITION) {
            scrollStates[holder.boundPosition] = holder.videos.layoutManager?.onSaveInstanceState()
        }
    }

    class PlaylistHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.title)
        val videos: RecyclerView = itemView.findViewById(R.id.recycler_view)
        var boundPosition = RecyclerView.NO_POSITION
    }

    class VideoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.video_title)
    }

    private companion object {
        const val TYPE_PLAYLIST = 0
        const val TYPE_VIDEO = 1
    }
}
