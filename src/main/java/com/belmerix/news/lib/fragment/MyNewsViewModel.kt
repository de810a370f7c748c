/*
 * Loads, seeds and edits the user's RSS feeds through the DAOs in viewModelScope, replying through
 * LiveData holding a Result or through callbacks run on the main dispatcher. Seeding inserts
 * feeds, reads back type 2 feeds and sets a preference flag that getUserFeeds checks before
 * seeding again.
 */
package com.belmerix.news.lib.fragment

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.res.getPreferenceStore
import app.res.DefaultFeeds
import app.res.FeedEntryDao
import app.res.RssFeedDao
import com.belmerix.news.lib.data.feed.model.RssFeed
import com.belmerix.news.lib.data.feed.model.UserRssFeed
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MyNewsViewModel(val context: Context, val feedEntryDao: FeedEntryDao, val rssFeedDao: RssFeedDao): ViewModel() {


    fun initUserFeeds(defaultFeeds: List<RssFeed>?): LiveData<Result<List<RssFeed>>> {
        val resultData = MutableLiveData<Result<List<RssFeed>>>()
        viewModelScope.launch(Dispatchers.IO) {
            // Failures end up in the Result and do not escape the coroutine; an empty list is
            // treated like null, so the defaults are used.
            val result = runCatching {
                if (defaultFeeds!=null && defaultFeeds.size>0) {
                    seedUserFeeds(defaultFeeds)
                } else {
                    seedUserFeeds(null)
                }
            }
            resultData.postValue(result)
        }
        return resultData
    }


    // Without given feeds, the first five default feeds are stored as user feeds.
    fun seedUserFeeds(defaultFeeds: List<RssFeed>?) : List<RssFeed> {
        // The map and take(5) apply only to the loaded defaults; a given list is inserted whole
        // and unchanged.
        val feeds = defaultFeeds ?: DefaultFeeds.load(context)
            .map {
                UserRssFeed(0L, it.name, it.link, it.icon, 1)
            }.take(5)

        rssFeedDao.insertAll(feeds)
        val userFeeds = rssFeedDao.getFeedsOfType(2)
        // The flag is set only after insertAll returns, so a failed insert leaves it unset.
        context.getPreferenceStore().edit().putBoolean("launcher.has_initialize_user_feeds",true).commit()
        return userFeeds
    }

    fun getUserFeeds(result: MutableLiveData<Result<List<RssFeed>>>)  {
        viewModelScope.launch {
            result.postValue(runCatching {
                val feeds = rssFeedDao.getFeedsOfType(2)
                // Seeds only on the first run: once the flag is set, an empty list is returned as
                // it is.
                if (feeds.isEmpty() && !context.getPreferenceStore().getBoolean("launcher.has_initialize_user_feeds",false)) {
                    seedUserFeeds(null)
                } else {
                    feeds
                }
            })
        }
    }


    fun deleteFeed(feed: RssFeed, onDeleted: (Boolean) -> Unit) {
        viewModelScope.launch {
            // Entries go before the feed row; deleted is true only if at least one row was
            // removed.
            feedEntryDao.deleteFeedEntries(feed.id)
            val deleted = rssFeedDao.delete(feed) > 0
            launch(Dispatchers.Main) {
                onDeleted(deleted)
            }
        }
    }

    fun insertFeed(feed: RssFeed, onInserted: (RssFeed) -> Unit) {
        viewModelScope.launch {
            val id = rssFeedDao.insert(feed)
            // The caller's object is given the new id, and onInserted receives that same instance.
            feed.id = id
            launch(Dispatchers.Main) {
                onInserted(feed)
            }}
    }

    fun updateFeed(feed: RssFeed, onUpdated: (RssFeed) -> Unit) {
        viewModelScope.launch {
            rssFeedDao.update(feed)
            launch(Dispatchers.Main) {
                onUpdated(feed)
            }
        }
    }


}
