/*
 * A singleton of user actions on feed entries and news sources, run from a FragmentActivity.
 * Persistent changes are made inside the activity's lifecycleScope through view models obtained
 * with viewModels, and each is confirmed by a Snackbar anchored to the view with id
 * snackbar_container, so the activity's layout must contain that view. A report starts in
 * showReportArticleDialog, passes through ReportArticleReasonListener and ends in reportArticle,
 * which only sends a tracked event. Blocking and visiting catch their failures, log them and show
 * a generic error toast.
 */
package com.belmerix.news.lib.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.res.CustomTabIntent
import common.Logger
import app.res.getAccentColor
import app.res.openCustomTab
import app.res.showToast
import app.res.toArticleEntry
import app.res.trackEvent
import com.google.android.material.snackbar.Snackbar
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.MyNewsViewModel
import com.belmerix.news.lib.activity.NewsSourcesViewModel
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.data.feed.model.NewsSource
import kotlinx.coroutines.launch

object NewsActions {

    /**
     * Static for Java callers; it is also passed by reference as the fallback opener in
     * visitArticleSourceUrl.
     */
    @JvmStatic
    fun openWithChooser(activity: Activity, uri: Uri) {
        // Wraps an ACTION_VIEW intent in a system chooser so the user picks the app; NEW_TASK and
        // CLEAR_TOP are set on the inner intent.
        val intent = Intent.createChooser(
            Intent(Intent.ACTION_VIEW, uri).addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            ), activity.getString(R.string.open_with)
        )
        activity.startActivity(intent)
    }

    fun blockNewsSource(activity: FragmentActivity, feedEntry: FeedEntry) {
        // This only catches exceptions thrown while scheduling the coroutine; exceptions raised
        // inside the launched block go to the coroutine scope instead.
        runCatching {
            // Nothing happens, and no message appears, unless both the source name and the source
            // URL are non-null and non-empty.
            feedEntry.sourceName?.takeIf { it.isNotEmpty() }?.also { sourceName ->
                feedEntry.sourceUrl?.takeIf { it.isNotEmpty() }?.also { sourceUrl ->
                    activity.lifecycleScope.launch {
                        val viewModel by activity.viewModels<NewsSourcesViewModel>()
                        // An existing record found by name is reused, so blocking updates it
                        // instead of creating a second source with the same name.
                        val source = viewModel.findByName(sourceName) ?: NewsSource(sourceName, sourceUrl)
                        source.isBlocked = true
                        viewModel.insert(source)
                        Snackbar.make(
                            activity.findViewById(R.id.snackbar_container),
                            activity.getString(R.string.blocked_sources_snackbar, source.name),
                            Snackbar.LENGTH_LONG
                        ).apply {
                            // Undo flips the same instance back and inserts it again, so it acts
                            // on whichever record was written above.
                            setAction(activity.getString(R.string.undo_loud)) {
                                // Revert the change
                                runCatching {
                                    activity.lifecycleScope.launch {
                                        source.isBlocked = false
                                        viewModel.insert(source)
                                    }
                                }.onFailure {
                                    Logger.d("blockNewsSource: revert error, ${it.message}")
                                    activity.showToast(R.string.toast_an_error_occurred)
                                }
                            }
                            setActionTextColor(getAccentColor(activity))
                        }.show()
                    }
                }
            }
        }.onFailure {
            Logger.d("blockNewsSource: error blocking source, ${it.message}")
            activity.showToast(R.string.toast_an_error_occurred)
        }
    }

    fun reportArticle(activity: FragmentActivity, feedEntry: FeedEntry, reason: String) {
        val data = mutableMapOf<String, String>()
        data["reason"] = reason
        // Missing fields are sent as empty strings, so the event always carries all six keys.
        data["url"] = feedEntry.url ?: ""
        data["title"] = feedEntry.title ?: ""
        data["publish_date"] = feedEntry.publishDate?.toString() ?: ""
        data["source_url"] = feedEntry.sourceUrl ?: ""
        data["source"] = feedEntry.sourceName ?: ""
        activity.trackEvent("report_article", data)
        Snackbar.make(
            activity.findViewById(R.id.snackbar_container),
            activity.getString(R.string.toast_report_submitted),
            Snackbar.LENGTH_LONG
        ).show()
    }

    /** Asks for the reason of a report of [feedEntry] and reports it with the reason chosen. */
    fun showReportArticleDialog(activity: FragmentActivity, feedEntry: FeedEntry) {
        val reasons = arrayOf(
            R.string.report_reason_fake_news,
            R.string.report_reason_clickbait,
            R.string.report_reason_out_of_date,
            R.string.report_reason_misleading,
            R.string.report_reason_adult_content
        ).map { activity.getString(it) }.toTypedArray()
        AlertDialog.Builder(activity)
            .setTitle(R.string.report_article)
            .setItems(reasons) { _, which -> ReportArticleReasonListener(this, activity, feedEntry)(reasons[which]) }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    fun visitArticleSourceUrl(activity: FragmentActivity, feedEntry: FeedEntry) {
        runCatching {
            val customTabsIntent = CustomTabsIntent.Builder().build()
            // openWithChooser is handed to openCustomTab along with the Custom Tabs intent and its
            // start animation bundle.
            activity.openCustomTab(
                CustomTabIntent(customTabsIntent.intent, customTabsIntent.startAnimationBundle),
                Uri.parse(feedEntry.sourceUrl),
                ::openWithChooser
            )
        }.onFailure {
            Logger.d("visitArticleSourceUrl: intent error. ${it.message}")
            activity.showToast(R.string.toast_an_error_occurred)
        }
    }

    fun saveArticleForLater(feedEntry: FeedEntry, activity: FragmentActivity) {
        activity.lifecycleScope.launch {
            // The flag is set before conversion and stays set even when toArticleEntry returns
            // null, in which case nothing is saved, tracked or shown.
            feedEntry.isSaved = true
            val articleEntry = feedEntry.toArticleEntry()
            if (articleEntry != null) {
                val viewModel by activity.viewModels<MyNewsViewModel>()
                viewModel.save(articleEntry)
                val data = mutableMapOf<String, String>()
                data["action"] = "save_article"
                // A null affiliate is tracked as an empty string.
                data["aff"] = articleEntry.affiliate ?: ""
                activity.trackEvent("user_action", data)
                Snackbar.make(
                    activity.findViewById(R.id.snackbar_container),
                    activity.getString(R.string.toast_article_saved),
                    Snackbar.LENGTH_LONG
                ).show()
            }
        }
    }
}
