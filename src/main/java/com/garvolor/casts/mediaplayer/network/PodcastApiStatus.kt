package com.garvolor.casts.mediaplayer.network

/** The state of a request to the podcast directory API. */
enum class PodcastApiStatus { LOADING, DONE, ERROR }
