package common

import app.res.FeedRepository
import app.res.NewsNotificationDao

/**
 * What the notification receivers take from the app's graph (the graph, resolved from the
 * application, implements it).
 */
interface NotificationEntryPoint {

    fun feedRepository(): FeedRepository

    /** The received notifications (user.db's notification table). */
    fun newsNotificationDao(): NewsNotificationDao
}
