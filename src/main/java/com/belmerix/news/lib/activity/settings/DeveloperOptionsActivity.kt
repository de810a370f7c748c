/*
 * Builds a developer screen at runtime by adding two-line rows to the layout's content container.
 * Each row shows a title and a value and runs its own action on click: it shares the advertising
 * or OneSignal ID as plain text, opens the OneSignal notifications or crash-report screens, or
 * calls the news scheduler. Rows come from createInfoRow, which inflates the platform two-line
 * list item and gives it the theme's selectable background.
 */
package com.belmerix.news.lib.activity.settings

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.res.AnalyticsTracker
import app.res.BaseActivity
import app.NewsScheduler
import app.res.getPreferenceStore
import com.balsikandar.crashreporter.ui.CrashReporterActivity
import com.onesignal.OSNotificationsActivity
import com.onesignal.OneSignal
import com.belmerix.news.lib.R
import java.util.Calendar

class DeveloperOptionsActivity : BaseActivity() {
    /**
     * Wraps a plain-text send in a chooser titled with the share string, so the user picks the
     * target app each time.
     */
    private fun shareText(text: String?) {
        startActivity(
            Intent.createChooser(
                Intent(Intent.ACTION_SEND)
                    .putExtra(Intent.EXTRA_TEXT, text)
                    .setType("text/plain"), getString(R.string.share_with)
            )
        )
    }

    /**
     * Every row's click listener passes through here to run that row's action.
     */
    private fun onRowClick(onClick: () -> Unit, view: View) {
        onClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_developer_options)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.title = "Developer Options"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        // display info
        findViewById<ViewGroup?>(R.id.content)?.let { container ->

            AnalyticsTracker
                .getInstance(this)
                .getUserProperty("advertising_id").let { adId ->

                createInfoRow(
                    title = "Advertising ID:",
                    subtitle = adId,
                ) {
                    shareText(adId)
                }.let {
                    container.addView(it)
                }
            }

            // OneSignal device state, only available once OneSignal has a context: without one
            // an error is logged and no device state is built, instead of throwing.
            val deviceState = OneSignal.getDeviceState()

            // The safe call on deviceState gives a null ID when OneSignal has no device state, so
            // the row shows no value and shares null text.
            deviceState?.userId.let { oneSignalId ->

                createInfoRow(
                    title = "OneSignal User ID:",
                    subtitle = oneSignalId,
                ) {
                    shareText(oneSignalId)
                }.let {
                    container.addView(it)
                }
            }

            createInfoRow(
                title = "OneSignal Notification Logs",
                subtitle = "View OneSignal notifications database entries",
                onClick = {
                    startActivity(
                        Intent(
                            this@DeveloperOptionsActivity,
                            OSNotificationsActivity::class.java
                        )
                    )
                }).let {
                container.addView(it)
            }

            // Started from the application context, which requires FLAG_ACTIVITY_NEW_TASK.
            createInfoRow(
                title = "App Exception Logs",
                subtitle = "View application errors and exceptions",
                onClick = {
                    this.startActivity(
                        Intent(
                            this@DeveloperOptionsActivity.applicationContext,
                            CrashReporterActivity::class.java
                        ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }).let {
                container.addView(it)
            }

            // The stored alarm time is read as epoch milliseconds; a missing key gives 0, which
            // shows as the epoch start in the device time zone. Clicking the row runs the
            // scheduler again.
            Calendar.getInstance().apply {
                timeInMillis = this@DeveloperOptionsActivity.getPreferenceStore()
                    .getLong("launcher.next_notify_alarm", 0)
            }.run {
                createInfoRow(
                    title = "Next Notification Time:",
                    subtitle = "${time}",
                    onClick = {
                        NewsScheduler.schedule(this@DeveloperOptionsActivity)
                    }
                ).let {
                    container.addView(it)
                }
            }

        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            android.R.id.home == item.itemId -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // create a view to represent a row with a title and a text beneath
    private fun createInfoRow(title: String, subtitle: String?, onClick: () -> Unit): View {
        // Inflated without a parent, so the container's addView gives it default layout params.
        return View.inflate(this, android.R.layout.simple_list_item_2, null).apply {
            findViewById<TextView>(android.R.id.text1)?.text = title

            findViewById<TextView>(android.R.id.text2)?.text = subtitle

            // run the row's action on click
            this.setOnClickListener {
                onRowClick(onClick, it)
            }

            // use the theme's selectableItemBackground as the row background
            context.obtainStyledAttributes(
                intArrayOf(android.R.attr.selectableItemBackground)
            ).apply {
                // Index 0 is the single requested attribute; the typed array is recycled once
                // read, as the styled-attributes API requires.
                background = getDrawable(0)
                recycle()
            }
        }
    }


}
