/*
 * Loads the popular feeds the user has not already subscribed to, off the main thread, and exposes
 * them as a LiveData holding either the list or the caught failure.
 */
package com.belmerix.news.lib.activity

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.res.PopularFeeds
import app.res.RssFeedDao
import com.belmerix.news.lib.model.FeedSearchResult
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FeedSearchViewModel @Inject constructor(
    @ApplicationContext val appContext: Context,
    val rssFeedDao: RssFeedDao
) : ViewModel() {

    /**
     * Each call starts a new load and returns a new LiveData; if the view model is cleared first,
     * the work is cancelled and nothing is posted.
     */
    fun getPopularFeeds(): LiveData<Result<List<FeedSearchResult>>> {
        val defaultFeedsLiveData = MutableLiveData<Result<List<FeedSearchResult>>>()
        viewModelScope.launch(Dispatchers.Default) {
            // Any exception from the DAO or the loader becomes a failed Result instead of escaping
            // the coroutine.
            val result = runCatching {
                //get list of feeds the user is subscribed to
                val subscribedFeeds = rssFeedDao.getFeedsOfType(2).map { it.url }

                //return the popular feeds that the user isn't subscribed to
                PopularFeeds.load(appContext)
                    .filter { feed -> !subscribedFeeds.contains(feed.link) }
            }
            // postValue because this runs on a background dispatcher.
            defaultFeedsLiveData.postValue(result)
        }
        return defaultFeedsLiveData
    }
}
