package com.garvolor.casts.mediaplayer.database

/**
 * One row of news_podcasts, named like FollowedPodcast.
 */
class NewsPodcast(
    @JvmField var id: String,
    @JvmField var title: String,
    @JvmField var artist: String?,
    @JvmField var feedUrl: String,
    @JvmField var imageUrl: String? = null,
    @JvmField var albumArtUri: String? = null,
    @JvmField var pubDate: String? = null,
    @JvmField var lastSeenPubDate: String? = null
)
