/*
 * Handles the news notify action by clearing the notifier first and then scheduling again; every
 * other action is ignored.
 */
package com.belmerix.news.lib.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.NewsNotifier
import app.NewsScheduler

public class NewsAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            // The package name forms the action string, so only intents that carry this app's own
            // prefix match here.
            context.packageName + ".action.NEWS_NOTIFY" -> {
                NewsNotifier.instance().clear(context)
                NewsScheduler.schedule(context)
            }

            else -> {
                // no-op
            }
        }
    }
}
