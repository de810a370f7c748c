package app.res

import android.content.ComponentName
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garvolor.casts.mediaplayer.common.PodcastServiceConnection

/** The factories of the podcast screens' models. */
object ViewModelFactories {
    private const val PODCAST_SERVICE = "com.garvolor.casts.mediaplayer.PodcastService"

    @JvmStatic
    fun podcastServiceConnection(context: Context): PodcastServiceConnection =
        PodcastServiceConnection.getInstance(
            context.applicationContext,
            ComponentName(context.applicationContext, PODCAST_SERVICE)
        )

    @JvmStatic
    fun provideMainActivityViewModelFactory(context: Context): ViewModelProvider.Factory =
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                MainActivityViewModel(podcastServiceConnection(context)) as T
        }
}
