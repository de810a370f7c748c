package com.belmerix.news.lib.activity

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import app.res.Resource
import app.res.createFeedCall
import app.res.serverUrl
import app.res.translate
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.data.feed.model.RssFeed
import common.FeedParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The news search of a query: its news-search feed, with the rows, bar and taps of SingleRssFeedActivity. */
class SearchRssFeedActivity : SingleRssFeedActivity() {

    /** The search feed is not stored: each load fetches it once. */
    override fun feedEntries(feed: RssFeed): LiveData<Resource<List<FeedEntry>>> =
        MutableLiveData<Resource<List<FeedEntry>>>().also { result ->
            lifecycleScope.launch(Dispatchers.IO) {
                result.postValue(runCatching {
                    createFeedCall(this@SearchRssFeedActivity, serverUrl(feed.url!!)).execute().body!!.byteStream()
                        .use { FeedParser.parse(this@SearchRssFeedActivity, it, 0L) }
                }.fold({ Resource.success(it) }, { Resource.error(it.message) }))
            }
        }

    companion object {
        /** Opens the news search of [query]. */
        @JvmStatic
        fun createIntent(context: Context, query: String): Intent = Intent(context, SearchRssFeedActivity::class.java)
            .putExtra("feed", RssFeed(name = query, url = translate(context, query)))
    }
}
