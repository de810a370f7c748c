package app.res

import android.net.Uri
import com.bumptech.glide.load.model.GlideUrl

/** Image URLs that Glide loads for a news source. */
object GlideUrls {
    /** The icon of the site at [sourceUrl]: its favicon. */
    @JvmStatic
    fun create(sourceUrl: String?): GlideUrl {
        val site = Uri.parse(sourceUrl ?: "")
        return GlideUrl("${site.scheme ?: "https"}://${site.host ?: ""}/favicon.ico")
    }
}
