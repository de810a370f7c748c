package common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.res.ApplicationComponentBase
import app.res.resolveComponent
import com.belmerix.news.lib.notification.NotificationActionReceiver

/** The base of the app's notification receivers: the app's graph injects them as they receive. */
open class BaseReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (this is NotificationActionReceiver) {
            resolveComponent(context.applicationContext, ApplicationComponentBase::class.java).injectNotificationReceiver(this)
        }
    }
}
