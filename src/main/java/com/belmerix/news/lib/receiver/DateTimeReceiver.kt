/*
 * Re-runs the news scheduling when the date, the clock time or the time zone changes; any other
 * action that reaches this receiver does nothing.
 */
package com.belmerix.news.lib.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.NewsScheduler

public class DateTimeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_DATE_CHANGED,
            Intent.ACTION_TIME_CHANGED,
            Intent.ACTION_TIMEZONE_CHANGED -> NewsScheduler.schedule(context)
        }
    }
}
