package common

import android.net.Uri

object UriUtils {

    /** The host of [uri] without a leading "www.", or null when it has no host. */
    @JvmStatic
    fun hostExcludeWww(uri: Uri): String? = uri.host?.removePrefix("www.")
}
