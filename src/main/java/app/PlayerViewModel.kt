/*
 * Exposes only the numeric state of the service connection's playback state, and a null playback
 * state maps to a null value.
 */
package app

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.garvolor.casts.mediaplayer.common.PodcastServiceConnection

/** The podcast player's state (a PlaybackStateCompat state). */
class PlayerViewModel(serviceConnection: PodcastServiceConnection) : ViewModel() {
    val state: LiveData<Int?> = Transformations.map(serviceConnection.playbackState) { it?.state }
}
