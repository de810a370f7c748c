/*
 * Turns one feed document into unsaved FeedEntry objects for a single feed id, using ROME. Every
 * field comes from the shared entry helpers, so parsed entries match synced ones. Malformed XML
 * makes ROME's build throw, and no partial list is returned.
 */
package common

import android.content.Context
import app.res.getCleanDescription
import app.res.getEntryAuthor
import app.res.getEntryDescription
import app.res.getEntryImageUrl
import app.res.getEntryLinkOrUri
import app.res.getEntrySourceLink
import app.res.getEntrySourceTitle
import app.res.getEntryTitleLine
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.rometools.rome.io.SyndFeedInput
import com.rometools.rome.io.XmlReader
import java.io.InputStream
import java.util.Date

/** Reads an RSS or Atom document into the entries of feed [feedId], the way a feed sync builds them. */
object FeedParser {
    @JvmStatic
    fun parse(context: Context, stream: InputStream, feedId: Long): List<FeedEntry> {
        // The true flag makes XmlReader lenient about the declared character encoding.
        val syndFeed = SyndFeedInput().build(XmlReader(stream, true))
        // A feed with no entries gives an empty list. Otherwise there is one entry per item, in
        // document order.
        return syndFeed.entries.orEmpty().map { syndEntry ->
            FeedEntry.Builder(feedId)
                .apply {
                    title = getEntryTitleLine(syndEntry)
                    link = getEntryLinkOrUri(syndEntry)
                    author = getEntryAuthor(syndEntry)
                    imageUrl = getEntryImageUrl(syndEntry, context)
                    // The feed's own title and link are passed along with each entry.
                    sourceTitle = getEntrySourceTitle(syndEntry, syndFeed.title)
                    sourceLink = getEntrySourceLink(syndEntry, syndFeed.link)
                    description = getEntryDescription(syndEntry, null)
                    cleanDescription = getCleanDescription(syndEntry)
                    // The current time is taken separately for each entry as it is built.
                    fetchDate = Date(System.currentTimeMillis())
                    // This is null when ROME finds no publish date for the item.
                    publishDate = syndEntry.publishedDate
                }
                .build()
        }
    }
}
