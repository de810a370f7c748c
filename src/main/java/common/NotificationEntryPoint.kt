package common

/**
 * What the notification receivers take from the app's graph (the graph, resolved from the
 * application, implements it).
 */
interface NotificationEntryPoint {

    fun feedRepository(): FeedRepository

    /** Records what the user did with the feed entries that notifications showed. */
    interface FeedRepository {
        /** The notification of feed entry [entryId], posted as [type] ("local" or a push), was dismissed. */
        fun dismiss(entryId: Long, type: String)
    }
}
