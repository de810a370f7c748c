package app.res

import android.support.v4.media.MediaMetadataCompat

/**
 * A catalogue of media items that loads itself (the feed, followed and news sources). State
 * codes: 1 created, 2 initializing, 3 initialized, 4 error.
 */
abstract class AbstractMusicSource : Iterable<MediaMetadataCompat> {
    var state: Int = 1
        private set

    fun updateState(state: Int) {
        this.state = state
    }

    abstract fun catalog(): List<MediaMetadataCompat>

    /** Puts [list] in front of the catalogue's items. */
    abstract fun prependItems(list: List<MediaMetadataCompat>?)
}
