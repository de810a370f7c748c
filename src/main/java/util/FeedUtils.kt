package util

import app.res.serverUrl
import com.garvolor.casts.mediaplayer.network.Episode
import com.garvolor.casts.mediaplayer.network.Podcast
import com.rometools.modules.itunes.EntryInformation
import com.rometools.modules.itunes.FeedInformation
import com.rometools.modules.itunes.ITunes
import com.rometools.rome.feed.synd.SyndFeed
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Fetching and reading podcast feeds.
 */
object FeedUtils {
    private val client by lazy { OkHttpClient() }

    /** The text of [url] (sent to the `news.server` host when that is set); blocks. */
    @JvmStatic
    @Throws(IOException::class)
    fun fetchContent(url: String): String {
        val request = Request.Builder().url(serverUrl(url)).build()
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            return response.body?.string() ?: throw IOException("no body for $url")
        }
    }

    /**
     * The podcast [id] of a parsed feed, with one episode per entry that has an enclosure; the
     * iTunes information, when given, supplies the subtitle, artwork and durations.
     */
    @JvmStatic
    fun createPodcast(id: String, feed: SyndFeed, feedInfo: FeedInformation?): Podcast? {
        val title = feed.title?.trim() ?: return null
        val imageUrl = feedInfo?.imageUri ?: feed.image?.url
        val episodes = feed.entries.mapNotNull { entry ->
            val mediaUrl = entry.enclosures.firstOrNull()?.url ?: return@mapNotNull null
            val entryInfo = entry.getModule(ITunes.URI) as EntryInformation?
            Episode(
                id = entry.uri ?: mediaUrl,
                title = entry.title?.trim(),
                description = entry.description?.value ?: entryInfo?.summary,
                mediaUrl = mediaUrl,
                pubDate = entry.publishedDate?.let { formatDate(it) },
                duration = entryInfo?.duration?.milliseconds ?: 0L,
                imageUrl = entryInfo?.imageUri
            )
        }
        return Podcast(
            id = id,
            title = title,
            subtitle = feedInfo?.subtitle ?: feed.description,
            imageUrl = imageUrl,
            episodes = episodes
        )
    }

    /** ISO-8601 in UTC, so that dates compare as strings. */
    private fun formatDate(date: Date): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }.format(date)
}
