package com.belmerix.news.lib.fragment

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import app.res.FeedEntryDao
import app.res.FeedRepository
import app.res.RssFeedDao
import com.belmerix.news.lib.data.feed.model.RssFeed

/**
 * The news tab's data: its feeds, and the repository that loads a feed's entries.
 */
class FeedContainerViewModel(
    val context: Context,
    val rssFeedRepository: FeedRepository,
    val feedEntryDao: FeedEntryDao,
    val rssFeedDao: RssFeedDao
) : ViewModel() {

    /**
     * The pages of the news tab: the built-in feeds (type 0), then the followed feeds (type 2), each
     * in table order; set once both lists have loaded.
     */
    val feeds: LiveData<List<RssFeed>> by lazy {
        val builtIn = rssFeedDao.getFeeds(0)
        val followed = rssFeedDao.getFeeds(2)
        MediatorLiveData<List<RssFeed>>().apply {
            val update = Observer<List<RssFeed>> {
                val first = builtIn.value ?: return@Observer
                val second = followed.value ?: return@Observer
                value = first + second
            }
            addSource(builtIn, update)
            addSource(followed, update)
        }
    }
}
