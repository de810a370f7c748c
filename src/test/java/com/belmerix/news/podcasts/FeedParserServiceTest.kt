/*
 * Checks getPodcastFromItunesFeedUrl against a MockWebServer whose address is set in the
 * news.server property. The feed URL must reach the mock server with its path kept. The returned
 * podcast must take its id from the second argument and its title, subtitle and image from the
 * channel's RSS and itunes tags, and episodes must carry their guid, enclosure URL, date and
 * duration.
 */
package com.belmerix.news.podcasts

import com.garvolor.casts.mediaplayer.network.rss.getPodcastFromItunesFeedUrl
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedParserServiceTest {
    private val server = MockWebServer()

    @Before
    fun start() {
        server.start()
        // Set before the call, so the request for the podcast host's URL arrives at the mock
        // server, as the path check shows.
        System.setProperty("news.server", server.url("/").toString())
    }

    @After
    fun stop() {
        com.belmerix.news.noServer()
        server.shutdown()
    }

    @Test
    fun fetchedFeedTextIsParsedIntoAPodcastWithItsEpisodes() = runBlocking {
        // A single queued response: the call must make exactly one request to consume it.
        server.enqueue(MockResponse().setBody("""<?xml version="1.0" encoding="UTF-8"?>
<rss version="2.0" xmlns:itunes="http://www.itunes.com/dtds/podcast-1.0.dtd">
  <channel>
    <title>Morning Show</title>
    <link>https://podcasts.example.com/morning</link>
    <description>Daily news</description>
    <itunes:subtitle>The day's news</itunes:subtitle>
    <itunes:image href="https://podcasts.example.com/morning.jpg"/>
    <item>
      <title>Episode 1</title>
      <guid>ep-1</guid>
      <pubDate>Tue, 15 Dec 2026 06:00:00 GMT</pubDate>
      <enclosure url="https://podcasts.example.com/ep1.mp3" length="1" type="audio/mpeg"/>
      <itunes:duration>01:02:03</itunes:duration>
    </item>
    <item>
      <title>No audio</title>
    </item>
  </channel>
</rss>"""))

        val podcast = getPodcastFromItunesFeedUrl("https://podcasts.example.com/morning.xml", "morning")

        assertNotNull(podcast)
        assertEquals("/morning.xml", server.takeRequest().path)
        // The id is the second argument as given, not anything read from the feed.
        assertEquals("morning", podcast!!.id)
        assertEquals("Morning Show", podcast.title)
        assertEquals("The day's news", podcast.subtitle)
        assertEquals("https://podcasts.example.com/morning.jpg", podcast.imageUrl)
        // The item without an enclosure is dropped, which leaves one episode.
        assertEquals(1, podcast.episodes.size)
        val episode = podcast.episodes[0]
        assertEquals("ep-1", episode.id)
        assertEquals("https://podcasts.example.com/ep1.mp3", episode.mediaUrl)
        // The item's RFC 822 pubDate comes back as an ISO-8601 UTC string.
        assertEquals("2026-12-15T06:00:00Z", episode.pubDate)
        // 01:02:03 is read as hours, minutes and seconds: 3600 + 120 + 3 = 3723 s, or 3723000 ms.
        assertEquals(3723000L, episode.duration)
    }
}
