/*
 * Backs a podcast show screen with one list: a header item for the selected podcast followed by
 * its episodes. The list comes from a subscription to the podcast's children through the service
 * connection. Those children become episode items, and a mediator merges them with header state:
 * artwork, palette colour, followed row, info text, loading flag and search query. Playback-state
 * and metadata observers refresh only the play/pause icons on the current episode list. Glide
 * artwork loads report back through a listener that posts the dominant swatch. onCleared removes
 * the observers and the subscription that construction registers.
 */
package com.garvolor.casts.lib.ui.podcastshow

import android.app.Application
import android.graphics.Bitmap
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.palette.graphics.Palette
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.garvolor.casts.lib.MediaItemData
import com.garvolor.casts.lib.R
import com.garvolor.casts.mediaplayer.common.PodcastServiceConnection
import com.garvolor.casts.mediaplayer.database.PodcastRepository
import com.garvolor.casts.mediaplayer.network.rss.RssFeedParsingStatus
import app.res.ArtworkSource
import app.res.EMPTY_PLAYBACK_STATE
import com.garvolor.casts.mediaplayer.database.FollowedPodcast
import app.res.NOTHING_PLAYING
import app.res.PodcastNotifications
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Construction subscribes and starts observing at once, so every instance must reach onCleared to
 * release them.
 */
