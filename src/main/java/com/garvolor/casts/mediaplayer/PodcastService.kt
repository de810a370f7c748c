/*
 * Runs the podcast player as a media browser service. It answers the podcast screens' browse
 * requests and plays one episode at a time through a MediaPlayer, publishing state on a media
 * session. Each browse load runs in a main-dispatcher coroutine and stores every listed item's
 * metadata in items. play looks ids up there, so an episode must have been listed before it can
 * play. setState pushes the state after each change, with the playing item in its extras.
 */
package com.garvolor.casts.mediaplayer

import android.media.MediaPlayer
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import app.PodcastApiService
import app.res.podcastApi
import com.garvolor.casts.mediaplayer.common.PodcastServiceConnection
import com.garvolor.casts.mediaplayer.database.LastPlayedEpisode
import com.garvolor.casts.mediaplayer.database.NewsPodcast
import com.garvolor.casts.mediaplayer.database.PodcastRepository
import com.garvolor.casts.mediaplayer.library.PodcastApiSource
import com.garvolor.casts.mediaplayer.library.PodcastApiSourceMode
import com.garvolor.casts.mediaplayer.library.PodcastFeedSource
import com.garvolor.casts.mediaplayer.library.PodcastFollowedSource
import com.garvolor.casts.mediaplayer.library.PodcastNewsSource
import com.garvolor.casts.mediaplayer.library.PodcastStorageSource
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The podcast player: the browse tree of the podcast screens and the playback of episodes.
 *
 * Browse ids: [HOME] (the root) lists the followed podcasts, then the directory's popular ones;
 * [SEARCH] the directory's results for the subscription's [EXTRA_QUERY]; [NEWS] the stored news
 * podcasts, which [COMMAND_NEWS] refreshes from the directory; [RECENT] the episode that played
 * last; any podcast listed before, its feed's episodes (after an info item). Commands come as the
 * browser's custom actions, or through the session's callback.
 */
class PodcastService : MediaBrowserServiceCompat() {

    /**
     * Main-dispatcher scope for browse loads, news refreshes and database writes. onDestroy
     * cancels it, which also ends the followed-podcasts watch.
     */
    private val scope = MainScope()
    private lateinit var session: MediaSessionCompat
    private lateinit var repository: PodcastRepository
    /**
     * Built on first use, after the service has its context.
     */
    private val api: PodcastApiService by lazy { podcastApi(this) }

    /** Each item that a catalogue listed, by media id: the podcasts' feeds and the episodes' media. */
    private val items = HashMap<String, MediaMetadataCompat>()
    /**
     * The popular source from an earlier home load. It is reused while its state is 3 and replaced
     * otherwise.
     */
    private var popular: PodcastApiSource? = null
    /**
     * Set by the first home load, so only one watch on the followed podcasts ever starts.
     */
    private var followedChanges: Job? = null

    private var player: MediaPlayer? = null
    private var playing: MediaMetadataCompat? = null
    /**
     * Mirrors the last value given to setState. play reads it to choose between resuming and
     * starting over.
     */
    private var state = PlaybackStateCompat.STATE_NONE

    override fun onCreate() {
        super.onCreate()
        repository = PodcastRepository.getInstance(this)
        session = MediaSessionCompat(this, "PodcastService").apply {
            setCallback(SessionCallback())
            isActive = true
        }
        // The token must be set before a browser connects, since clients build their controllers
        // from it.
        sessionToken = session.sessionToken
    }

    override fun onDestroy() {
        // Stops pending loads and the followed watch before the player and the session are
        // released.
        scope.cancel()
        player?.release()
        session.release()
        super.onDestroy()
    }

