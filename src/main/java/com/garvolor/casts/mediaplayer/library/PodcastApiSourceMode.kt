package com.garvolor.casts.mediaplayer.library

/** Which directory request a [PodcastApiSource] makes. */
enum class PodcastApiSourceMode { INITIAL, POPULAR, GENRE, SEARCH, NEWS }
