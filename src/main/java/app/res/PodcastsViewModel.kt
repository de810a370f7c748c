/*
 * Holds the podcasts tab's list and its request status as LiveData, filled once by a coroutine
 * that starts when the model is built. The coroutine loads the directory's initial list through
 * PodcastApiSource. It maps each item's description into a MediaItemData and sets the status to
 * DONE, or sets ERROR when the source did not end in its loaded state. A factory builds the model
 * on a Retrofit service at the host named by the base_api_url string, and views get the model from
 * ViewModelProvider.
 */
package app.res

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.PodcastApiService
import com.belmerix.launcher3.app.HttpClientInitializer
import com.garvolor.casts.lib.MediaItemData
import com.garvolor.casts.mediaplayer.library.PodcastApiSource
import com.garvolor.casts.mediaplayer.library.PodcastApiSourceMode
import com.garvolor.casts.mediaplayer.network.PodcastApiStatus
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The podcasts tab's list: the podcast directory's initial list, loaded once, and the state of
 * that request.
 */
class PodcastsViewModel(private val api: PodcastApiService) : ViewModel() {

    /**
     * Starts as LOADING, so observers see the loading state before the request ends.
     */
    private val mutableStatus = MutableLiveData(PodcastApiStatus.LOADING)
    val status: LiveData<PodcastApiStatus> = mutableStatus

    /**
     * Stays null until a load succeeds; on ERROR it remains null.
     */
    private val mutablePodcasts = MutableLiveData<List<MediaItemData>?>()
    val podcasts: LiveData<List<MediaItemData>?> = mutablePodcasts

    init {
        // The load runs in viewModelScope, so it is cancelled when the model is cleared.
        viewModelScope.launch {
            val source = PodcastApiSource(api, PodcastApiSourceMode.INITIAL, null)
            source.load()
            // PodcastApiSource states: 3 loaded, 4 failed.
            if (source.state == 3) {
                // Each item must carry a media id; a null title or subtitle becomes an empty
                // string. The list is set before DONE, so a status observer that reads podcasts on
                // DONE finds it filled.
                mutablePodcasts.value = source.getItems().map { item ->
                    MediaItemData(
                        mediaId = item.description.mediaId!!,
                        title = item.description.title?.toString() ?: "",
                        subtitle = item.description.subtitle?.toString() ?: "",
                        iconUrl = item.description.iconUri
                    )
                }
                mutableStatus.value = PodcastApiStatus.DONE
            } else {
                mutableStatus.value = PodcastApiStatus.ERROR
            }
        }
    }
}

/** Builds the podcasts tab's model on the directory API at the app's API host. */
object PodcastsModelFactory {
    /**
     * Every create call builds a new Retrofit service for the model it returns.
     */
    @JvmStatic
    fun create(context: Context): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : androidx.lifecycle.ViewModel> create(modelClass: Class<T>): T =
            PodcastsViewModel(podcastApi(context)) as T
    }
}

/** The podcast directory's API at the app's API host. */
fun podcastApi(context: Context): PodcastApiService = Retrofit.Builder()
    .baseUrl(serverUrl(context.getString(R.string.base_api_url)))
    .client(HttpClientInitializer.getInstance(context))
    .addConverterFactory(GsonConverterFactory.create())
    .build()
    .create(PodcastApiService::class.java)
