package app.res

import android.net.Uri

/** Addresses of the articles that pushes name. */
object UrlUtils {

    /** The site of [uri] (scheme and host, e.g. https://example.org), or null when it has no host. */
    @JvmStatic
    fun getSourceUrl(uri: Uri): String? = uri.host?.let { "${uri.scheme}://$it" }
}
