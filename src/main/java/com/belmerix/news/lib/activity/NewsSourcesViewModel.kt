/*
 * Gives the UI news-source data from NewsSourceDao: a LiveData of blocked source URLs taken from
 * the DAO's stream, plus suspend insert and lookup calls that move DAO work onto the IO
 * dispatcher.
 */
package com.belmerix.news.lib.activity

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.Transformations
import app.res.NewsSourceDao
import com.belmerix.news.lib.data.feed.model.NewsSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NewsSourcesViewModel(val newsSourceDao: NewsSourceDao) : ViewModel() {

    /** The URLs of the blocked sources. */
    val blockedSourceUrls: LiveData<Collection<String>> =
        Transformations.map(newsSourceDao.blockedSources()) { sources -> sources.mapNotNull { it.url } }

    /**
     * Must be called from a coroutine; withContext returns the DAO's result to the caller.
     */
    suspend fun insert(newsSource: NewsSource) = withContext(Dispatchers.IO) {
        newsSourceDao.insert(newsSource)
    }

    suspend fun findByName(name: String) = withContext(Dispatchers.IO) {
        newsSourceDao.findByName(name)
    }
}
