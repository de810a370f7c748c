/*
 * Reports an article click to a metrics endpoint without making the caller wait. trackArticleClick
 * starts a coroutine on the IO dispatcher. It asks buildMetricsUrl to pack the app's package name,
 * the current UTC time, the entry's fields and the entry point into JSON, which is Base64-encoded
 * into a single data query parameter. An empty-bodied POST to that URL is then enqueued on the
 * shared HTTP client. Nothing is returned to callers, and errors are only logged.
 */
package com.belmerix.news.lib.util

import android.content.Context
import android.net.Uri
import android.util.Base64
import app.res.serverUrl
import com.google.gson.Gson
import com.belmerix.launcher3.app.HttpClientInitializer
import com.belmerix.news.lib.data.feed.model.FeedEntry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import timber.log.Timber
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object NewsMetrics {
    /**
     * Locale.US keeps the digits ASCII whatever the device locale, and the time is written in UTC.
     * Each use gets its own formatter, as a SimpleDateFormat is not safe across threads.
     */
    private val dateFormat
        get() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /**
     * All reported values travel in the URL query, not in the request body. As Gson drops null map
     * values by default, any field that is null is left out of the JSON rather than sent as null.
     */
    private fun buildMetricsUrl(context: Context, entry: FeedEntry, entryPoint: String): String {
        val postBody = hashMapOf(
            "packageName" to context.packageName,
            "dateTime" to dateFormat.format(Calendar.getInstance(TimeZone.getTimeZone("UTC")).time),
            "url" to entry.url,
            "imageUrl" to entry.imageUrl,
            "title" to entry.title,
            "source" to entry.source,
            "entryPoint" to entryPoint
        )

        val objToEncode = Gson().toJson(postBody)
        // UTF-8 bytes keep non-ASCII titles intact. Base64.DEFAULT puts line breaks into the
        // output, and appendQueryParameter percent-encodes them along with any + and / characters.
        val query = Base64.encodeToString(objToEncode.toByteArray(Charsets.UTF_8), Base64.DEFAULT)

        return Uri.parse(serverUrl("https://adserver.metrics.example/api/v1/metrics"))
            .buildUpon()
            .appendQueryParameter("data", query)
            .build()
            .toString()
    }

    fun trackArticleClick(context: Context, feedEntry: FeedEntry, entryPoint: String) {
        // Each call creates its own scope that nothing cancels, so the report outlives the
        // caller's screen. The catch covers failures while building the URL, the client or the
        // request; network errors arrive in onFailure instead.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val httpClient = HttpClientInitializer.getInstance(context)

                val request = Request.Builder()
                    .url(buildMetricsUrl(context, feedEntry, entryPoint))
                    .method("POST", ByteArray(0).toRequestBody(null, 0, 0))
                    .header("Content-Length", "0")
                    .build()

                val call = httpClient.newCall(request)
                call.enqueue(object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        // The reply is ignored, but the response must still be closed so its
                        // connection is released.
                        response.close()
                    }

                    override fun onFailure(call: Call, e: IOException) {
                        Timber.d("onFailure: failed to call metrics endpoint: error. %s", e.message)
                    }
                })
            } catch (e: Exception) {
                Timber.d("callClickUrl: error. %s", e.message)
            }
        }
    }
}
