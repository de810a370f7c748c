package com.belmerix.news.lib.fragment

import android.content.Context
import androidx.lifecycle.LiveData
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

    /** The pages of the news tab: the built-in feeds (type 0), in table order. */
    val feeds: LiveData<List<RssFeed>> by lazy { rssFeedDao.getFeeds(0) }
}
