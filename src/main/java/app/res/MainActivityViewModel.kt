package app.res

import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garvolor.casts.mediaplayer.PodcastService
import com.garvolor.casts.mediaplayer.common.PodcastServiceConnection

/**
 * The podcast screens' shared model: the player service connection, the requests to open a
 * podcast (by its media id, resolved by the list that holds it) or a section of the bottom
 * navigation, and to leave a screen, each handled once.
 */
class MainActivityViewModel(val mediaConnection: PodcastServiceConnection) : ViewModel() {

    /** The service's browse root, once connected. */
    val rootMediaId: LiveData<String> = mediaConnection.rootMediaId

    /** A section of the bottom navigation to show. */
    val navigation = MutableLiveData<Event<Int>>()

    /** A screen (a destination id) to leave. */
    val backNavigation = MutableLiveData<Event<Int>>()

    /** A podcast to open, by its media id. */
    val podcastEvents = MutableLiveData<Event<String>>()

    /** The news list resolves the same requests. */
    val openNewsItemById: LiveData<Event<String>> get() = podcastEvents

    /** The item that a list opened last. */
    val selectedMediaId = MutableLiveData<String>()

    fun isLoaded(): Boolean = rootMediaId.value != null

    fun navigate(destination: Int) {
        navigation.value = Event(destination)
    }

    fun navigateBack(destination: Int) {
        backNavigation.value = Event(destination)
    }

    fun selectMediaId(mediaId: String) {
        selectedMediaId.value = mediaId
    }

    /** Plays [mediaId], or toggles play and pause when it is the item that plays already. */
    fun play(mediaId: String) {
        val nowPlaying = mediaConnection.nowPlaying.value?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
        val state = mediaConnection.playbackState.value?.state
        if (mediaId == nowPlaying && (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING)) {
            mediaConnection.sendCommand(PodcastService.COMMAND_PAUSE, null)
        } else {
            mediaConnection.sendCommand(PodcastService.COMMAND_PLAY, Bundle().apply {
                putString(PodcastService.EXTRA_MEDIA_ID, mediaId)
            })
        }
    }
}