class PodcastShowViewModel(
    app: Application,
    podcastServiceConnection: PodcastServiceConnection,
    private val repository: PodcastRepository,
    private val selectedPodcast: MediaItemData
) : AndroidViewModel(app) {

    /**
     * Key for the children subscription, the followed-podcast lookup and the last-seen updates.
     */
    private val podcastId = selectedPodcast.mediaId

    val artwork = MutableLiveData<ArtworkSource>().apply {
        value = object : ArtworkSource {
            // Falls back to an empty string when the selected podcast has no icon URL.
            override fun url(): String {
                return selectedPodcast.iconUrl?.toString() ?: ""
            }

            // Reads paletteListener when called, not when this object is built, so it must be
            // called only after construction finishes.
            override fun listener(): RequestListener<Bitmap> {
                return paletteListener
            }
        }
    }

    /**
     * LOADING is posted in init; DONE is set when children arrive or when playback or metadata
     * carry a media id.
     */
    val rssStatus = MutableLiveData<RssFeedParsingStatus>()

    /**
     * May hold nulls, because the leading info child maps to null.
     */
    val episodes = MutableLiveData<List<MediaItemData?>>()

    /**
     * Default swatch from colorPrimaryDark with population 100, kept until artwork yields a
     * dominant swatch.
     */
    val palette = MutableLiveData<Palette.Swatch>().apply {
        value = Palette.Swatch(
            ContextCompat.getColor(
                app,
                R.color.colorPrimaryDark
            ), 100
        )
    }

    /**
     * A null value means the podcast is not followed; the merge turns that into header.followed =
     * false.
     */
    val podcastInfo = repository.podcastDao.getFollowedPodcast(podcastId).asLiveData()

    /**
     * Title of the leading info child; it replaces the header's desc.
     */
    val info = MutableLiveData<String?>()

    /**
     * Starts true; the header's loading flag mirrors it.
     */
    var loading = MutableLiveData<Boolean>().apply {
        value = true
    }

    /**
     * Written only through setSearchQuery, which stores null for blank input.
     */
    var query = MutableLiveData<String?>()

    /**
     * Each emission rebuilds the whole list from the current value of all seven sources, so the
     * order in which sources fire does not matter.
     */
    val mediaItems: LiveData<List<MediaItemData>> = MediatorLiveData<List<MediaItemData>>().apply {

        val update = {
            value = mergeMediaItems(
                episodes.value,
                artwork.value,
                palette.value,
                podcastInfo.value,
                info.value,
                loading.value,
                query.value
            )
        }

        addSource(episodes) {
            update()
        }

        addSource(artwork) {
            update()
        }

        addSource(palette) {
            update()
        }

        addSource(podcastInfo) {
            update()
        }

        addSource(info) {
            update()
        }

        addSource(loading) {
            update()
        }

        addSource(query) {
            update()
        }
    }

    private val childrenCallback = object : MediaBrowserCompat.SubscriptionCallback() {

        // The index and map positions stay aligned with children, so the info item can only be
        // detected at position 0.
        override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {

            val result = children.mapIndexed { index, item: MediaBrowserCompat.MediaItem ->

                updateLastSeen(podcastId)

                when {

                    // The first child may be an info item whose title carries the podcast info
                    index == 0 && item.description.mediaId?.startsWith("info") == true -> {
                        item.description.title?.let {
                            info.postValue(it.toString())
                        }
                        null
                    }

                    else -> {

                        val title = item.description
                            .title
                            ?.toString()
                            ?.trim()
                            ?: ""

                        val subtitle = (item.description
                            .subtitle ?: "")
                            .toString()

                        val artworkUrl = item.description
                            .iconUri

                        val isItemPlayable = item.isPlayable

                        // Compares this child with the media id currently loaded in the player.
                        val isUrlPlaying = item.description.mediaId == serviceConnection
                            .metadata
                            .value
                            ?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)

                        // True only for BUFFERING or PLAYING; a missing playback state counts as
                        // not playing.
                        val isPlaying = serviceConnection
                            .playbackState
                            .value
                            ?.let { playbackState: PlaybackStateCompat ->
                                playbackState.state == PlaybackStateCompat.STATE_BUFFERING || playbackState.state == PlaybackStateCompat.STATE_PLAYING
                            } == true

                        // A child that is not the loaded item gets 0 (no icon). The loaded item
                        // shows pause while playing or buffering, and play otherwise.
                        val buttonRes = if (!isUrlPlaying) {
                            0
                        } else {
                            if (isPlaying) {
                                R.drawable.podcast_ic_pause_white_24dp
                            } else {
                                R.drawable.podcast_ic_play_arrow_white_24dp
                            }
                        }

                        // Missing extras or a missing key both give 0.
                        val duration = item.description
                            .extras
                            ?.getLong("com.garvolor.casts.media.METADATA_KEY_PARSED_DURATION", 0L)
                            ?: 0L

                        val date = item.description
                            .extras
                            ?.getString("com.garvolor.casts.media.METADATA_KEY_PUB_DATE", "")

                        // Every non-info child must have a media id, or the !! throws.
                        MediaItemData(
                            mediaId = item.description.mediaId!!,
                            title = title,
                            subtitle = subtitle,
                            iconUrl = artworkUrl,
                            duration = duration,
                            desc = item.description.description?.toString(),
                            pubDate = date ?: "",
                            playable = isItemPlayable,
                            buttonRes = buttonRes
                        )
                    }
                }
            }

            // episodes is posted asynchronously while rssStatus is set synchronously, so DONE can
            // be seen before the new list lands; setting value also needs the main thread.
            episodes.postValue(result)

            rssStatus.value = RssFeedParsingStatus.DONE
        }
    }

    /**
     * Both callbacks return false so Glide still runs its normal handling and delivers to the
     * target.
     */
    private val paletteListener = object : RequestListener<Bitmap> {

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap>,
            isFirstResource: Boolean
        ): Boolean {
            // The palette keeps its current swatch when loading fails.
            Timber.e(e, "Failed to load glidePaletteListener")
            return false

        }

        override fun onResourceReady(
            resource: Bitmap,
            model: Any,
            target: Target<Bitmap>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {

            // Palette generation runs synchronously in this callback. postValue lets that happen
            // off the main thread, and a bitmap with no dominant swatch leaves the palette
            // unchanged.
            resource.let { bitmap: Bitmap ->
                Palette.from(bitmap).generate().dominantSwatch?.let { swatch: Palette.Swatch ->
                    palette.postValue(swatch)
                }
            }
            return false
        }
    }

    private val playbackObserver = Observer<PlaybackStateCompat> { playbackState ->
        onPlaybackStateChanged(playbackState)
    }

    private val metadataObserver = Observer<MediaMetadataCompat?> { mediaMetadata ->
        onMetadataChanged(mediaMetadata)
    }

    /**
     * Subscribing here relies on childrenCallback already being initialised, which holds because
     * it is declared earlier.
     */
    private val serviceConnection: PodcastServiceConnection = podcastServiceConnection.also {
        it.subscribe(podcastId, childrenCallback)
    }

    val selectedItem = MutableLiveData<MediaItemData>()

    /**
     * observeForever ties these observers to no lifecycle, which is why onCleared removes them
     * explicitly.
     */
    init {
        rssStatus.postValue(RssFeedParsingStatus.LOADING)
        serviceConnection.playbackState.observeForever(playbackObserver)
        serviceConnection.metadata.observeForever(metadataObserver)
    }

    /**
     * A null update falls back to NOTHING_PLAYING, and items are rebuilt only when the metadata
     * carries a media id.
     */
    private fun onMetadataChanged(mediaMetadata: MediaMetadataCompat?) {
        val playbackState = serviceConnection.playbackState.value ?: EMPTY_PLAYBACK_STATE
        val metadata: MediaMetadataCompat = mediaMetadata ?: NOTHING_PLAYING
        if (metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) != null) {
            episodes.postValue(buildItems(playbackState, metadata))
            rssStatus.value = RssFeedParsingStatus.DONE
        }
    }

    /**
     * Mirrors onMetadataChanged with the roles swapped: the new playback state is paired with the
     * latest metadata.
     */
    private fun onPlaybackStateChanged(playbackState: PlaybackStateCompat?) {
        val pbState: PlaybackStateCompat = playbackState ?: EMPTY_PLAYBACK_STATE
        val metadata: MediaMetadataCompat = serviceConnection.metadata.value
            ?: NOTHING_PLAYING
        if (metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) != null) {
            episodes.postValue(buildItems(pbState, metadata))
            rssStatus.value = RssFeedParsingStatus.DONE
        }
    }

    /**
     * Whitespace-only input clears the filter. Other input is stored untrimmed, e.g. " ep 3 ", and
     * mergeMediaItems trims it to "ep 3" when matching.
     */
    fun setSearchQuery(query: String?) {
        if (query != null && query.trim().isNotEmpty()) {
            this.query.postValue(query)
        } else {
            this.query.postValue(null)
        }
    }

    /**
     * Example: with the playing item id "a" and state PLAYING, item "a" gets the pause icon. Every
     * other item gets 0, and PAUSED would give "a" the play icon instead.
     */
    fun buildItems(podcastState: PlaybackStateCompat, podcastMetadata: MediaMetadataCompat): List<MediaItemData> {

        val buttonRes = if (podcastState.state == PlaybackStateCompat.STATE_BUFFERING ||
            podcastState.state == PlaybackStateCompat.STATE_PLAYING) {
            R.drawable.podcast_ic_pause_white_24dp
        } else {
            R.drawable.podcast_ic_play_arrow_white_24dp
        }

        // Only the button icons are recomputed; the list is empty when episodes has no value
        // yet.
        return episodes.value?.filterNotNull()?.map { item: MediaItemData ->

            val url = item.mediaId

            val resId = if (url == podcastMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)) {
                buttonRes
            } else {
                0
            }

            item.copy(buttonRes = resId)
        } ?: emptyList()
    }

    // Header item for the podcast, followed by its episodes filtered by the search query if one is set
    private fun mergeMediaItems(
        episodes: List<MediaItemData?>?,
        artworkSource: ArtworkSource?,
        swatch: Palette.Swatch?,
        followedPodcast: FollowedPodcast?,
        info: String?,
        loading: Boolean?,
        query: String?
    ): List<MediaItemData> {
        val items = ArrayList<MediaItemData>()
        // Each merge starts the header from selectedPodcast.copy() and overrides only fields whose
        // source has a value; null sources leave the copied values.
        val header = selectedPodcast.copy()
        // notificationsEnabled is taken only from a followed row; an unfollowed header keeps
        // whatever the copy holds.
        header.followed = followedPodcast != null
        if (followedPodcast != null) {
            header.notificationsEnabled = followedPodcast.notificationsEnabled
        }
        if (artworkSource != null) {
            header.artworkSource = artworkSource
        }
        if (swatch != null) {
            header.paletteColor = swatch.rgb
        }
        if (info != null) {
            header.desc = info
        }
        if (loading != null) {
            header.loading = loading
        }
        items.add(header)
        if (episodes != null) {
            // A null or blank query shows every episode; otherwise only titles matching the
            // trimmed query remain, and the header always stays first.
            if (query == null || query.isBlank()) {
                items.addAll(episodes.filterNotNull())
            } else {
                items.addAll(episodes.filterNotNull().filter { item ->
                    PodcastNotifications.matchesQuery(item.title, query.trim())
                })
            }
        }
        return items
    }

    /**
     * Both updates run in order within one coroutine tied to viewModelScope, so they are cancelled
     * if the ViewModel is cleared first.
     */
    private fun updateLastSeen(podcastId: String) {
        viewModelScope.launch {
            repository.podcastDao.updatePodcastLastSeen(podcastId)
            repository.podcastDao.updateEpisodesLastSeen(podcastId)
        }
    }

    /**
     * Toggles from the item's current flag: null or false enables notifications and subscribes,
     * true disables them and unsubscribes.
     */
    fun updatePodcastNotification(podcastInfo: MediaItemData) {
        viewModelScope.launch {
            val subscribed = podcastInfo.notificationsEnabled != true
            repository.podcastDao.setNotificationsEnabled(podcastInfo.mediaId, subscribed)
            if (subscribed) {
                PodcastNotifications.subscribe(podcastInfo.mediaId)
            } else {
                PodcastNotifications.unsubscribe(podcastInfo.mediaId)
            }
        }
    }

    fun followPodcast(podcast: FollowedPodcast) {
        viewModelScope.launch {
            // Any count above zero counts as followed.
            val count = repository.podcastDao.getFollowedCount(podcast.id)
            // An already-followed podcast is unfollowed: its row goes, with its notifications.
            if (0 < count) {
                repository.podcastDao.deleteFollowedPodcast(podcast.id)
                PodcastNotifications.unsubscribe(podcast.id)
            } else {
                // Following subscribes to notifications too, so the follow and notification states
                // start out together.
                repository.podcastDao.insertFollowedPodcast(podcast)
                PodcastNotifications.subscribe(podcast.id)
            }
        }
    }

    /**
     * Without these removals the service connection would keep this ViewModel reachable and keep
     * delivering children and playback updates.
     */
    override fun onCleared() {
        super.onCleared()
        serviceConnection.playbackState.removeObserver(playbackObserver)
        serviceConnection.metadata.removeObserver(metadataObserver)
        serviceConnection.unsubscribe(podcastId, childrenCallback)
    }

    class Factory(
        private val app: Application,
        private val podcastServiceConnection: PodcastServiceConnection,
        private val podcastRepository: PodcastRepository,
        private val selectedPodcast: MediaItemData
    ) : ViewModelProvider.NewInstanceFactory() {
        /**
         * Ignores modelClass and always builds PodcastShowViewModel, so requesting any other class
         * fails on the unchecked cast's use.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return PodcastShowViewModel(
                app,
                podcastServiceConnection,
                podcastRepository,
                selectedPodcast
            ) as T
        }
    }
}
