package app.res

import android.net.Uri

object UriHelper {

    /** The host of [uri] without a leading "www.", or "" when it has none. */
    @JvmStatic
    fun getDomain(uri: Uri): String = uri.host?.removePrefix("www.") ?: ""
}
