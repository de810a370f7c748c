package com.garvolor.casts.mediaplayer.database

/**
 * One row of followed_podcasts: artist is the subtitle column, feedUrl the feed, imageUrl the
 * icon_uri, pubDate the updated and lastSeenPubDate the last_seen column.
 */
class FollowedPodcast(
    @JvmField var id: String,
    @JvmField var title: String,
    @JvmField var artist: String?,
    @JvmField var feedUrl: String,
    @JvmField var imageUrl: String,
    @JvmField var albumArtUri: String,
    @JvmField var pubDate: String? = null,
    @JvmField var lastSeenPubDate: String? = null,
    @JvmField var followedDate: Long = 0L,
    @JvmField var notificationsEnabled: Boolean = false
)
