package app.res

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.work.WorkManager
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.data.feed.model.RssFeed
import com.belmerix.news.lib.service.SyncFeedWorker
import java.util.concurrent.Executor

/**
 * The stored entries of [feed] as a [Resource]: loading first, while [SyncFeedWorker] syncs the
 * feed, then the entries, newest first and without blocked sources, read on [executor]. Without
 * WorkManager the stored entries are read at once.
 */
class FeedEntriesLiveData(repository: FeedRepository, feed: RssFeed, executor: Executor) {

    val liveData: LiveData<Resource<List<FeedEntry>>> = MediatorLiveData<Resource<List<FeedEntry>>>().apply {
        value = Resource.loading()
        val load = {
            executor.execute {
                try {
                    postValue(Resource.success(repository.feedEntryDao.findByFeedId(feed.id)))
                } catch (e: Exception) {
                    postValue(Resource.error(e.message))
                }
            }
        }
        val syncs = runCatching {
            SyncFeedWorker.schedule(repository.context, feed.id)
            WorkManager.getInstance(repository.context).getWorkInfosByTagLiveData(SyncFeedWorker::class.java.name)
        }.getOrNull()
        if (syncs == null) {
            load()
        } else {
            addSource(syncs) { infos ->
                if (infos.orEmpty().all { it.state.isFinished }) {
                    removeSource(syncs)
                    load()
                }
            }
        }
    }
}
