/*
 * Exposes two LiveData streams derived from the currently shown feed entry: a reader-mode
 * extraction of the article's web page and a list of related entries. Setting currentFeedEntry
 * drives both switchMap transformations, which call the private extension loaders below. Each
 * loader returns a fresh MutableLiveData at once and fills it later from a coroutine on the IO
 * dispatcher with a single postValue. A null entry maps to AbsentLiveData instead. updateFeedEntry
 * writes an entry back through the DAO on the same dispatcher.
 */
package com.belmerix.news.lib.activity

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.util.ReaderModeResult

import common.AbsentLiveData
import app.res.ArticleMetadataParser
import app.res.FeedEntryDao
import common.FeedParser
import common.MetadataExtractor
import common.StopWords
import app.res.createFeedCall
import app.res.isNetworkAvailable
import app.res.serverUrl
import app.res.translate

import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

import timber.log.Timber

class FeedArticleViewModel(
    val context: Context,
    val readerModeService: ArticleMetadataParser,
    val feedEntryDao: FeedEntryDao
) : ViewModel() {
    val currentFeedEntry = MutableLiveData<FeedEntry>()

    /**
     * switchMap drops the previous loader's LiveData when the entry changes, so a late result for
     * an older entry is no longer delivered to observers.
     */
    val readerModeResult = Transformations.switchMap(currentFeedEntry) { fe: FeedEntry? ->
        loadReaderModeResult(fe)
    }
    val relatedItems = Transformations.switchMap(currentFeedEntry) { fe ->
        loadRelatedItems(fe)
    }

    fun setCurrentFeedEntry(feedEntry: FeedEntry?) {
        // Only update when the entry actually changes
        if (currentFeedEntry.value == null || currentFeedEntry.value != feedEntry) {
            currentFeedEntry.value = feedEntry
        }
    }

    fun updateFeedEntry(feedEntry: FeedEntry) {
        viewModelScope.launch(Dispatchers.IO) {
            feedEntryDao.update(feedEntry)
        }
    }
}

private fun FeedArticleViewModel.loadRelatedItems(
    fe: FeedEntry?
): LiveData<List<FeedEntry>> {
    if (fe == null) return AbsentLiveData()
    val result = MutableLiveData<List<FeedEntry>>()
    viewModelScope.launch(Dispatchers.IO) {
        val relatedItems = mutableListOf<FeedEntry>()
        // Builds the search query only when a network is available. Characters other than ASCII
        // letters, digits and spaces are removed, so "Rover's New Find!" becomes "rovers new find"
        // before stop words are dropped and the first five words are kept. Consecutive spaces
        // produce empty tokens that stay in the list unless StopWords contains them.
        val related: List<FeedEntry> = if (isNetworkAvailable(context)) {
            // create search query
            val searchQuery = fe.title?.let { title ->
                title.replace("[^a-zA-Z0-9 ]".toRegex(), "")
                    .lowercase(Locale.getDefault())
                    .split("[\\s]".toRegex())
                    .toMutableList()
                    .apply { removeAll(StopWords.words) }
                    .take(5)
                    .joinToString(separator = " ")
            } ?: ""

            if (searchQuery.isNotEmpty()) {
                try {
                    val feedEntries = mutableListOf<FeedEntry>()
                    // The news-search address encodes the query itself.
                    val searchUrl = translate(context, searchQuery)
                    val response =
                        createFeedCall(context, serverUrl(searchUrl)).execute()
                    if (response.isSuccessful && response.body != null) {
                        val entries = response.body!!.byteStream().use { stream ->
                            FeedParser.parse(context, stream, fe.feedId)
                        }
                        // At most 25 search results are kept. Any exception in the call or the
                        // parse yields an empty list, so the same-feed lookup below still runs.
                        feedEntries.addAll(entries.take(25))
                    }
                    feedEntries
                } catch (e: Exception) {
                    Timber.d("searchRelatedArticles(): Could not execute or parse getFeedSync(). e: ${e.stackTrace}")
                    emptyList()
                }
            } else emptyList()
        } else emptyList()
        relatedItems.addAll(related)

        // get related by feed
        val sameFeedEntries = mutableListOf<FeedEntry>()
        // A feedId of zero or below skips the database lookup. The posted list holds the search
        // results first, followed by up to 25 entries from the same feed.
        if (fe.feedId > 0) {
            sameFeedEntries.addAll(feedEntryDao.findByFeedId(fe.feedId).take(25))
        }
        relatedItems.addAll(sameFeedEntries)
        // postValue is required here because this code runs on an IO thread rather than the main
        // thread.
        result.postValue(relatedItems)
    }
    return result
}

private fun FeedArticleViewModel.loadReaderModeResult(fe: FeedEntry?)
        : LiveData<ReaderModeResult>  {
    return if (null != fe) {
        val result = MutableLiveData<ReaderModeResult>()
        viewModelScope.launch(Dispatchers.IO) {
            val url = fe.url
            var readerMode: ReaderModeResult? = null
            try {
                // A missing or unparsable URL throws here, is caught below, and ends with null posted.
                val httpUrl = url?.toHttpUrlOrNull()!!
                val doc = readerModeService.fetchDocument(httpUrl)
                val meta = MetadataExtractor(httpUrl, doc)
                meta.parse()
                meta.validate()
                val metadata = meta.metadata
                // Location falls back from the fetched document to the metadata document. The
                // title falls back from the metadata to the document's own title.
                val location = doc.location() ?: metadata.document?.location()
                val title = metadata.title ?: doc.title()
                val content = metadata.document?.html()
                // all three are required for a reader mode result
                if (location != null && title != null && content != null) {
                    // The image is taken from metadata.url first, otherwise from the first image's
                    // URL, otherwise it is null.
                    val imageUrl = metadata.url?.toString()
                        ?: if (metadata.images.isNullOrEmpty()) null else metadata.images?.get(0)?.url?.toString()
                    val author = readerModeService.getAuthor(doc) ?: readerModeService.getAuthor(metadata.document)
                    val publisher = readerModeService.getSiteName(doc)
                        ?: readerModeService.getSiteName(metadata.document)
                    readerMode = ReaderModeResult(
                        location,
                        title,
                        content,
                        imageUrl,
                        publisher,
                        author
                    )
                }
            } catch (ex: Exception) {
                Timber.d("visit: ${ex.message}")
            }
            // Null is posted whenever location, title or content is missing or an exception
            // occurred, so observers must handle a null result.
            result.postValue(readerMode)
        }
        result
    } else AbsentLiveData()
}
