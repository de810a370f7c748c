package com.garvolor.casts.mediaplayer.database

/**
 * The one row of last_podcast_episode: the episode that played last and its position (pos).
 * mediaId is the episode_id column, artist the subtitle and iconUri the iconuri column.
 */
class LastPlayedEpisode(
    @JvmField var id: String,
    @JvmField var title: String?,
    @JvmField var artist: String?,
    @JvmField var description: String?,
    @JvmField var iconUri: String?,
    @JvmField var albumArtUri: String?,
    @JvmField var mediaUri: String,
    @JvmField var position: Long,
    @JvmField var mediaId: String
)
