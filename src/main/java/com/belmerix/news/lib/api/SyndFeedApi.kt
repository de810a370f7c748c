/*
 * Downloads a syndication feed over HTTP and parses it with ROME into a SyndFeed, off the main
 * thread. getSyndFeed switches to the IO dispatcher for the blocking call and builds a logging
 * OkHttp client on each call. It then forces a network fetch and parses the response body stream.
 */
package com.belmerix.news.lib.api

import app.res.serverUrl
import com.rometools.rome.feed.synd.SyndFeed
import com.rometools.rome.io.SyndFeedInput
import com.rometools.rome.io.XmlReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.CacheControl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.logging.HttpLoggingInterceptor

object SyndFeedApi {
    object Api {
        suspend fun getSyndFeed(url: String): SyndFeed? = withContext(Dispatchers.IO) {
            val client = OkHttpClient.Builder().apply {
                addInterceptor(
                    HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BASIC }
                )
            }.build()

            // FORCE_NETWORK skips any HTTP cache, so each call fetches the feed again.
            val request = Request.Builder()
                .cacheControl(CacheControl.FORCE_NETWORK)
                .header("User-Agent", "Mozilla/5.0 (compatible) AppleWebKit Chrome Safari")
                .addHeader("accept", "*/*")
                .url(serverUrl(url))
                .build()

            // Returns null when the response has no body, and network or parse failures are thrown
            // to the caller. use closes the stream, and XmlReader's true flag makes charset
            // detection lenient.
            client.newCall(request).execute().body?.byteStream()?.use { stream ->
                SyndFeedInput().build(XmlReader(stream, true))
            }
        }
    }
}
