/*
 * Shows one podcast as a list. The first row is a header built from the view model's first item,
 * and the other rows are episodes. The view model is built from the podcast item in the fragment's
 * arguments, the activity's service connection and the repository. Its mediaItems feed the
 * adapter, and the RSS status clears the header's loading flag once parsing is done. The follow
 * button turns the header into a FollowedPodcast. An episode click moves to its details and
 * reports its media id to the activity-scoped view model.
 */
package com.garvolor.casts.lib.ui.podcastshow

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.navigation.fragment.findNavController
import androidx.appcompat.widget.Toolbar
import app.res.MainActivityViewModel
import app.res.ViewModelFactories
import app.res.getRequestManager
import com.garvolor.casts.lib.MediaItemData
import com.garvolor.casts.lib.R
import com.garvolor.casts.mediaplayer.database.FollowedPodcast
import com.garvolor.casts.mediaplayer.database.PodcastRepository
import com.garvolor.casts.mediaplayer.network.rss.RssFeedParsingStatus

/**
 * One podcast (podcast_show, arguments "podcast" and "query"): a header with its artwork, titles,
 * follow button and description, then its episodes; an episode opens its details.
 */
class PodcastShowFragment : Fragment() {

    /**
     * Activity-scoped, so it is the same instance that the host screen observes for navigation.
     */
    private val mainViewModel: MainActivityViewModel by activityViewModels {
        ViewModelFactories.provideMainActivityViewModelFactory(requireContext())
    }

    /**
     * Built lazily on first access, when the arguments are attached. The arguments' class loader
     * is set to MediaItemData's before getParcelable so the item can be unparcelled, and a missing
     * podcast argument throws.
     */
    private val viewModel: PodcastShowViewModel by viewModels {
        PodcastShowViewModel.Factory(
            requireActivity().application,
            ViewModelFactories.podcastServiceConnection(requireContext()),
            PodcastRepository.getInstance(requireContext()),
            requireArguments().apply { classLoader = MediaItemData::class.java.classLoader }.getParcelable("podcast")!!
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.podcast_fragment_show, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val adapter = ShowAdapter()
        view.findViewById<RecyclerView>(R.id.podcast_show_recycler).adapter = adapter
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            mainViewModel.navigateBack(R.id.podcast_show)
        }
        // The query argument is optional and may be null.
        viewModel.setSearchQuery(requireArguments().getString("query"))
        viewModel.mediaItems.observe(viewLifecycleOwner) { adapter.submitList(it) }
        // Only DONE clears the loading flag here. Any other status leaves it as it is.
        viewModel.rssStatus.observe(viewLifecycleOwner) {
            if (it == RssFeedParsingStatus.DONE) viewModel.loading.value = false
        }
    }

    /**
     * Builds the followed record from the header row. A missing icon or feed URL becomes an empty
     * string, and the icon string serves as both the image and the album art.
     */
    private fun follow(header: MediaItemData) {
        val art = header.iconUrl?.toString() ?: ""
        // The newest date is the largest non-empty pubDate by plain string comparison, skipping
        // null episodes. It is null when no episode has a date, and it is stored both as the
        // publication date and as the last seen one.
        val newest = viewModel.episodes.value?.mapNotNull { it?.pubDate?.ifEmpty { null } }?.maxOrNull()
        viewModel.followPodcast(
            FollowedPodcast(
                id = header.mediaId,
                title = header.title,
                artist = header.subtitle,
                feedUrl = header.feedUrl ?: "",
                imageUrl = art,
                albumArtUri = art,
                pubDate = newest,
                lastSeenPubDate = newest,
                followedDate = System.currentTimeMillis()
            )
        )
    }

    private fun openEpisode(episode: MediaItemData) {
        // Acts only while the show screen is still the current destination, so a second tap after
        // details have opened is ignored.
        if (findNavController().currentDestination?.id == R.id.podcast_show) {
            findNavController().navigate(R.id.action_episodeDetails, bundleOf("selectedEpisode" to episode))
            mainViewModel.selectMediaId(episode.mediaId)
        }
    }

    /** The header (the first item), then the episodes. */
    private inner class ShowAdapter : ListAdapter<MediaItemData, RecyclerView.ViewHolder>(SAME_ITEM) {
        /**
         * The choice depends only on position, so whatever item the list starts with is drawn as
         * the header.
         */
        override fun getItemViewType(position: Int) = if (position == 0) HEADER else EPISODE

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val layout = if (viewType == HEADER) R.layout.podcast_item_show_header else R.layout.podcast_item_episode
            // An anonymous holder that caches nothing, so each bind looks its views up by id.
            return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = getItem(position)
            val view = holder.itemView
            if (position == 0) {
                view.setBackgroundColor(item.paletteColor)
                view.findViewById<TextView>(R.id.podcast_title).text = item.title
                view.findViewById<TextView>(R.id.podcast_subtitle).text = item.subtitle
                view.findViewById<TextView>(R.id.podcast_description).text = item.desc
                // The spinner shows while the header's loading flag is true.
                view.findViewById<View>(R.id.podcast_progress_bar).visibility = if (item.loading) View.VISIBLE else View.GONE
                view.findViewById<Button>(R.id.follow_button).apply {
                    // Label and click listener are set again on every bind because holders are
                    // recycled between rows.
                    setText(if (item.followed) R.string.podcast_following else R.string.podcast_follow)
                    setOnClickListener { follow(item) }
                }
                // Artwork is loaded through the app's request manager only when the header carries
                // an artworkSource, with that source's listener attached.
                item.artworkSource?.let { art ->
                    getRequestManager(view.context).asBitmap().load(art.url()).listener(art.listener())
                        .into(view.findViewById<ImageView>(R.id.podcast_artwork))
                }
            } else {
                view.findViewById<TextView>(R.id.podcast_episode_title).text = item.title
                view.findViewById<TextView>(R.id.podcast_episode_date).text = item.pubDate
                view.findViewById<ImageView>(R.id.podcast_icon_image).apply {
                    // A buttonRes of 0 clears the image, and INVISIBLE keeps the icon's space so
                    // episode rows stay aligned.
                    setImageResource(item.buttonRes)
                    visibility = if (item.buttonRes == 0) View.INVISIBLE else View.VISIBLE
                }
                view.setOnClickListener { openEpisode(item) }
            }
        }
    }

    /**
     * HEADER and EPISODE pick the two row layouts. Rows count as the same when their mediaIds
     * match, and they are redrawn when any constructor property differs, since data class equality
     * compares all of them.
     */
    private companion object {
        const val HEADER = 0
        const val EPISODE = 1

        val SAME_ITEM = object : DiffUtil.ItemCallback<MediaItemData>() {
            override fun areItemsTheSame(oldItem: MediaItemData, newItem: MediaItemData) = oldItem.mediaId == newItem.mediaId
            override fun areContentsTheSame(oldItem: MediaItemData, newItem: MediaItemData) = oldItem == newItem
        }
    }
}
