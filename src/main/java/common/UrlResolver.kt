package common

import android.content.Context
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/** Turns a stored feed URL into one that can be fetched. */
object UrlResolver {
    /** The trimmed URL when it is an http or https URL, else null. */
    @JvmStatic
    fun resolve(context: Context, url: String): String? = url.trim().toHttpUrlOrNull()?.toString()
}
