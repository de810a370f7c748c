package app.res

import okhttp3.HttpUrl

/** A redirect target is followed only when it is a web page address with a host. */
object UrlValidator {
    @JvmStatic
    fun isValid(url: HttpUrl): Boolean =
        (url.scheme == "http" || url.scheme == "https") && url.host.isNotBlank()
}
