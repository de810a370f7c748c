/*
 * Shows one feed entry over the lock screen and sends taps to the article, the settings screen or
 * a plain close, logging each choice. In onCreate the entry comes from saved state when present,
 * or else from the view model's lookup with a three-day publish cutoff. The entry is kept in
 * feedEntry, so onSaveInstanceState can store it and the open handler can hand it to the article
 * screen. Both navigation handlers build a two-level back stack rooted at CustomContentActivity,
 * launch it, then finish this activity.
 */
package com.belmerix.news.lib.activity

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import app.res.glideRequestsForActivity
import app.res.trackEvent
import app.res.BaseActivity
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.settings.CustomContentSettingsActivity
import com.belmerix.news.lib.data.feed.model.FeedEntry
import java.util.Calendar

class NewsPushActivity : BaseActivity() {

    /**
     * Created lazily on first access, which only happens in onCreate's lookup branch, and kept
     * across configuration changes.
     */
    private val viewModel: NewsPushViewModel by viewModels()

    /**
     * Null until an entry is restored or loaded; while null, opening launches only
     * CustomContentActivity and onSaveInstanceState stores null.
     */
    private var feedEntry: FeedEntry? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Logged on every creation, including recreation after rotation, just as onDestroy logs a
        // dismissal each time.
        eventLogger?.logEvent("enticement_lockscreen_shown")

        // Must come before setContentView, which is when the window's features are fixed.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Lets the window appear above the lock screen, and dismisses the keyguard only when it is
        // not secure.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        )

        setContentView(R.layout.activity_news_push)

        // One listener is shared by the root, the card and the read-more button, so a tap on any
        // of them opens the news.
        val openAction = View.OnClickListener { openNewsFromLockscreen(it) }

        findViewById<View>(R.id.root).setOnClickListener(openAction)
        findViewById<View>(R.id.card_view).setOnClickListener(openAction)
        findViewById<View>(R.id.read_more_button).setOnClickListener(openAction)

        findViewById<View>(R.id.settings_icon)
            .setOnClickListener { openSettingsFromLockscreen(it) }

        findViewById<View>(R.id.close_button)
            .setOnClickListener { closeLockscreen(it) }

        var entry: FeedEntry? = null
        // Reusing the saved entry stops a fresh lookup from showing a different entry after
        // rotation. A stored null still holds the key, but it yields null here, so a new lookup
        // runs.
        if (savedInstanceState != null && savedInstanceState.containsKey(FEED_ENTRY)) {
            entry = savedInstanceState.getParcelable(FEED_ENTRY)
        }
        if (entry != null) {
            feedEntry = entry
            bindEntry(entry)
        } else {
            // The cutoff is exactly three days before now, at the same time of day; Calendar.add
            // carries into the month, so on day 2 it falls on a day of the previous month.
            val minDate = Calendar.getInstance()
                .apply { add(Calendar.DAY_OF_MONTH, -3) }
                .time
            // Only a found entry binds the views. A failed or empty lookup leaves them at their
            // layout defaults.
            viewModel
                .getRandomEntryWithImage(minDate)
                .observe(this) { result ->
                    result.getOrNull()?.let { entry ->
                        feedEntry = entry
                        bindEntry(entry)
                    }
                }
        }

    }

    override fun onDestroy() {
        eventLogger?.logEvent("enticement_lockscreen_dismissed")
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(FEED_ENTRY, feedEntry)
    }

    override fun onBackPressed() {
        // Logs first, then passes the press to the dispatcher, so any registered callbacks get it
        // before the default handling.
        trackClick("back")
        onBackPressedDispatcher.onBackPressed()
    }

    override fun attachBaseContext(newBase: Context) {
        // The base context is wrapped here, before anything is inflated, so ViewPump can act on
        // every view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    private fun openNewsFromLockscreen(@Suppress("UNUSED_PARAMETER") v: View) {
        // requestDismissKeyguard needs API 26; older versions rely on FLAG_DISMISS_KEYGUARD from
        // onCreate. The null callback means the launch goes ahead whatever the user does at the
        // keyguard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (getSystemService(KEYGUARD_SERVICE) as KeyguardManager)
                .requestDismissKeyguard(this, null)
        }

        // back stack built the same way TaskStackBuilder does
        val intents = ArrayList<Intent>()

        // CustomContentActivity is the bottom of the stack, so Back from the article returns to
        // it.
        val customContentIntent = Intent(this, CustomContentActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        intents.add(customContentIntent)

        // The article goes on top only when an entry was loaded.
        feedEntry?.let {
            val entryIntent = Intent(this, FeedArticleActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(FEED_ENTRY, it)
            intents.add(entryIntent)
        }

        check(intents.isNotEmpty()) { "No intents added to TaskStackBuilder; cannot startActivities" }
        val arrayOfIntent = intents.toTypedArray()
        // Only the root intent gets CLEAR_TASK and TASK_ON_HOME, so the new stack replaces any
        // existing task and Back from its root goes to the home screen.
        arrayOfIntent[0] = Intent(arrayOfIntent[0]).addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK or
                Intent.FLAG_ACTIVITY_TASK_ON_HOME
        )
        ContextCompat.startActivities(this, arrayOfIntent, null)

        trackClick("activity")
        // Finishing removes the lock screen card, so it does not stay in the stack under the
        // launched screens.
        finish()
    }

    /**
     * Builds the same two-level stack as openNewsFromLockscreen with settings on top, but it does
     * not request keyguard dismissal.
     */
    private fun openSettingsFromLockscreen(@Suppress("UNUSED_PARAMETER") v: View) {
        // back stack built the same way TaskStackBuilder does
        val intents = ArrayList<Intent>()

        val customContentIntent = Intent(this, CustomContentActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        intents.add(customContentIntent)

        val settingsIntent = Intent(this, CustomContentSettingsActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        intents.add(settingsIntent)

        check(intents.isNotEmpty()) { "No intents added to TaskStackBuilder; cannot startActivities" }
        val arrayOfIntent = intents.toTypedArray()
        arrayOfIntent[0] = Intent(arrayOfIntent[0])
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_TASK_ON_HOME)
        ContextCompat.startActivities(this, arrayOfIntent, null)

        trackClick("settings")
        finish()
    }

    private fun closeLockscreen(@Suppress("UNUSED_PARAMETER") v: View) {
        trackClick("close")
        finish()
    }

    /**
     * All clicks share one event name; the key tells back, activity, settings and close apart.
     */
    private fun trackClick(key: String) {
        trackEvent("enticement_lockscreen_clicked", mapOf(Pair("key", key)))
    }

    private fun bindEntry(entry: FeedEntry) {
        findViewById<TextView>(R.id.title_text).text = entry.title
        findViewById<TextView>(R.id.content_text).text = entry.content
        // When imageUrl is null or empty, the image URL comes from base_image_url formatted with
        // entry.url, which must then be non-null or the call throws.
        val url = if (!entry.imageUrl.isNullOrEmpty()) {
            entry.imageUrl
        } else {
            getString(R.string.base_image_url, entry.url!!)
        }
        glideRequestsForActivity(this)
            .load(url)
            .into(findViewById<ImageView>(R.id.content_image))
    }

    companion object {

        /**
         * The same key names the saved-state entry and the extra passed to FeedArticleActivity.
         */
        private const val FEED_ENTRY = "feed_entry"
    }
}
