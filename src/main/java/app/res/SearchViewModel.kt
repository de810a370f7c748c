package app.res

import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garvolor.casts.lib.MediaItemData
import com.garvolor.casts.mediaplayer.PodcastService
import com.garvolor.casts.mediaplayer.common.PodcastServiceConnection

/**
 * The podcast search: the player service's results under [browserId] for the query searched last,
 * the podcast picked among them and whether the search box has the focus.
 */
class SearchViewModel(
    private val browserId: String,
    private val serviceConnection: PodcastServiceConnection
) : ViewModel() {

    val searchResults = MutableLiveData<List<MediaItemData>?>()

    val selectedPodcast = MutableLiveData<MediaItemData?>()

    val searchFocused = MutableLiveData<Boolean>()

    private val callback = object : MediaBrowserCompat.SubscriptionCallback() {
        override fun onChildrenLoaded(
            parentId: String,
            children: List<MediaBrowserCompat.MediaItem>,
            options: Bundle
        ) {
            searchResults.value = children.map(MediaItemData::from)
        }
    }

    /** Lists the results of [query]; a blank one lists none. */
    fun search(query: String?) {
        serviceConnection.unsubscribe(browserId, callback)
        if (query.isNullOrBlank()) {
            searchResults.value = emptyList()
        } else {
            serviceConnection.subscribe(browserId, Bundle().apply { putString(PodcastService.EXTRA_QUERY, query) }, callback)
        }
    }

    override fun onCleared() {
        serviceConnection.unsubscribe(browserId, callback)
    }

    class Factory(
        private val browserId: String,
        private val serviceConnection: PodcastServiceConnection
    ) : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T = SearchViewModel(browserId, serviceConnection) as T
    }
}
