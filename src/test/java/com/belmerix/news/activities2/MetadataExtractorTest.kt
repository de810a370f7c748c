/*
 * Gives MetadataExtractor Jsoup pages parsed against a story URL and checks what it extracts. That
 * covers the title, the lead and body images resolved against the page's address, and an article
 * document stripped of scripts and navigation, or no document when the page has no text. Each test
 * calls parse() and then validate() before reading metadata.
 */
package com.belmerix.news.activities2

import common.MetadataExtractor
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.jsoup.Jsoup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class MetadataExtractorTest {

    private val url = "https://news.example/world/story.html".toHttpUrl()

    @Test
    fun readsTitleLeadImageAndArticleText() {
        val page = Jsoup.parse(
            """
            <html><head><title>Page title</title>
            <meta property="og:title" content="Story title">
            <meta property="og:image" content="/img/lead.jpg"></head>
            <body><nav><p>Home News Sport</p></nav>
            <article><p>The first paragraph of the story.</p><script>track()</script>
            <img src="pics/one.png"><p>The second paragraph.</p></article>
            <footer><p>Footer</p></footer></body></html>
            """.trimIndent(),
            url.toString()
        )
        val extractor = MetadataExtractor(url, page)
        extractor.parse()
        extractor.validate()
        val metadata = extractor.metadata

        // The og:title value is expected here, not the page's own <title>.
        assertEquals("Story title", metadata.title)
        assertEquals("https://news.example/img/lead.jpg", metadata.url.toString())
        assertEquals("https://news.example/world/pics/one.png", metadata.images!![0].url.toString())
        val html = metadata.document!!.html()
        assertTrue(html.contains("The second paragraph."))
        // The script's code and the nav's text must both be gone from the extracted document.
        assertFalse(html.contains("track()"))
        assertFalse(html.contains("Home News Sport"))
    }

    @Test
    fun aPageWithoutTextHasNoDocument() {
        val page = Jsoup.parse("<html><head><title>Empty</title></head><body></body></html>", url.toString())
        val extractor = MetadataExtractor(url, page)
        extractor.parse()
        extractor.validate()

        assertEquals("Empty", extractor.metadata.title)
        // With an empty body the title still comes from <title>, but there is no document.
        assertNull(extractor.metadata.document)
    }
}
