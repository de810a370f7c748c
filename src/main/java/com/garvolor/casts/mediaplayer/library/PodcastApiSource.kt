/*
 * Fetches a list of podcasts from a remote API and exposes them as MediaMetadataCompat items
 * through getItems and iterator. The constructor's sourceMode picks which request load makes, and
 * searchQuery is used only by the GENRE and SEARCH modes. Each fetch keeps only podcasts that pass
 * Podcast.isValid and tags them with a category marker. load then maps them through
 * PodcastMetadataMapper on the IO dispatcher and sets the inherited state. The item list stays
 * empty until load or updateItems runs.
 */
package com.garvolor.casts.mediaplayer.library

import android.support.v4.media.MediaMetadataCompat
import app.AbstractMediaSource
import common.Logger
import app.NewsConfig
import app.PodcastApiService
import app.PodcastMetadataMapper
import com.garvolor.casts.mediaplayer.network.Podcast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PodcastApiSource(
    private val apiService: PodcastApiService,
    private val sourceMode: PodcastApiSourceMode,
    private val searchQuery: String?
) : AbstractMediaSource() {

    private var mediaItems: List<MediaMetadataCompat> = ArrayList()

    init {
        // State stays 2 until load finishes, which sets it to 3 on success or 4 when any step
        // threw.
        state = 2
    }

    override fun getItems(): List<MediaMetadataCompat> {
        return mediaItems
    }

    private suspend fun getApiResultsGenre(query: String?): List<Podcast> {
        val items = mutableListOf<Podcast>()
        // A null or blank query returns an empty list without a request, so load still ends in
        // state 3 with no items.
        if (query.isNullOrBlank()) return items
        val result = apiService.genre(query)
        // A failed HTTP status or a null body gives an empty list rather than an exception, so
        // load still ends in state 3.
        if (result.isSuccessful) {
            result.body()?.podcasts?.forEach {
                if (Podcast.isValid(it)) {
                    it.category = "__GENRE__"
                    items.add(it)
                }
            }
        }
        return items
    }

    private suspend fun getApiResultsInit(): List<Podcast> {
        val items = mutableListOf<Podcast>()
        // INITIAL issues the same request and tagging as POPULAR.
        val result = apiService.popular(100)
        if (result.isSuccessful) {
            result.body()?.podcasts?.forEach {
                if (Podcast.isValid(it)) {
                    it.category = "__POPULAR__"
                    items.add(it)
                }
            }
        }
        return items
    }

    private suspend fun getApiResultsNews(): List<Podcast> {
        val items = mutableListOf<Podcast>()
        val categories = NewsConfig.categories
        // Without configured news categories no request is made and the result is empty.
        if (categories.isNullOrEmpty()) return items
        val result = apiService.news(categories, 20)
        if (result.isSuccessful) {
            result.body()?.podcasts?.forEach {
                if (Podcast.isValid(it)) {
                    it.category = "__NEWS__"
                    items.add(it)
                }
            }
        }
        return items
    }

    override fun iterator(): Iterator<MediaMetadataCompat> {
        return mediaItems.iterator()
    }

    override fun updateItems(mediaMetadata: List<MediaMetadataCompat>?) {
        mediaMetadata?.let {
            // New items go before the existing ones; for example, existing [a, b] updated with [c]
            // becomes [c, a, b]. A null argument leaves the list unchanged.
            mediaItems = (mediaMetadata + mediaItems).toList()
        }
    }

    private suspend fun getApiResultsPopularAll(): List<Podcast> {
        val items = mutableListOf<Podcast>()
        val result = apiService.popular(100)
        if (result.isSuccessful) {
            result.body()?.podcasts?.forEach {
                if (Podcast.isValid(it)) {
                    it.category = "__POPULAR__"
                    items.add(it)
                }
            }
        }
        return items
    }

    private suspend fun getApiResultsSearch(query: String?): List<Podcast> {
        val items = mutableListOf<Podcast>()
        if (query.isNullOrBlank()) return items
        val result = apiService.search(query)
        if (result.isSuccessful) {
            result.body()?.podcasts?.forEach {
                if (Podcast.isValid(it)) {
                    it.category = "__SEARCH__"
                    items.add(it)
                }
            }
        }
        return items
    }

    override suspend fun load() {
        val items: List<MediaMetadataCompat>? = withContext(Dispatchers.IO) {
            // Any exception thrown by the request makes the whole block return null, which clears
            // the items and sets state 4.
            val podcasts = try {
                when (sourceMode) {
                    PodcastApiSourceMode.INITIAL -> getApiResultsInit()
                    PodcastApiSourceMode.POPULAR -> getApiResultsPopularAll()
                    PodcastApiSourceMode.GENRE -> getApiResultsGenre(searchQuery)
                    PodcastApiSourceMode.SEARCH -> getApiResultsSearch(searchQuery)
                    PodcastApiSourceMode.NEWS -> getApiResultsNews()
                }
            } catch (ioe: Exception) {
                return@withContext null
            }

            try {
                podcasts.map { podcast ->
                    val builder = MediaMetadataCompat.Builder()
                    PodcastMetadataMapper.populate(builder, podcast)
                    builder.build()
                }.toList().also { list ->
                    list.forEach { mediaItem ->
                        mediaItem.description.extras?.apply {
                            putAll(mediaItem.bundle)
                        }
                    }
                }
            } catch (ioe: Exception) {
                // A mapping failure is logged and treated like a fetch failure.
                Logger.i("updateCatalog: Couldn't update ")
                null
            }
        }

        // The items are replaced outright, not merged, so items added earlier through updateItems
        // are dropped.
        if (items != null) {
            mediaItems = items
            state = 3
        } else {
            mediaItems = ArrayList()
            state = 4
        }
    }
}
