package app

import android.os.Bundle
import androidx.navigation.NavArgs
import com.garvolor.casts.mediaplayer.PodcastService

/** The arguments of the podcast home (podcast_home): the browse id that it lists. */
class FollowingFragmentArgs(val mediaId: String = PodcastService.HOME) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = FollowingFragmentArgs(bundle.getString("mediaId") ?: PodcastService.HOME)
    }
}
