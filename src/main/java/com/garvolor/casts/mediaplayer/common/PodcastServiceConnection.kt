package com.garvolor.casts.mediaplayer.common

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.MutableLiveData
import app.res.EMPTY_PLAYBACK_STATE
import app.res.NOTHING_PLAYING

/**
 * The screens' connection to the podcast player service: its browse root, the playing item and
 * the playback state, subscriptions to browse ids and commands. Commands (play and pause among
 * them) go to the service as the browser's custom actions, and the playing item comes with each
 * playback state (in its extras, under [EXTRA_NOW_PLAYING]): both reach an in-process service also
 * where the platform's session does not carry controls and metadata (Robolectric).
 */
class PodcastServiceConnection(context: Context, serviceComponent: ComponentName) {
    val isConnected = MutableLiveData<Boolean>().apply { postValue(false) }

    val rootMediaId = MutableLiveData<String>()

    val playbackState = MutableLiveData<PlaybackStateCompat>().apply { postValue(EMPTY_PLAYBACK_STATE) }

    val metadata = MutableLiveData<MediaMetadataCompat?>().apply { postValue(NOTHING_PLAYING) }

    /** The item that plays (the same as [metadata]). */
    val nowPlaying get() = metadata

    private val connectionCallback = ConnectionCallback(context)
    private val mediaBrowser = MediaBrowserCompat(context, serviceComponent, connectionCallback, null)
        .apply { connect() }
    private lateinit var mediaController: MediaControllerCompat

    fun subscribe(parentId: String, callback: MediaBrowserCompat.SubscriptionCallback) {
        mediaBrowser.subscribe(parentId, callback)
    }

    fun subscribe(parentId: String, options: Bundle, callback: MediaBrowserCompat.SubscriptionCallback) {
        mediaBrowser.subscribe(parentId, options, callback)
    }

    fun unsubscribe(parentId: String, callback: MediaBrowserCompat.SubscriptionCallback) {
        mediaBrowser.unsubscribe(parentId, callback)
    }

    /** Commands sent before the connection, sent once it is made. */
    private val pendingCommands = ArrayList<Pair<String, Bundle?>>()

    /** Sends [command] to the service; false while not connected (it is sent once connected). */
    fun sendCommand(command: String, parameters: Bundle?): Boolean =
        if (mediaBrowser.isConnected) {
            mediaBrowser.sendCustomAction(command, parameters, null)
            true
        } else {
            pendingCommands += command to parameters
            false
        }

    private inner class ConnectionCallback(private val context: Context) : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            mediaController = MediaControllerCompat(context, mediaBrowser.sessionToken).apply {
                registerCallback(MediaControllerCallback())
            }
            rootMediaId.postValue(mediaBrowser.root)
            isConnected.postValue(true)
            pendingCommands.forEach { (command, parameters) -> mediaBrowser.sendCustomAction(command, parameters, null) }
            pendingCommands.clear()
        }

        override fun onConnectionSuspended() {
            isConnected.postValue(false)
        }

        override fun onConnectionFailed() {
            isConnected.postValue(false)
        }
    }

    private inner class MediaControllerCallback : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            state?.extras?.classLoader = MediaMetadataCompat::class.java.classLoader
            state?.extras?.getParcelable<MediaMetadataCompat>(EXTRA_NOW_PLAYING)?.let { onMetadataChanged(it) }
            playbackState.postValue(state ?: EMPTY_PLAYBACK_STATE)
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            // A session that has played something may report metadata without a media id.
            this@PodcastServiceConnection.metadata.postValue(
                if (metadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) == null) NOTHING_PLAYING else metadata
            )
        }

        override fun onSessionDestroyed() {
            connectionCallback.onConnectionSuspended()
        }
    }

    companion object {
        /** The playback state's extra that holds the playing item's metadata. */
        const val EXTRA_NOW_PLAYING = "com.garvolor.casts.mediaplayer.EXTRA_NOW_PLAYING"

        @Volatile
        var instance: PodcastServiceConnection? = null

        @JvmStatic
        fun getInstance(context: Context, serviceComponent: ComponentName): PodcastServiceConnection =
            instance ?: synchronized(this) {
                instance ?: PodcastServiceConnection(context, serviceComponent).also { instance = it }
            }
    }
}
