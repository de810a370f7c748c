package app.res

/** Counts the article taps per feed, in the settings under "feed_clicks_<feed id>". */
class ClickRepository(private val preferences: PreferenceStore) {

    fun recordClick(feedId: Long) {
        val key = "feed_clicks_$feedId"
        preferences.putLong(key, preferences.getLong(key, 0L) + 1)
    }
}
