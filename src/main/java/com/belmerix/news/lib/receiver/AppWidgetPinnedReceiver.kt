package com.belmerix.news.lib.receiver

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import app.res.logException
import app.res.trackEvent

public class AppWidgetPinnedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        runCatching {
            with(intent) {
                // The `return` leaves onReceive itself, so a broadcast without the component extra
                // is ignored and nothing is tracked.
                val componentName = getStringExtra("component_name") ?: return
                val appWidgetId = getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
                context.trackEvent(
                    "appwidget_added",
                    mapOf(
                        Pair("id", appWidgetId.toString()),
                        Pair("class_name", ComponentName.unflattenFromString(componentName)?.className ?: "none"),
                    )
                )
            }
        }.onFailure { failure ->
            context.logException(throwable = failure as? Exception ?: RuntimeException(failure))
        }
    }

    public companion object {

        /**
         * Request code 0 with FLAG_UPDATE_CURRENT means every call shares one PendingIntent, and
         * the newest component extra overwrites earlier ones. The widget id is read from the fired
         * intent and is not set here: the launcher fills it in, so the intent is mutable.
         */
        public fun createPinnedIntent(context: Context, cn: ComponentName): PendingIntent {
            val callbackIntent = Intent(context, AppWidgetPinnedReceiver::class.java)
                .putExtra("component_name", cn.flattenToString())
            return PendingIntent.getBroadcast(
                context,
                0,
                callbackIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
        }
    }
}
