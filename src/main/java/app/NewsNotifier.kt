/*
 * A process-wide single instance that cancels a fixed range of notification ids.
 */
package app

import android.content.Context
import androidx.core.app.NotificationManagerCompat

/** Clears the posted news notifications (ids 100 to 110, see NotificationService.nextNotificationId). */
class NewsNotifier private constructor() {

    fun clear(context: Context) {
        val manager = NotificationManagerCompat.from(context)
        // The range is inclusive, so eleven ids are cancelled, and an id with nothing posted is
        // just skipped by the manager.
        for (id in 100..110) {
            manager.cancel(id)
        }
    }

    companion object {
        private val INSTANCE = NewsNotifier()

        @JvmStatic
        fun instance(): NewsNotifier = INSTANCE
    }
}
