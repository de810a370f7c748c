package common

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element

/**
 * Reads an article page for reader mode: its title, lead image, the images of the text and the
 * main text itself (metadata.document, a page of its own holding the cleaned article element).
 */
class MetadataExtractor(val url: HttpUrl, val page: Document) {

    class Image(val url: HttpUrl?)

    class Metadata {
        var title: String? = null
        /** The lead image. */
        var url: HttpUrl? = null
        var images: MutableList<Image>? = null
        var document: Document? = null
    }

    val metadata = Metadata()

    fun parse() {
        metadata.title = meta("og:title") ?: meta("twitter:title") ?: page.title().ifBlank { null }
        metadata.url = (meta("og:image") ?: meta("twitter:image"))?.let { resolve(it) }

        val content = mainElement().clone()
        content.select("script, style, noscript, iframe, form, nav, header, footer, aside, button").remove()
        metadata.images = content.select("img[src]")
            .map { Image(resolve(it.attr("src"))) }
            .toMutableList()
        val document = Document.createShell(url.toString())
        document.title(metadata.title ?: "")
        document.body().appendChild(content)
        metadata.document = document
    }

    /** Drops images without a usable address, and the text when it holds no words. */
    fun validate() {
        metadata.images = metadata.images?.filter { it.url != null }?.toMutableList()
        if (metadata.document?.body()?.text().isNullOrBlank()) {
            metadata.document = null
        }
    }

    private fun meta(property: String): String? =
        page.select("meta[property=$property], meta[name=$property]")
            .firstOrNull { it.attr("content").isNotBlank() }
            ?.attr("content")

    private fun resolve(link: String): HttpUrl? = url.resolve(link) ?: link.toHttpUrlOrNull()

    /** The element that holds the most paragraph text: the article, main or body. */
    private fun mainElement(): Element {
        val candidates = page.select("article, main, [itemprop=articleBody]").toMutableList()
        candidates.add(page.body())
        return candidates.maxByOrNull { element ->
            element.select("p").sumOf { it.text().length }
        } ?: page.body()
    }
}