    /**
     * Every client gets HOME as its root, with no extras.
     */
    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?) = BrowserRoot(HOME, null)

    /**
     * Without options it passes an empty Bundle, so a SEARCH load then runs with a null query.
     */
    override fun onLoadChildren(parentId: String, result: Result<List<MediaItem>>) =
        onLoadChildren(parentId, result, Bundle())

    override fun onLoadChildren(parentId: String, result: Result<List<MediaItem>>, options: Bundle) {
        // detach lets the result be sent later from the coroutine. Without it, the framework
        // expects the result before this method returns.
        result.detach()
        scope.launch {
            // Any other id counts as a podcast listed earlier, and its stored metadata is handed
            // to the feed source. An id that was never listed yields an empty list.
            val catalog = when (parentId) {
                HOME -> home()
                SEARCH -> PodcastApiSource(api, PodcastApiSourceMode.SEARCH, options.getString(EXTRA_QUERY))
                    .apply { load() }.getItems()
                NEWS -> PodcastNewsSource(repository.podcastDao.getNewsPodcasts()).apply { load() }.catalog()
                RECENT -> PodcastStorageSource(repository).apply { load() }.getMediaItems()
                else -> items[parentId]?.let { PodcastFeedSource(it, parentId).apply { load() }.catalog() }.orEmpty()
            }
            // Records every returned item by media id so that later browse and play calls can find
            // it. A repeated id overwrites the older entry, and an item without a media id throws.
            catalog.forEach { items[it.description.mediaId!!] = it }
            // Browse flags come from the custom flags key, read as a Long and narrowed to Int.
            // getLong gives 0 when the key is absent, which makes the item neither browsable nor
            // playable.
            result.sendResult(catalog.map { MediaItem(it.description, it.getLong(METADATA_KEY_FLAGS).toInt()) })
        }
    }

    /** The followed podcasts, then the directory's popular ones that are not followed. */
    private suspend fun home(): List<MediaMetadataCompat> {
        if (followedChanges == null) {
            // drop(1) skips the first emission, so HOME is only re-sent when the followed podcasts
            // change after that.
            followedChanges = scope.launch {
                repository.podcastDao.observeFollowedPodcasts().drop(1).collect { notifyChildrenChanged(HOME) }
            }
        }
        // Reuses the cached source only while its state is 3. Otherwise a new INITIAL source is
        // loaded and cached.
        val directory = popular?.takeIf { it.state == 3 }
            ?: PodcastApiSource(api, PodcastApiSourceMode.INITIAL, null).also { it.load(); popular = it }
        val followed = PodcastFollowedSource(repository.podcastDao.getFollowedPodcasts()).apply { load() }.catalog()
        val followedIds = followed.map { it.description.mediaId }.toSet()
        // Followed podcasts come first, and popular ones already followed are dropped: followed
        // [a, b] with popular [b, c] gives [a, b, c].
        return followed + directory.getItems().filter { it.description.mediaId !in followedIds }
    }

    override fun onCustomAction(action: String, extras: Bundle?, result: Result<Bundle>) {
        // A known action gets an empty result at once, even though COMMAND_NEWS has only been
        // launched. COMMAND_PLAY without a media id does nothing, and an unknown action gets
        // sendError.
        when (action) {
            COMMAND_PLAY -> extras?.getString(EXTRA_MEDIA_ID)?.let { play(it) }
            COMMAND_PAUSE -> pause()
            COMMAND_NEWS -> scope.launch { refreshNews() }
            else -> return result.sendError(null)
        }
        result.sendResult(null)
    }

    private suspend fun refreshNews() {
        val source = PodcastApiSource(api, PodcastApiSourceMode.NEWS, null).apply { load() }
        // A source whose state is not 3 leaves the stored news as they are.
        if (source.state != 3) return
        repository.podcastDao.replaceNewsPodcasts(source.getItems().map {
            NewsPodcast(
                id = it.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID),
                title = it.getString(MediaMetadataCompat.METADATA_KEY_TITLE),
                artist = it.getString(MediaMetadataCompat.METADATA_KEY_ARTIST),
                feedUrl = it.getString(METADATA_KEY_FEED_URL),
                imageUrl = it.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI),
                albumArtUri = it.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)
            )
        })
        // Makes NEWS subscribers load again, now from the replaced rows.
        notifyChildrenChanged(NEWS)
    }

    /** Plays the listed episode [mediaId] from its start, or resumes it when it is the one paused. */
    private fun play(mediaId: String) {
        val current = player
        // Resumes only when the same episode is paused on an existing player. Every other case
        // prepares the episode from its start.
        if (current != null && playing?.description?.mediaId == mediaId && state == PlaybackStateCompat.STATE_PAUSED) {
            current.start()
            setState(PlaybackStateCompat.STATE_PLAYING)
            return
        }
        // An id that no catalogue listed is ignored, and current playback goes on.
        val metadata = items[mediaId] ?: return
        // The old player is released before the new one is built, so at most one MediaPlayer is
        // live.
        current?.release()
        playing = metadata
        session.setMetadata(metadata)
        // Stays BUFFERING until the prepared listener starts playback.
        setState(PlaybackStateCompat.STATE_BUFFERING)
        player = MediaPlayer().apply {
            setOnPreparedListener {
                it.start()
                setState(PlaybackStateCompat.STATE_PLAYING)
            }
            setOnCompletionListener { setState(PlaybackStateCompat.STATE_STOPPED) }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            setOnErrorListener { _, what, extra ->
                Timber.w("podcast player error %d/%d for %s", what, extra, mediaId)
                setState(PlaybackStateCompat.STATE_ERROR)
                true
            }
            try {
                // setDataSource throws for a null or unusable URI. The state then becomes ERROR,
                // while playing and the session metadata still name this episode.
                setDataSource(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI))
                prepareAsync()
            } catch (e: Exception) {
                Timber.w(e, "podcast player cannot open %s", mediaId)
                setState(PlaybackStateCompat.STATE_ERROR)
            }
        }
        val description = metadata.description
        // Saves the episode into the single LAST_EPISODE_ROW row, replacing the previous one, with
        // position 0 since each new play starts at the beginning.
        scope.launch {
            repository.podcastDao.saveLastEpisode(
                LastPlayedEpisode(
                    id = LAST_EPISODE_ROW,
                    title = description.title?.toString(),
                    artist = description.subtitle?.toString(),
                    description = description.description?.toString(),
                    iconUri = description.iconUri?.toString(),
                    albumArtUri = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI),
                    mediaUri = metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI),
                    position = 0L,
                    mediaId = mediaId
                )
            )
        }
    }

    private fun pause() {
        val current = player ?: return
        // Pausing while buffering or stopped does nothing.
        if (current.isPlaying) {
            current.pause()
            setState(PlaybackStateCompat.STATE_PAUSED)
        }
    }

    /**
     * Each state carries the same action set, and the playing item goes in its extras under
     * EXTRA_NOW_PLAYING. The position is the player's current one, or 0 with no player.
     */
    private fun setState(state: Int) {
        this.state = state
        session.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setActions(
                    PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
                        PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                )
                .setState(state, player?.currentPosition?.toLong() ?: 0L, 1f)
                .setExtras(Bundle().apply { putParcelable(PodcastServiceConnection.EXTRA_NOW_PLAYING, playing) })
                .build()
        )
    }

    private inner class SessionCallback : MediaSessionCompat.Callback() {
        override fun onPlayFromMediaId(mediaId: String, extras: Bundle?) = play(mediaId)

        override fun onPlay() {
            // With no id given, replays the last item: it resumes when paused and otherwise starts
            // over.
            playing?.description?.mediaId?.let { play(it) }
        }

        override fun onPause() = pause()
    }

    companion object {
        /**
         * Browse ids that onLoadChildren routes by value. Any other id is looked up in items.
         */
        const val HOME = "__HOME__"
        const val SEARCH = "__SEARCH__"
        const val NEWS = "__NEWS__"
        const val RECENT = "__RECENT__"

        /** The query of a [SEARCH] subscription's options. */
        const val EXTRA_QUERY = "com.garvolor.casts.mediaplayer.EXTRA_QUERY"

        /** The episode of [COMMAND_PLAY]. */
        const val EXTRA_MEDIA_ID = "com.garvolor.casts.mediaplayer.EXTRA_MEDIA_ID"

        const val COMMAND_PLAY = "com.garvolor.casts.mediaplayer.COMMAND.PLAY"
        const val COMMAND_PAUSE = "com.garvolor.casts.mediaplayer.COMMAND.PAUSE"
        const val COMMAND_NEWS = "com.garvolor.casts.mediaplayer.COMMAND.NEWS"

        /** The id of last_podcast_episode's one row. */
        const val LAST_EPISODE_ROW = "last"

        /**
         * Keys of the custom metadata that the catalogue sources put on each item.
         */
        private const val METADATA_KEY_FLAGS = "com.garvolor.casts.media.METADATA_KEY_FLAGS"
        private const val METADATA_KEY_FEED_URL = "com.garvolor.casts.media.METADATA_KEY_FEED_URL"
    }
}
