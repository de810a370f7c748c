/*
 * Acts as the callable handed to the report dialog, forwarding each chosen reason, with its stored
 * activity and entry, to reportArticle.
 */
package com.belmerix.news.lib.util

import androidx.fragment.app.FragmentActivity
import com.belmerix.news.lib.data.feed.model.FeedEntry

class ReportArticleReasonListener(
    private val actions: NewsActions, private val activity: FragmentActivity, private val feedEntry: FeedEntry
) : (String) -> (Unit) {

    override fun invoke(reason: String) {
        actions.reportArticle(activity, feedEntry, reason)
    }
}
