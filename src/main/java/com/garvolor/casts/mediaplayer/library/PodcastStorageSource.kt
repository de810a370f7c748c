/*
 * Builds a one-level media catalog from the episode last played, as stored in the repository. load
 * reads that record once on the IO dispatcher and maps it to at most one playable
 * MediaMetadataCompat. It then replaces catalog and sets state to 3 on success or 4 on a failed
 * read. iterator and getMediaItems return catalog as it stands, so they see nothing before load
 * finishes, and setMediaItems prepends to it.
 */
package com.garvolor.casts.mediaplayer.library

import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import com.garvolor.casts.mediaplayer.database.LastPlayedEpisode
import app.res.MediaLibrarySource
import com.garvolor.casts.mediaplayer.database.PodcastRepository
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

class PodcastStorageSource(
    private val repository: PodcastRepository
) : MediaLibrarySource() {
    private var catalog: List<MediaMetadataCompat> = mutableListOf()
    /**
     * Set only as a side effect of getStoredPodcasts, together with latestMediaId.
     */
    private var latestEpisodeId: String? = null
    private var latestMediaId: String? = null

    private suspend fun getStoredPodcasts(): List<LastPlayedEpisode> {
        // first() takes the DAO flow's current value and stops collecting. When it is null, the
        // ids keep whatever a previous load recorded.
        val latestEpisode = repository.podcastDao.observeLastEpisode().first()?.also {
            latestEpisodeId = it.id
            latestMediaId = it.mediaId
        }
        return if (latestEpisode != null) {
            mutableListOf(latestEpisode)
        } else {
            mutableListOf()
        }
    }

    override suspend fun load() {
        val mediaItems = withContext(Dispatchers.IO) {
            // Only a failed read of the stored episodes yields no catalog.
            val storedPodcasts = try {
                getStoredPodcasts()
            } catch (ioException: IOException) {
                // Ends only the withContext block, so mediaItems becomes null and load takes the
                // failure branch. Exceptions other than IOException propagate out of load.
                return@withContext null
            }
            storedPodcasts.map { lastEpisode ->
                MediaMetadataCompat.Builder().apply {
                    putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, lastEpisode.mediaId)
                    putString(MediaMetadataCompat.METADATA_KEY_TITLE, lastEpisode.title)
                    putString(MediaMetadataCompat.METADATA_KEY_ALBUM, "__RECENT__")
                    putString(MediaMetadataCompat.METADATA_KEY_ARTIST, lastEpisode.artist)
                    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, lastEpisode.iconUri)
                    putString(
                        "com.garvolor.casts.media.METADATA_KEY_MEDIA_PARENT_ID",
                        "__RECENT__"
                    )
                    putLong(
                        "com.garvolor.casts.media.METADATA_KEY_FLAGS",
                        MediaBrowserCompat.MediaItem.FLAG_PLAYABLE.toLong()
                    )
                    putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, lastEpisode.mediaUri)
                    putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, lastEpisode.albumArtUri)
                    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, lastEpisode.title)
                    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, lastEpisode.artist)
                    putString(
                        MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION,
                        lastEpisode.description
                    )
                    putLong(MediaMetadataCompat.METADATA_KEY_DOWNLOAD_STATUS, MediaDescriptionCompat.STATUS_NOT_DOWNLOADED)
                }.build()
            }.toList().apply {
                // Copies every metadata key, including the custom parent id and flags, into the
                // description's extras for clients that see only the description. If the
                // description has no extras bundle, nothing is copied.
                forEach { mediaMetadata ->
                    mediaMetadata.description?.extras?.putAll(mediaMetadata.bundle)
                }
            }
        }
        // A successful read with no stored episode still lands here, giving an empty catalog with
        // state 3.
        if (mediaItems != null) {
            catalog = mediaItems
            state = 3
        } else {
            catalog = mutableListOf()
            state = 4
        }
    }

    override fun iterator(): Iterator<MediaMetadataCompat> = catalog.iterator()

    init {
        state = 2
    }

    override fun getMediaItems(): List<MediaMetadataCompat> {
        return catalog
    }

    override fun setMediaItems(items: List<MediaMetadataCompat>?) {
        // New items go first and nothing is deduplicated. For example, items [A] onto catalog [B,
        // C] gives [A, B, C], and null leaves catalog unchanged.
        if (items != null) catalog = (items + catalog).toList()
    }
}
