package common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * The base of the app's notification receivers. The app's graph injects nothing into them
 * (AppComponent.injectNotificationReceiver is empty), so receiving needs no set-up here.
 */
open class BaseReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
    }
}
