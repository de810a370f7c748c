package app.res

import com.rometools.rome.feed.synd.SyndEntry
import org.jsoup.Jsoup

/** Finds an article's picture in its HTML and puts image URLs in one form. */
object ImageUrlExtractor {

    /** The first image of [html], made absolute against [baseUrl]; null when it has none. */
    @JvmStatic
    fun extractImageUrl(html: String?, baseUrl: String?): String? {
        if (html.isNullOrEmpty()) return null
        val image = Jsoup.parse(html, baseUrl ?: "").selectFirst("img[src]") ?: return null
        return image.absUrl("src").ifEmpty { image.attr("src") }.ifEmpty { null }
    }

    /** Trims the URL and gives a scheme-relative one (//host/path) the https scheme. */
    @JvmStatic
    fun normalizeImageUrl(url: String): String {
        val trimmed = url.trim()
        return if (trimmed.startsWith("//")) "https:$trimmed" else trimmed
    }

    /** False when the entry's source URL, or else its link, contains a part of [blocked]. */
    @JvmStatic
    fun isAllowed(entry: SyndEntry, blocked: Iterable<String>): Boolean {
        val url = entry.source?.link ?: entry.link ?: return true
        return blocked.none { it.isNotEmpty() && url.contains(it, ignoreCase = true) }
    }
}
