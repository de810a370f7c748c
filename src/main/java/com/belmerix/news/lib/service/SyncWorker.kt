/*
 * Syncs one stored RSS feed into the local database: it resolves the feed's URL, fetches and
 * parses it through SyndFeedApi, and builds a FeedEntry for each entry that passes the blacklist
 * check. When at least one entry is built, entries of that feed older than two days are deleted,
 * the new ones are inserted and the feed's fetchDate is updated. The clean-up of the entry store
 * runs after every attempt that reached the fetch, whether it succeeded or not.
 */
package com.belmerix.news.lib.service

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.rometools.rome.feed.synd.SyndFeed
import com.belmerix.news.lib.api.SyndFeedApi
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.data.feed.model.RssFeed
import app.res.getCleanDescription
import app.res.getEntryAuthor
import app.res.getEntryDescription
import app.res.getEntryImageUrl
import app.res.getEntryLinkOrUri
import app.res.getEntrySourceLink
import app.res.getEntrySourceTitle
import app.res.getEntryTitleLine
import app.res.SourceBlacklist
import app.res.FeedEntryDao
import app.res.ImageUrlExtractor
import common.Logger
import app.res.PreferenceStore
import app.res.RssFeedDao
import common.UrlResolver
import java.io.IOException
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Both DAOs come in through the constructor; rssFeedDao is open, so a subclass may override it.
 */
abstract class SyncWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    mSettings: PreferenceStore,
    open val rssFeedDao: RssFeedDao,
    private val feedEntryDao: FeedEntryDao
) : CoroutineWorker(appContext, workerParams)
{
    /**
     * The annotation declares IOException for Java callers, but any exception from the fetch or
     * the mapping is rethrown.
     */
    @Throws(IOException::class)
    suspend fun syncFeed(rssFeed: RssFeed) {
        // A null stored URL and a null result from the resolver both end here with a warning and
        // no database change; this return comes before the try, so cleanUp is not run.
        val feedUrl = rssFeed.url
            ?.let { UrlResolver.resolve(applicationContext, it) }
        if (feedUrl == null) {
            Logger.w("syncFeed: url cannot be empty")
            return
        }
        try {
            val syndFeed: SyndFeed? = SyndFeedApi.Api.getSyndFeed(feedUrl)
            if (syndFeed != null) {
                // The blacklist is loaded once per sync and reused for each entry check.
                val blockedSources = SourceBlacklist.getBlacklist(applicationContext)
                val entries: List<FeedEntry>? =
                    syndFeed.entries?.mapNotNull { syndEntry ->
                        if (ImageUrlExtractor.isAllowed(syndEntry, blockedSources)) {
                            // Entries rejected by isAllowed become null and mapNotNull drops them,
                            // so a feed of 10 entries with 3 rejected yields 7 rows, each tied to
                            // this feed's id.
                            FeedEntry.Builder(rssFeed.id)
                                .apply {
                                    title = getEntryTitleLine(syndEntry)
                                    link = getEntryLinkOrUri(syndEntry)
                                    author = getEntryAuthor(syndEntry)
                                    imageUrl = getEntryImageUrl(syndEntry, applicationContext)
                                    sourceTitle = getEntrySourceTitle(syndEntry, syndFeed.title)
                                    sourceLink = getEntrySourceLink(syndEntry, syndFeed.link)
                                    description = getEntryDescription(syndEntry, null)
                                    cleanDescription = getCleanDescription(syndEntry)
                                    fetchDate = Date(System.currentTimeMillis())
                                    publishDate = syndEntry.publishedDate
                                    // New rows always start unread and not favorite.
                                    isRead = false
                                    isFavorite = false
                                }
                                .build()
                        } else {
                            null
                        }
                    }
                // A null or empty result leaves the stored entries and the feed's fetchDate
                // unchanged, so an empty response never wipes the feed.
                if (!entries.isNullOrEmpty()) {
                    // The cutoff is two days before now: at 1,000,000,000,000 ms it is
                    // 1,000,000,000,000 − 172,800,000 = 999,827,200,000. Deleting before inserting
                    // keeps the fresh rows out of the deletion.
                    val time = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2)
                    feedEntryDao.deleteOlderThan(rssFeed.id, time)
                    feedEntryDao.insert(*entries.toTypedArray())
                    // fetchDate is set only after the insert returned without throwing.
                    rssFeed.fetchDate = Date(System.currentTimeMillis())
                    rssFeedDao.update(rssFeed)
                }
            } else {
                // A null parse result counts as an invalid response: it is logged, not thrown.
                Logger.w("syncFeed: invalid response for feed, id = [%s]", rssFeed.id)
            }
        } catch (e: Exception) {
            // Failures are logged and rethrown, so the caller reports them; the stored entries stay.
            Logger.e("syncFeed: error parsing entries for feed, %s", e.message)
            throw e
        } finally {
            try {
                // This runs after success, after a null response and after a failure, before the
                // exception from the catch leaves the method.
                feedEntryDao.cleanUp()
            } catch (e: Exception) {
                // failures of the clean-up are ignored
            }
        }
    }
}
