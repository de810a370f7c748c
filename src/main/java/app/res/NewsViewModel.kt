/*
 * Keeps the player service's NEWS children, as MediaItemData, in newsItems for observers,
 * subscribing when the model is created and unsubscribing when it is cleared.
 */
package app.res

import android.support.v4.media.MediaBrowserCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garvolor.casts.lib.MediaItemData
import com.garvolor.casts.mediaplayer.PodcastService
import com.garvolor.casts.mediaplayer.common.PodcastServiceConnection

/** The news podcasts that the player service lists, and the one picked. */
class NewsViewModel(private val serviceConnection: PodcastServiceConnection) : ViewModel() {

    val newsItems = MutableLiveData<List<MediaItemData>?>()

    val selectedItem = MutableLiveData<MediaItemData?>()

    private val callback = object : MediaBrowserCompat.SubscriptionCallback() {
        override fun onChildrenLoaded(parentId: String, children: List<MediaBrowserCompat.MediaItem>) {
            // Each load replaces the whole list, converting every browser item through
            // MediaItemData.from.
            newsItems.value = children.map(MediaItemData::from)
        }
    }

    init {
        serviceConnection.subscribe(PodcastService.NEWS, callback)
    }

    override fun onCleared() {
        // The same callback instance is passed, so the subscription made in init is the one
        // removed.
        serviceConnection.unsubscribe(PodcastService.NEWS, callback)
    }
}
