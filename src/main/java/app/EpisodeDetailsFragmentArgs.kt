/*
 * Turns a navigation bundle into the episode-details arguments. The episode is read from key
 * "selectedEpisode", and it is null when that key is absent.
 */
package app

import android.os.Bundle
import androidx.navigation.NavArgs
import com.garvolor.casts.lib.MediaItemData

/** The arguments of an episode's details (podcast_episode_details): the episode. */
class EpisodeDetailsFragmentArgs(val selectedEpisode: MediaItemData?) : NavArgs {
    companion object {
        /**
         * The bundle's class loader is set to the one that loaded MediaItemData before reading, so
         * unparcelling can find that class.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle) = EpisodeDetailsFragmentArgs(
            bundle.apply { classLoader = MediaItemData::class.java.classLoader }.getParcelable("selectedEpisode")
        )
    }
}
