/*
 * Holds one selected episode and a LiveData of its playback state for the details screen. The
 * Factory passes the application, selection and service connection through so that a
 * ViewModelProvider can build it.
 */
package app

import android.app.Application
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garvolor.casts.lib.MediaItemData
import com.garvolor.casts.mediaplayer.common.PodcastServiceConnection

/** One episode's details: the episode, and the player's state while it is the one that plays. */
class EpisodeViewModel(
    app: Application,
    val selection: MediaItemData?,
    val podcastServiceConnection: PodcastServiceConnection
) : AndroidViewModel(app) {

    /**
     * Starts at STATE_NONE, so a bound details screen shows the play arrow until another state is
     * set.
     */
    val playbackState = MutableLiveData(DEFAULT_PLAYBACK_STATE)

    class Factory(
        private val app: Application,
        private val selection: MediaItemData?,
        private val podcastServiceConnection: PodcastServiceConnection
    ) : ViewModelProvider.Factory {
        // The cast is unchecked: whatever class is asked for, an EpisodeViewModel is returned.
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            EpisodeViewModel(app, selection, podcastServiceConnection) as T
    }

    companion object {
        const val DEFAULT_PLAYBACK_STATE = PlaybackStateCompat.STATE_NONE
    }
}
