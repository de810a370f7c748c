package app.res

import android.os.Bundle
import androidx.navigation.NavDirections
import com.garvolor.casts.lib.MediaItemData

/** Opens a podcast's show screen (action_showPodcast) with its episodes filtered by [query], if any. */
class ToPodcastBaseDirections(private val podcast: MediaItemData, private val query: String? = null) : NavDirections {
    override fun getActionId(): Int = R.id.action_showPodcast

    override fun getArguments(): Bundle = Bundle().apply {
        putParcelable("podcast", podcast)
        putString("query", query)
    }
}
