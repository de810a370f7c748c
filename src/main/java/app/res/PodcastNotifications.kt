package app.res

import timber.log.Timber
import java.util.Locale

/**
 * New-episode notifications of followed podcasts (the flag itself is the followed row's notif
 * column). Also the episode filter of the show screen. Subscribing and unsubscribing are only
 * logged: no messaging topic is kept per podcast.
 */
object PodcastNotifications {
    @JvmStatic
    fun subscribe(podcastId: String) {
        Timber.d("new-episode notifications on for podcast %s", podcastId)
    }

    @JvmStatic
    fun unsubscribe(podcastId: String) {
        Timber.d("new-episode notifications off for podcast %s", podcastId)
    }

    /** Whether [title] holds [query], ignoring case. */
    @JvmStatic
    fun matchesQuery(title: String?, query: String): Boolean =
        title != null && title.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault()))
}
