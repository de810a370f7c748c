/*
 * Runs every write of the My news screens on Dispatchers.IO inside viewModelScope, so pending work
 * is cancelled when the view model is cleared. The article calls fire and forget against the
 * repository. The feed backup, feed restore and block calls each create a fresh LiveData that gets
 * a single Result, which is a failure if the block throws. backupUserFeeds writes the followed
 * feeds as a JSON array under KEY_FEEDS_BACKUP in the preference store, and restoreUserFeeds reads
 * that same key. A restore therefore fails with "no backup" until a backup has been made.
 */
package com.belmerix.news.lib.activity

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.res.ArticleDao
import app.res.NewsNotificationDao
import app.res.RssFeedDao
import app.res.getBlockedForumUserUids
import app.res.getPreferenceStore
import app.res.setBlockedForumUserUids
import com.belmerix.news.lib.data.feed.model.RssFeed
import com.belmerix.news.lib.data.user.model.ArticleEntry
import com.belmerix.news.lib.forums.model.ForumUser
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The "My news" screens' shared view model: the read history and saved articles (repository), the
 * received notifications, the backup of the followed feeds and the blocked forum users.
 */
class MyNewsViewModel(
    val context: Context,
    val rssFeedDao: RssFeedDao,
    val repository: ArticleDao,
    val notificationDao: NewsNotificationDao
) : ViewModel() {

    fun save(entry: ArticleEntry) {
        viewModelScope.launch(Dispatchers.IO) { repository.insert(entry) }
    }

    fun clearArticleHistory() {
        viewModelScope.launch(Dispatchers.IO) { repository.clearArticleHistory() }
    }

    fun deleteArticleEntry(entry: ArticleEntry) {
        viewModelScope.launch(Dispatchers.IO) { repository.delete(entry) }
    }

    /**
     * Inserts the entry again, just as save does, so passing an entry that deleteArticleEntry
     * removed brings it back.
     */
    fun restoreArticleEntry(entry: ArticleEntry) {
        viewModelScope.launch(Dispatchers.IO) { repository.insert(entry) }
    }

    /** Stores the followed feeds (type 2); the result is the number of feeds stored. */
    fun backupUserFeeds(): LiveData<Result<Int>> {
        val result = MutableLiveData<Result<Int>>()
        viewModelScope.launch(Dispatchers.IO) {
            result.postValue(runCatching {
                val feeds = rssFeedDao.getFeedsOfType(2)
                // commit() writes synchronously, which is acceptable on the IO dispatcher, and the
                // feed count is only returned after the write has been made.
                context.getPreferenceStore().edit()
                    .putString(KEY_FEEDS_BACKUP, Gson().toJson(feeds.toTypedArray())).commit()
                feeds.size
            })
        }
        return result
    }

    /** Adds the stored feeds that are not followed yet; the result is the number of feeds added. */
    fun restoreUserFeeds(): LiveData<Result<Int>> {
        val result = MutableLiveData<Result<Int>>()
        viewModelScope.launch(Dispatchers.IO) {
            result.postValue(runCatching {
                val json = context.getPreferenceStore().getString(KEY_FEEDS_BACKUP, null)
                    ?: error("no backup")
                // Stored feeds are matched to followed ones by url alone. For example, a backup of
                // A, B and C with B already followed inserts A and C, and the result is 2. The
                // copies keep only name, url and icon and set type 2, so the rows are stored as
                // followed feeds.
                val followed = rssFeedDao.getFeedsOfType(2).map { it.url }.toSet()
                val feeds = Gson().fromJson(json, Array<RssFeed>::class.java)
                    .filter { it.url !in followed }
                    .map { RssFeed(name = it.name, url = it.url, icon = it.icon, type = 2) }
                rssFeedDao.insertAll(feeds)
                feeds.size
            })
        }
        return result
    }

    /** The result is the new set of blocked user ids. */
    fun blockForumUser(user: ForumUser): LiveData<Result<Set<String>>> =
        updateBlockedForumUsers { it.add(user.uid) }

    fun unblockForumUser(user: ForumUser): LiveData<Result<Set<String>>> =
        updateBlockedForumUsers { it.remove(user.uid) }

    private fun updateBlockedForumUsers(change: (MutableSet<String>) -> Unit): LiveData<Result<Set<String>>> {
        val result = MutableLiveData<Result<Set<String>>>()
        viewModelScope.launch(Dispatchers.IO) {
            result.postValue(runCatching {
                // The stored set is copied into a new HashSet because change mutates it. A missing
                // store starts from an empty set. Blocking a uid that is already blocked, or
                // unblocking one that is not, writes the same set back.
                val uids = HashSet(getBlockedForumUserUids(context) ?: emptySet())
                change(uids)
                setBlockedForumUserUids(context, uids)
                uids
            })
        }
        return result
    }

    companion object {
        const val KEY_FEEDS_BACKUP = "news.user_feeds_backup"
    }
}
