package app.res

import android.support.v4.media.MediaMetadataCompat

/**
 * A catalogue of media items kept in the app's storage. State codes: 1 created, 2 initializing,
 * 3 initialized, 4 error.
 */
abstract class MediaLibrarySource : Iterable<MediaMetadataCompat> {
    var state: Int = 1

    abstract suspend fun load()

    abstract fun getMediaItems(): List<MediaMetadataCompat>

    /** Puts [items] in front of the catalogue's items. */
    abstract fun setMediaItems(items: List<MediaMetadataCompat>?)
}
