/*
 * Shows one episode's details and lets the user start playing it. The episode id comes from the
 * navigation arguments and, with the process-wide service connection, goes into the episode view
 * model's factory; the layout binds straight to that view model. The player view model's state
 * passes through onPlaybackStateChanged, which shows it only when the now-playing media id matches
 * this episode and otherwise resets it to the default. Play and back clicks are sent to the
 * activity-scoped main view model.
 */
package com.garvolor.casts.lib.ui.episode

import android.app.Application
import android.content.ComponentName
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import app.EpisodeDetailsFragmentArgs
import app.EpisodeDetailsFragmentBinding
import app.EpisodeViewModel
import app.res.MainActivityViewModel
import com.google.android.gms.cast.framework.CastButtonFactory
import app.PlayerViewModel
import app.R
import app.res.ViewModelFactories
import com.garvolor.casts.mediaplayer.PodcastService
import com.garvolor.casts.mediaplayer.common.PodcastServiceConnection

class EpisodeDetailsFragment : Fragment(R.layout.podcast_fragment_episode_details) {

    /**
     * Scoped to the activity, so play and navigateBack reach the same instance that other screens
     * use.
     */
    private val mainViewModel: MainActivityViewModel by activityViewModels {
        ViewModelFactories.provideMainActivityViewModelFactory(requireContext())
    }

    private val episodeViewModel: EpisodeViewModel by viewModels {
        val owningActivity = requireContext()
        val episodeId = EpisodeDetailsFragmentArgs.fromBundle(requireArguments()).selectedEpisode
        val appContext = owningActivity.applicationContext

        val componentName = ComponentName(appContext, PodcastService::class.java)

        // Single shared connection, created lazily under the companion's lock
        val connection = PodcastServiceConnection.instance
            ?: synchronized(PodcastServiceConnection) {
                PodcastServiceConnection.instance
                    ?: PodcastServiceConnection(appContext, componentName).also {
                        PodcastServiceConnection.instance = it
                    }
            }

        // The application context is cast to Application because the factory takes an Application.
        EpisodeViewModel.Factory(
            appContext as Application,
            episodeId,
            connection
        )
    }

    private val playerViewModel: PlayerViewModel by viewModels {
        ViewModelFactories.podcastPlayer(requireContext())
    }

    private lateinit var binding: EpisodeDetailsFragmentBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Not attached to the container, because the fragment manager attaches the returned root
        // view.
        binding = EpisodeDetailsFragmentBinding.inflate(inflater, container, false)

        // A lifecycle owner lets the layout's LiveData expressions observe and refresh.
        binding.lifecycleOwner = this
        binding.viewModel = episodeViewModel

        binding.toolbar.inflateMenu(R.menu.podcast_base_fragment_menu)
        // The menu must be inflated first, since the cast button is placed into its
        // media_route_menu_item entry.
        CastButtonFactory.setUpMediaRouteButton(requireContext(), binding.toolbar.menu, R.id.media_route_menu_item)
        binding.toolbar.setNavigationOnClickListener { onNavigationClick(it) }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (context == null) {
            return
        }

        binding.playButton.setOnClickListener { onPlayClick(it) }

        // Tied to the view lifecycle, so the observer is removed when the view is destroyed.
        playerViewModel.state.observe(viewLifecycleOwner) { onPlaybackStateChanged(it) }
    }

    private fun onPlayClick(@Suppress("UNUSED_PARAMETER") v: View) {
        val selection = episodeViewModel.selection
        val mediaId = selection?.mediaId

        // A missing selection or a blank media id does nothing.
        if (!mediaId.isNullOrBlank()) {
            mainViewModel.play(mediaId)
        }
    }

    private fun onPlaybackStateChanged(value: Int?) {
        // Only the episode that is currently playing reflects the player's state
        val isSelectedPlaying = episodeViewModel.podcastServiceConnection.nowPlaying.value
            ?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
            ?.let { it == episodeViewModel.selection?.mediaId }
            ?: false

        // Example: now playing "a", selection "a" and value 3 give 3; value null gives the
        // default; selection "b" gives the default whatever the value.
        episodeViewModel.playbackState.value = if (isSelectedPlaying) {
            value ?: EpisodeViewModel.DEFAULT_PLAYBACK_STATE
        } else {
            EpisodeViewModel.DEFAULT_PLAYBACK_STATE
        }
    }

    private fun onNavigationClick(@Suppress("UNUSED_PARAMETER") v: View) {
        // Passes this screen's destination id so the main view model knows where to navigate back
        // from.
        mainViewModel.navigateBack(R.id.podcast_episode_details)
    }
}
