/*
 * Builds a Podcast from a feed URL off the main thread. It fetches the feed text through
 * FeedUtils, parses it with ROME, takes the optional iTunes module, and passes all of them to
 * FeedUtils.createPodcast. Failures are turned into a null result rather than thrown.
 */
package com.garvolor.casts.mediaplayer.network.rss

import com.garvolor.casts.mediaplayer.network.Podcast
import com.rometools.modules.itunes.FeedInformation
import com.rometools.modules.itunes.ITunes
import com.rometools.rome.feed.module.Module
import com.rometools.rome.feed.synd.SyndFeed
import com.rometools.rome.io.SyndFeedInput
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.xml.sax.InputSource
import timber.log.Timber
import com.google.firebase.crashlytics.FirebaseCrashlytics
import util.FeedUtils
import java.io.IOException
import java.io.StringReader

/**
 * Runs on Dispatchers.IO because fetching and parsing block.
 */
suspend fun getPodcastFromItunesFeedUrl(feedUrl: String, podcastUrl: String): Podcast? = withContext(Dispatchers.IO) {
    val input: String = try {
        FeedUtils.fetchContent(feedUrl)
    } catch (e: IOException) {
        feedUrl
    }
    val syndFeed: SyndFeed
    try {
        // A parse failure is only logged and returns null. Unlike Podcast creation failures, it is
        // not sent to Crashlytics.
        syndFeed = SyndFeedInput().build(InputSource(StringReader(input)))
    } catch (e: Exception) {
        Timber.e(e)
        return@withContext null
    }
    var rssModule: Module? = null
    try {
        // If reading the module fails, rssModule stays null and createPodcast gets no iTunes data.
        rssModule = syndFeed.getModule(ITunes.URI)
    } catch (e: Exception) {
        // the feed is parsed without iTunes information then
    }
    val feedInfo = rssModule as FeedInformation?
    try {
        FeedUtils.createPodcast(podcastUrl, syndFeed, feedInfo)
    } catch (e: Exception) {
        // A failure while building the Podcast is both logged and recorded to Crashlytics, and
        // null becomes the result.
        Timber.e(e, "Couldn't create Podcast Synd Feed for uri %s", feedUrl)
        FirebaseCrashlytics.getInstance().recordException(e)
        null
    }
}
