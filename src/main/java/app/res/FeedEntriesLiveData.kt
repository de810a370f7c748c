package app.res

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.data.feed.model.RssFeed
import java.util.concurrent.Executor

/**
 * The stored entries of [feed] as a [Resource]: loading first, then the entries, newest first and
 * without blocked sources, read on [executor].
 */
class FeedEntriesLiveData(repository: FeedRepository, feed: RssFeed, executor: Executor) {

    val liveData: LiveData<Resource<List<FeedEntry>>> = MutableLiveData<Resource<List<FeedEntry>>>().apply {
        value = Resource.loading()
        executor.execute {
            try {
                postValue(Resource.success(repository.feedEntryDao.findByFeedId(feed.id)))
            } catch (e: Exception) {
                postValue(Resource.error(e.message))
            }
        }
    }
}
