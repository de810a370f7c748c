/*
 * Opens the system share chooser with a plain-text ACTION_SEND for the entry passed through start,
 * then finishes right away, so the activity never stays on screen itself.
 */
package com.belmerix.news.lib.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.res.BaseActivity
import com.belmerix.news.lib.data.feed.model.FeedEntry

/** Offers the share targets for an article (extra "feed_entry"), then closes. */
class ShareArticleDialogActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val entry = intent.getParcelableExtra<FeedEntry>(EXTRA_FEED_ENTRY)
        // Skipping when savedInstanceState is set keeps a re-created instance from opening a
        // second chooser. The text joins the non-null title and link with a newline; an entry with
        // only a link shares just the link.
        if (savedInstanceState == null && entry != null) {
            val text = listOfNotNull(entry.title, entry.link).joinToString("\n")
            startActivity(
                Intent.createChooser(
                    Intent(Intent.ACTION_SEND)
                        .putExtra(Intent.EXTRA_SUBJECT, entry.title)
                        .putExtra(Intent.EXTRA_TEXT, text)
                        .setType("text/plain"), entry.title
                )
            )
        }
        finish()
    }

    companion object {
        private const val EXTRA_FEED_ENTRY = "feed_entry"

        @JvmStatic
        fun start(activity: FragmentActivity, feedEntry: FeedEntry) {
            activity.startActivity(
                Intent(activity, ShareArticleDialogActivity::class.java)
                    .putExtra(EXTRA_FEED_ENTRY, feedEntry)
            )
        }
    }
}
