/*
 * Builds the browse catalog for one podcast by fetching its feed off the main thread and turning
 * it into metadata items: first an info item, then one item per episode. The feed URL is read from
 * the parent item's metadata at construction, so parentMetadata must be non-null or construction
 * throws. load drives the state. It sets the catalog and state 3 when a list comes back, or an
 * empty catalog and state 4 when the fetch throws IOException. catalog, iterator and prependItems
 * all read or replace the same items list.
 */
package com.garvolor.casts.mediaplayer.library

import android.support.v4.media.MediaMetadataCompat
import app.res.AbstractMusicSource
import common.Logger
import app.res.fromEpisode
import app.res.toUri
import com.garvolor.casts.mediaplayer.network.rss.getPodcastFromItunesFeedUrl
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PodcastFeedSource(
    private val parentMetadata: MediaMetadataCompat?,
    private val podcastId: String,
) : AbstractMusicSource() {

    /**
     * Read once here. If the key is absent, load produces an empty catalog, yet still reports
     * state 3 because an empty list is not null.
     */
    private val feedUrl: String? = parentMetadata!!.getString("com.garvolor.casts.media.METADATA_KEY_FEED_URL")


    /**
     * load and prependItems replace this list as a whole rather than changing it in place.
     */
    private var items: List<MediaMetadataCompat> = mutableListOf<MediaMetadataCompat>()

    init {
        // initializing
        updateState(2)
    }

    override fun catalog(): List<MediaMetadataCompat> = items

    suspend fun load() {
        val metadataList = withContext(Dispatchers.IO) {
            val podcast = try {
                if (feedUrl == null) null else {
                    getPodcastFromItunesFeedUrl(feedUrl, podcastId)
                }
            } catch (e: IOException) {
                // Only IOException leads to the error state. Other exceptions from the fetch
                // propagate out of load and leave the state unchanged.
                return@withContext null
            }

            val finalMediaItems = mutableListOf<MediaMetadataCompat>()

            val artworkUrl = podcast?.imageUrl

            // A failure while building the info item is only logged, so the episode items below
            // are still added.
            try {
                // Add Podcast basic info Item

                if (podcast != null) finalMediaItems.add(MediaMetadataCompat.Builder().apply {
                    putString(MediaMetadataCompat.METADATA_KEY_TITLE, podcast.title)
                    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, podcast.subtitle)
                    putLong("com.garvolor.casts.media.METADATA_KEY_FLAGS", 6)
                    putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "info_$podcastId")
                    putString("com.garvolor.casts.media.METADATA_KEY_MEDIA_PARENT_ID", podcastId)
                    putString(MediaMetadataCompat.METADATA_KEY_ALBUM, podcastId)

                    putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, artworkUrl)

                    // Maps the art to the podcast parent Icon uri
                    val parentIconUri = parentMetadata?.let {
                        it.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI).toUri().toString()
                    }
                    // Prefers the parent item's icon and falls back to the feed image only when
                    // parentIconUri is null.
                    val artwork = parentIconUri ?: artworkUrl
                    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, artwork)
                }.build())
            } catch (e: Exception) {
                Logger.d("updateCatalog: error updating episodes from source, ${e.message}")
            }


            val episodes = podcast?.episodes
            if (episodes != null) {
                // Episodes keep feed order after the info item. An episode whose builder throws is
                // dropped by mapNotNull instead of failing the whole load.
                finalMediaItems += episodes.mapNotNull { episode ->
                    try {
                        MediaMetadataCompat.Builder().apply {
                            fromEpisode(episode, artworkUrl)
                            putString("com.garvolor.casts.media.METADATA_KEY_MEDIA_PARENT_ID", podcastId)

                            // Maps the art to the podcast parent Icon uri
                            val parentIconUri = parentMetadata?.let {
                                it.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI).toUri().toString()
                            }
                            val artwork = parentIconUri ?: artworkUrl
                            putString(
                                MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI,
                                artwork ?: "null"
                            )

                            // Maps the parent title to the child display subtitle
                            val subtitle =
                                parentMetadata?.getString(MediaMetadataCompat.METADATA_KEY_TITLE) ?: parentMetadata?.getString(
                                    MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE
                                )

                            // Each episode's subtitle is the parent item's title, or its display
                            // subtitle when the title is absent.
                            putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, subtitle)
                        }.build()
                    } catch (e: Exception) {
                        null
                    }
                }.toList()
            }


            // Copy each item's metadata bundle into its description extras.
            finalMediaItems.forEach { mediaItem ->
                mediaItem.description?.extras?.putAll(mediaItem.bundle)
            }
            finalMediaItems
        }

        // A null result means the fetch threw IOException. An empty list, as from a missing feed
        // URL, still counts as initialized.
        if (metadataList != null) {
            items = metadataList
            // initialized
            updateState(3)
        } else {
            items = mutableListOf()
            // error
            updateState(4)
        }
    }

    override fun iterator(): Iterator<MediaMetadataCompat> = items.iterator()

    override fun prependItems(list: List<MediaMetadataCompat>?) {
        // With items [A, B], prependItems([X]) gives [X, A, B]. A null list leaves items as they
        // are.
        items = list?.let { it + items }?.toList() ?: items
    }
}
