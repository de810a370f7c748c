package app.res

import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garvolor.casts.mediaplayer.common.PodcastServiceConnection

/**
 * The podcast screens' shared model: the player service connection, and the requests to open a
 * podcast or a destination, each handled once.
 *
 * TODO(podcasts): the members that the podcast fragments call besides these join with them.
 */
class MainActivityViewModel(val mediaConnection: PodcastServiceConnection) : ViewModel() {

    /** The service's browse root, once connected. */
    val rootMediaId: LiveData<String> = mediaConnection.rootMediaId

    val navigation = MutableLiveData<Event<Int>>()

    val podcastEvents = MutableLiveData<Event<String>>()

    fun isLoaded(): Boolean = rootMediaId.value != null

    fun navigate(destination: Int) {
        navigation.value = Event(destination)
    }

    fun openPodcast(mediaId: String) {
        podcastEvents.value = Event(mediaId)
    }

    /** Plays [mediaId], or toggles play and pause when it is the item that plays already. */
    fun play(mediaId: String) {
        val controls = mediaConnection.transportControls
        val nowPlaying = mediaConnection.nowPlaying.value
            ?.getString(android.support.v4.media.MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
        val state = mediaConnection.playbackState.value?.state
        if (mediaId != nowPlaying) {
            controls.playFromMediaId(mediaId, null)
        } else if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING) {
            controls.pause()
        } else {
            controls.play()
        }
    }
}
