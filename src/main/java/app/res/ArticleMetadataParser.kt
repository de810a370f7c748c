/*
 * Fetches an article page with Jsoup and follows redirects found inside the page, then reads
 * author and site name from the final document. fetchDocument looks for a meta refresh, a noscript
 * link or an inline script that assigns window.location.href, and calls itself on the target it
 * finds. Each hop adds the current URL to the visited set, which ends the chain. getAuthor and
 * getSiteName take the document it returns; each falls back to another source when its meta tags
 * are absent.
 */
package app.res

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

class ArticleMetadataParser {
    fun fetchDocument(articleUrl: HttpUrl, visited: Set<HttpUrl> = emptySet()): Document {
        val doc: Document
        // Google News RSS links are fetched with a browser user agent and referrer, follow HTTP
        // redirects, do not throw on error statuses, and are returned without any in-page redirect
        // search.
        if (articleUrl.toString().contains("news.google.com/__i/rss/rd/articles")) {
            val connection = Jsoup.connect(articleUrl.toString())
            connection.userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
            connection.referrer("http://www.google.com")
            connection.followRedirects(true)
            connection.ignoreHttpErrors(true)
            doc = connection.get()
        } else {
            doc = Jsoup.connect(articleUrl.toString()).get()
            var newUrl: HttpUrl?
            if (doc.baseUri().contains("news.google.com")) {
                newUrl = findNoscriptRedirect(doc)
            } else {
                val meta = doc.select("html head meta")
                // Elements.attr reads the value from the first meta element that has the
                // attribute.
                val metaRefresh = meta.attr("http-equiv") // http-equiv="refresh"
                newUrl = if (metaRefresh.contains("REFRESH")) {
                    // first cannot fail here, because a non-empty metaRefresh means some meta
                    // element has http-equiv.
                    val trueUrl = meta.first { it.hasAttr("http-equiv") }.attr("content") // content="0;url=http://www.example.com/"
                    trueUrl.substringAfter("=", "").toHttpUrlOrNull()
                } else {
                    null
                }
                if (newUrl == null) {
                    newUrl = findNoscriptRedirect(doc)
                }
                if (newUrl == null) {
                    // Fall back to a script-based redirect
                    val html = doc.toString()
                    // The whole-page text check is a quick filter; only script elements whose data
                    // starts with that exact text are used.
                    if (html.contains("window.location.href")) {
                        val links = doc.select("script")
                        for (link in links) {
                            val src = link.data()
                            if (src.isNotEmpty() && src.startsWith("window.location.href")) {
                                val startUri = src.indexOf("=")
                                val endUri = src.indexOf(";")
                                if (1 <= startUri && startUri < endUri) {
                                    val trueUri = src.substring(startUri + 1, endUri)
                                    newUrl = trueUri.replace("'", "").replace("\"", "").trim().toHttpUrlOrNull()
                                    break
                                }
                            }
                        }
                    }
                }
            }
            // Only a valid redirect target that no earlier hop fetched is fetched again, and the
            // last hop's document is returned.
            if (newUrl != null && UrlValidator.isValid(newUrl) && newUrl != articleUrl && newUrl !in visited) {
                // In a loop from A to B and back to A, A is already in visited when B is
                // processed, so B's document is returned.
                return fetchDocument(newUrl, visited + articleUrl)
            }
        }
        // This returns the first fetched document when no redirect target qualifies.
        return doc
    }

    fun findNoscriptRedirect(doc: Document): HttpUrl? {
        val links = doc.select("noscript a")
        // Only the first noscript anchor counts; a relative or malformed href gives null.
        return if (links.isNotEmpty()) links[0].attr("href").toHttpUrlOrNull() else null
    }

    /**
     * Collects content from meta tags that are named byl or have the property author or
     * article:author, in document order. With none, it uses the first rel=author link that has
     * text. A null doc gives null.
     */
    fun getAuthor(doc: Document?): String? {
        val selectedElements = doc?.select("html head meta")
            ?.filter {
                it.hasAttr("content")
                        && (it.hasAttr("name") || it.hasAttr("property"))
                        && (it.attr("name") == "byl" || it.attr("property") == "author" || it.attr("property") == "article:author") }
            ?.map { it.attr("content") }
        return selectedElements?.let {
            when {
                selectedElements.isNotEmpty() -> {
                    if (selectedElements.size == 1) selectedElements[0] else StringBuilder().apply {
                        selectedElements.forEachIndexed { index, s -> if (index > 0) {
                            // For ["A","B","C"] index 1 gets ", " and index 2 gets " & ", giving
                            // "A, B & C".
                            if (index < selectedElements.size - 1) append(", ") else append(" & ")
                        }
                            append(s) } }.toString()
                }
                else -> {
                    doc?.select("a[rel=\"author\"]")?.find { it.hasText() }?.text()
                }
            }
        }
    }

    fun getSiteName(doc: Document?): String? {
        return doc?.select("html head meta")
            ?.filter {
                it.hasAttr("content") && it.hasAttr("property") && it.attr("property") == "og:site_name"
            }
            ?.map { it.attr("content") }
            ?.firstOrNull()
            ?: doc?.location()?.toHttpUrlOrNull()?.host?.replace("www.", "")
    }
}
