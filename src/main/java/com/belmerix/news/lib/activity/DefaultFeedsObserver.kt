/*
 * Delivers the popular-feed list to the activity's adapter once. A failed load shows an empty
 * list, and the observer then removes every observer this owner has on that LiveData, so later
 * values are ignored.
 */
package com.belmerix.news.lib.activity

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.belmerix.news.lib.model.FeedSearchResult
import kotlin.Result

class DefaultFeedsObserver(
    private val liveData: LiveData<Result<List<FeedSearchResult>>>,
    private val owner: LifecycleOwner,
    private val activity: FeedSearchActivity
) : Observer<Result<List<FeedSearchResult>>> {
    override fun onChanged(t: Result<List<FeedSearchResult>>) {
        val feeds = t.getOrNull() ?: emptyList()

        val resultsAdapter = activity.resultsAdapter
        resultsAdapter?.suggestedFeeds = feeds
        resultsAdapter?.notifyDataSetChanged()

        liveData.removeObservers(owner)
    }
}
