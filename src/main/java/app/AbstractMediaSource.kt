package app

import android.support.v4.media.MediaMetadataCompat

/**
 * A catalogue of media items served by the podcast directory. State codes: 1 created,
 * 2 initializing, 3 initialized, 4 error.
 */
abstract class AbstractMediaSource : Iterable<MediaMetadataCompat> {
    var state: Int = 1

    abstract suspend fun load()

    abstract fun getItems(): List<MediaMetadataCompat>

    /** Puts [mediaMetadata] in front of the catalogue's items. */
    abstract fun updateItems(mediaMetadata: List<MediaMetadataCompat>?)
}
