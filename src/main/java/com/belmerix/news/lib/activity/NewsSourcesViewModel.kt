package com.belmerix.news.lib.activity

import androidx.lifecycle.ViewModel
import app.res.NewsSourceDao
import com.belmerix.news.lib.data.feed.model.NewsSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Both calls switch to Dispatchers.IO, so they can be awaited from main-thread coroutines.
 */
class NewsSourcesViewModel(private val newsSourceDao: NewsSourceDao) : ViewModel() {

    suspend fun insert(newsSource: NewsSource) = withContext(Dispatchers.IO) {
        newsSourceDao.insert(newsSource)
    }

    suspend fun findByName(name: String) = withContext(Dispatchers.IO) {
        newsSourceDao.findByName(name)
    }
}
