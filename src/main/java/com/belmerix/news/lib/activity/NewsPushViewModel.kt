/*
 * Runs feed-entry DAO work on the IO dispatcher inside viewModelScope, so pending work is
 * cancelled when the view model is cleared. getRandomEntryWithImage returns its result through a
 * new LiveData for each call, while markEntryAsSeen returns nothing to wait on.
 */
package com.belmerix.news.lib.activity

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.res.FeedEntryDao
import com.belmerix.news.lib.data.feed.model.FeedEntry
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NewsPushViewModel(
    context: Context,
    private val feedEntryDao: FeedEntryDao
) : ViewModel() {

    fun getRandomEntryWithImage(minPublishDate: Date): LiveData<Result<FeedEntry?>> {
        val liveData = MutableLiveData<Result<FeedEntry?>>()
        viewModelScope.launch(Dispatchers.IO) {
            // runCatching turns DAO exceptions into a failed Result for the observer, and
            // postValue is needed because this runs off the main thread.
            liveData.postValue(runCatching { feedEntryDao.findRandomEntryWithImage(minPublishDate) })
        }
        return liveData
    }

    fun markEntryAsSeen(entry: FeedEntry) {
        viewModelScope.launch(Dispatchers.IO) {
            // The flag is set on the caller's own object before update writes it, so the caller
            // sees seen as true at once.
            entry.seen = true
            feedEntryDao.update(entry)
        }
    }
}
