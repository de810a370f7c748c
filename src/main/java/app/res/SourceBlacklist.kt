package app.res

import android.content.Context

/**
 * The source URLs, or parts of them, whose entries RssFeedDatabase removes each time feed.db
 * opens. The app ships no such list, so none is removed.
 */
object SourceBlacklist {

    @JvmStatic
    fun getBlacklist(context: Context): List<String> = emptyList()
}
