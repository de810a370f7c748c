/*
 * Subscribes to the player service's children of one browse id as soon as it is created, and
 * unsubscribes when it is cleared. Meanwhile the loaded children are exposed as MediaItemData in
 * podcasts, and selectedItem holds whichever item the screen picks. Factory builds it for a
 * ViewModelProvider from the id and the connection.
 */
package app

import android.support.v4.media.MediaBrowserCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garvolor.casts.lib.MediaItemData
import com.garvolor.casts.mediaplayer.common.PodcastServiceConnection

/** The podcast home: the player service's podcasts under [initialDestination], and the one picked. */
class FollowingViewModel(
    private val initialDestination: String,
    private val serviceConnection: PodcastServiceConnection
) : ViewModel() {

    val podcasts = MutableLiveData<List<MediaItemData>>()

    val selectedItem = MutableLiveData<MediaItemData?>()

    private val callback = object : MediaBrowserCompat.SubscriptionCallback() {
        override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {
            // Each load replaces the whole list with the children converted in order, and an empty
            // result gives an empty list.
            podcasts.value = children.map(MediaItemData::from)
        }
    }

    init {
        serviceConnection.subscribe(initialDestination, callback)
    }

    override fun onCleared() {
        // Passes the same id and the same callback instance that init subscribed with, so exactly
        // that subscription is dropped.
        serviceConnection.unsubscribe(initialDestination, callback)
    }

    class Factory(
        private val initialDestination: String,
        private val serviceConnection: PodcastServiceConnection
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T =
            FollowingViewModel(initialDestination, serviceConnection) as T
    }
}
