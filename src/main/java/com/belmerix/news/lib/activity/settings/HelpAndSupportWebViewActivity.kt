/*
 * Shows a help page in a WebView with two buttons: one opens the "suggestion" topic through
 * openTopic, the other starts HelpAndSupportTopicsActivity. The page address is passed through
 * serverUrl before it loads. The companion click handlers receive the activity as an explicit
 * argument because they are not instance methods.
 */
package com.belmerix.news.lib.activity.settings

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import app.res.isInNightMode
import app.res.serverUrl
import app.BaseActivity
import com.belmerix.news.lib.R
import app.res.ViewIds

class HelpAndSupportWebViewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_and_support_webview)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val webView = findViewById<WebView>(ViewIds.web_view)
        // JavaScript must be enabled for the scripts on the loaded page to run.
        webView.settings.javaScriptEnabled = true
        // Darken the page while the app is in night mode (Android 10 and later)
        if (resources.configuration.isInNightMode() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webView.settings.forceDark = WebSettings.FORCE_DARK_ON
        }
        // Both WebView settings are applied before loadUrl, so the first render already uses them.
        webView.loadUrl(serverUrl("https://helpdesk.example/support.html"))

        findViewById<View>(ViewIds.make_suggestion_button)
            .setOnClickListener { onSuggestionClicked(this, it) }
        findViewById<View>(ViewIds.get_support_button)
            .setOnClickListener { onSupportClicked(this, it) }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            // The up arrow goes through the back dispatcher, so it matches the system back
            // behaviour.
            onBackPressedDispatcher.onBackPressed()
            true
        }

        else -> super.onOptionsItemSelected(item)
    }

    companion object {
        private fun onSuggestionClicked(activity: HelpAndSupportWebViewActivity, view: View) {
            // A fixed id is passed to the same openTopic that the topics list uses for its
            // entries.
            activity.openTopic("suggestion")
        }

        private fun onSupportClicked(activity: HelpAndSupportWebViewActivity, view: View) {
            // Opens the full topics list as a new activity on top of this one.
            activity.startActivity(
                Intent(
                    activity,
                    HelpAndSupportTopicsActivity::class.java
                )
            )
        }
    }
}
