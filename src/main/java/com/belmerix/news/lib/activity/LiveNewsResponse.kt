package com.belmerix.news.lib.activity

import com.google.youtube.v3.model.VideoItem

/** The app backend's live-news answer: the playlists, each with its videos. */
class LiveNewsResponse(val items: List<Item>? = null) {

    class Item(
        val name: String? = null,
        val order: Int = 0,
        val playlist: Playlist? = null
    )

    class Playlist(val items: List<VideoItem>? = null)
}
