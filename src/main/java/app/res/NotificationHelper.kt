package app.res

import android.app.NotificationManager
import android.content.Context

/** The system's notification service for [context]. */
class NotificationHelper(context: Context) {
    val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}
