/*
 * Re-runs the news scheduling once the device has finished booting; any other action that reaches
 * this receiver is ignored.
 */
package com.belmerix.news.lib.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.NewsScheduler

public class BootCompletedReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            Intent.ACTION_BOOT_COMPLETED -> NewsScheduler.schedule(context)
        }
    }
}
