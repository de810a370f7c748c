package app.res

import android.content.Context

/** The local news feed of a locality: the news-search feed of it, in the device's language and country. */
object LocalityUrlBuilder {

    /** [locality] goes into the URL as given, so the caller encodes it. */
    @JvmStatic
    fun buildUrl(context: Context, locality: String): String {
        val locale = context.resources.configuration.locales[0]
        val language = locale.language.ifEmpty { "en" }
        val country = locale.country.ifEmpty { "US" }
        return "https://news.google.com/rss/search?q=" + locality +
            "&hl=$language-$country&gl=$country&ceid=$country:$language"
    }
}
