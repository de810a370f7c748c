package com.garvolor.casts.mediaplayer.network.rss

/** The state of loading and parsing a podcast's feed. */
enum class RssFeedParsingStatus { LOADING, DONE, ERROR }
