/*
 * Wraps the inflated episode-details layout. inflate creates the view tree, the constructor looks
 * up its views by id, and assigning viewModel copies the selected episode's four texts into them.
 * When lifecycleOwner is already set, that assignment also observes the model's playback state and
 * switches the play button between pause and play icons. The order of the two assignments
 * therefore matters: a viewModel set before lifecycleOwner fills the texts but never updates the
 * button.
 */
package app

import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner

/**
 * The binding of layout podcast_fragment_episode_details, as data binding generates it (its
 * runtime is not served): the layout shows the model's episode, and the play button shows pause
 * while the model's playback state plays, observed for [lifecycleOwner].
 */
class EpisodeDetailsFragmentBinding private constructor(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val playButton: ImageView = root.findViewById(R.id.play_button)
    private val title: TextView = root.findViewById(R.id.podcast_episode_title)
    private val subtitle: TextView = root.findViewById(R.id.podcast_subtitle)
    private val date: TextView = root.findViewById(R.id.podcast_episode_date)
    private val description: TextView = root.findViewById(R.id.podcast_description)

    /**
     * Must be assigned before viewModel, because the setter reads it only at that moment and
     * observes nothing if it is null then.
     */
    var lifecycleOwner: LifecycleOwner? = null

    var viewModel: EpisodeViewModel? = null
        set(value) {
            field = value
            // A null model or a null selection makes every field read as null, so all four texts
            // are cleared rather than left stale.
            val episode = value?.selection
            title.text = episode?.title
            subtitle.text = episode?.subtitle
            date.text = episode?.pubDate
            description.text = episode?.desc
            lifecycleOwner?.let { owner ->
                value?.playbackState?.observe(owner) { state ->
                    val playing = state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_BUFFERING
                    // Buffering counts as playing, so pause shows while the episode is still
                    // loading, and every other state, including the model's STATE_NONE default,
                    // shows the play arrow.
                    playButton.setImageResource(
                        if (playing) R.drawable.podcast_ic_pause_white_24dp else R.drawable.podcast_ic_play_arrow_white_24dp
                    )
                }
            }
        }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            EpisodeDetailsFragmentBinding(inflater.inflate(R.layout.podcast_fragment_episode_details, parent, attachToParent))
    }
}
