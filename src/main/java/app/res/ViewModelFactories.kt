/*
 * Each provide method wraps one model's constructor call in the private factory helper. Every
 * model gets its podcast service link through podcastServiceConnection.
 */
package app.res

import android.content.ComponentName
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.PlayerViewModel
import com.garvolor.casts.mediaplayer.PodcastService
import com.garvolor.casts.mediaplayer.common.PodcastServiceConnection

/** The factories of the podcast screens' models. */
object ViewModelFactories {

    /**
     * The connection and its ComponentName are both built from the application context, so the
     * result is the same whichever activity or fragment context is passed in.
     */
    @JvmStatic
    fun podcastServiceConnection(context: Context): PodcastServiceConnection =
        PodcastServiceConnection.getInstance(
            context.applicationContext,
            ComponentName(context.applicationContext, PodcastService::class.java)
        )

    @JvmStatic
    fun provideMainActivityViewModelFactory(context: Context): ViewModelProvider.Factory =
        factory { MainActivityViewModel(podcastServiceConnection(context)) }

    @JvmStatic
    fun provideNewsViewModelFactory(context: Context): ViewModelProvider.Factory =
        factory { NewsViewModel(podcastServiceConnection(context)) }

    @JvmStatic
    fun podcastPlayer(context: Context): ViewModelProvider.Factory =
        factory { PlayerViewModel(podcastServiceConnection(context)) }

    /**
     * create ignores modelClass. Every call runs build again and returns a new model, cast
     * unchecked to T.
     */
    private fun factory(build: () -> ViewModel): ViewModelProvider.Factory =
        object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = build() as T
        }
}
