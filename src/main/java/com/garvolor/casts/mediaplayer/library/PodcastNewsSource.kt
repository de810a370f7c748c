/*
 * Converts a list of news podcasts into metadata items on the IO dispatcher using fromNewsPodcast,
 * and copies each item's metadata bundle into its description extras. It then sets state 3.
 * Entries whose conversion throws are skipped, so the catalog can be shorter than the input.
 */
package com.garvolor.casts.mediaplayer.library

import android.support.v4.media.MediaMetadataCompat
import app.res.AbstractMusicSource
import com.garvolor.casts.mediaplayer.database.NewsPodcast
import app.res.fromNewsPodcast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PodcastNewsSource(private val newsPodcasts: List<NewsPodcast>) : AbstractMusicSource() {
    private var items: List<MediaMetadataCompat> = mutableListOf<MediaMetadataCompat>()

    init {
        // initializing
        updateState(2)
    }

    override fun catalog(): List<MediaMetadataCompat> = items

    /**
     * load and prependItems assign a new list instead of changing this one, so an iterator taken
     * earlier keeps walking the old items.
     */
    override fun iterator(): Iterator<MediaMetadataCompat> {
        return items.iterator()
    }

    override fun prependItems(list: List<MediaMetadataCompat>?) {
        items = list?.let { it + items }?.toList() ?: items
    }

    /**
     * Only the per-entry conversion is guarded. State 3 is set even when every entry fails and the
     * catalog is empty.
     */
    suspend fun load() {
        items = withContext(Dispatchers.IO) {
            newsPodcasts.mapNotNull { newsPodcast ->
                try {
                    MediaMetadataCompat.Builder().apply { fromNewsPodcast(newsPodcast) }.build()
                } catch (e: Exception) {
                    null
                }
            }.toList().apply {
                forEach { mediaItem ->
                    mediaItem.description?.extras?.putAll(mediaItem.bundle)
                }
            }
        }
        // initialized
        updateState(3)
    }
}
