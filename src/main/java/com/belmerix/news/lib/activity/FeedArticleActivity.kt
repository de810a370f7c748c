package com.belmerix.news.lib.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import app.res.BaseActivity
import app.res.ViewIds
import com.belmerix.news.lib.R
import com.belmerix.news.lib.data.feed.model.FeedEntry

/**
 * The article reader: shows the feed entry of extra "feed_entry" (its page). The starters' extras
 * (e.g. "start_from", "key") come along in the intent.
 */
class FeedArticleActivity : BaseActivity() {

    private var feedEntry: FeedEntry? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val entry = intent.getParcelableExtra<FeedEntry>(EXTRA_FEED_ENTRY)
        if (entry == null) {
            finish()
            return
        }
        feedEntry = entry
        setContentView(R.layout.activity_feed_article)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = entry.source ?: entry.title

        val webView = findViewById<WebView>(ViewIds.web_view)
        webView.webViewClient = WebViewClient()
        entry.link?.let { webView.loadUrl(it) }
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_FEED_ENTRY, entry))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        const val EXTRA_FEED_ENTRY = "feed_entry"
        const val REQUEST_CODE = 1010

        @JvmStatic
        @JvmOverloads
        fun createIntent(context: Context, feedEntry: FeedEntry, extras: Bundle? = null): Intent {
            val intent = Intent(context, FeedArticleActivity::class.java)
            extras?.let { intent.putExtras(it) }
            return intent.putExtra(EXTRA_FEED_ENTRY, feedEntry)
        }

        @JvmStatic
        @JvmOverloads
        fun start(activity: Activity, feedEntry: FeedEntry, extras: Bundle? = null) {
            activity.startActivity(createIntent(activity, feedEntry, extras))
        }

        /** Same as [start]. */
        @JvmStatic
        @JvmOverloads
        fun startActivity(activity: Activity, feedEntry: FeedEntry, extras: Bundle? = null) {
            start(activity, feedEntry, extras)
        }

        /** Starts the reader for a result (request code [REQUEST_CODE]; the entry comes back). */
        @JvmStatic
        @JvmOverloads
        fun startForResult(activity: Activity, feedEntry: FeedEntry, extras: Bundle? = null) {
            activity.startActivityForResult(createIntent(activity, feedEntry, extras), REQUEST_CODE)
        }
    }
}
