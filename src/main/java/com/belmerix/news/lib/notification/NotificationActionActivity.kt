/*
 * Carries out the save, share and exclude-source buttons of an article notification. The companion
 * builds PendingIntents aimed at this activity. Each carries a package-prefixed action, the
 * notification id and a FeedEntry. onCreate cancels that notification first, then dispatches on
 * the action and finishes in every branch. Save and exclude write through the injected DAOs inside
 * coroutines that are launched before finishing.
 */
package com.belmerix.news.lib.notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.belmerix.news.lib.activity.ShareArticleDialogActivity
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.data.feed.model.NewsSource
import app.res.showToast
import app.res.trackEvent
import app.res.ArticleDao
import common.BaseActivity
import app.res.FeedEntryDao
import app.res.NewsSourceDao
import common.R
import app.res.toArticleEntry
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.core.app.NotificationManagerCompat
import java.util.Date

class NotificationActionActivity : BaseActivity() {

    @Inject
    lateinit var articleEntryDao: ArticleDao

    @Inject
    lateinit var feedEntryDao: FeedEntryDao

    @Inject
    lateinit var newsSourceDao: NewsSourceDao

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)



        intent?.let {
            // A missing notification_id extra falls back to 0, so notification 0 is cancelled in
            // that case.
            val notificationId = it.getIntExtra("notification_id", 0)
            NotificationManagerCompat.from(this).cancel(notificationId)
        }

        val action = intent?.action

        // These action strings must match the ones the companion factories set, including the
        // package-name prefix.
        if (action == "$packageName.action.SAVE_ARTICLE") {
            intent?.let {
                val feedEntry = it.getParcelableExtra<FeedEntry>("feed_entry")
                if (feedEntry != null) {
                    // This scope is created fresh and is not tied to the activity. The work it
                    // launches therefore keeps running after finishAndRemoveTask below.
                    val notificationScope = CoroutineScope(Dispatchers.Main)
                    notificationScope.launch {
                        // The DAO writes and tracking run on Default. The toast only shows after
                        // they complete, back on Main.
                        withContext(Dispatchers.Default) {
                            feedEntry.isSaved = true
                            // When toArticleEntry returns null, no article row is inserted. The
                            // feed entry is still updated with isSaved set to true.
                            feedEntry.toArticleEntry()?.let {
                                it.savedDate = Date()
                                articleEntryDao.insert(it)
                            }
                            feedEntryDao.update(feedEntry)
                            this@NotificationActionActivity.trackEvent(
                                "enticement_action_name",
                                mapOf(
                                    "action" to ".action.SAVE_ARTICLE",
                                    "source" to (feedEntry.source ?: "no source")
                                )
                            )
                        }
                        this@NotificationActionActivity.showToast(
                            R.string.toast_article_saved
                        )
                    }
                }
            }
            // This runs right after launch returns, before the save has finished.
            finishAndRemoveTask()
        } else if (action == "$packageName.action.SHARE_ARTICLE") {
            intent?.let {
                val feedEntry = it.getParcelableExtra<FeedEntry>("feed_entry")
                if (feedEntry != null) {
                    ShareArticleDialogActivity.start(this, feedEntry)
                    trackEvent(
                        "enticement_action_name",
                        mapOf(
                            "action" to ".action.SHARE_ARTICLE",
                            "source" to (feedEntry.source ?: "no source")
                        )
                    )
                }
            }
            // finish, not finishAndRemoveTask: the share dialog opens in this task.
            finish()
        } else if (action == "$packageName.action.EXCLUDE_SOURCE") {
            intent?.let {
                val feedEntry = it.getParcelableExtra<FeedEntry>("feed_entry")
                if (feedEntry != null) {
                    // There is no toast here, so the whole job runs on Default.
                    val notificationScope = CoroutineScope(Dispatchers.Default)
                    notificationScope.launch {
                        // A row is inserted only when both source and sourceUrl are non-empty. The
                        // event is tracked either way. A null source is reported as "no source",
                        // while an empty one is reported as an empty string.
                        if (!feedEntry.source.isNullOrEmpty() && !feedEntry.sourceUrl.isNullOrEmpty()) {
                            val source = NewsSource(feedEntry.source!!,feedEntry.sourceUrl!!).apply {
                                excluded = true
                            }
                            newsSourceDao.insert(source)
                        }
                        this@NotificationActionActivity.trackEvent(
                            "enticement_action_name",
                            mapOf(
                                "action" to ".action.EXCLUDE_SOURCE",
                                "source" to (feedEntry.source ?: "no source")
                            )
                        )
                    }
                }
            }
            finishAndRemoveTask()
        } else {
            finishAndRemoveTask()
        }
    }

    /**
     * Builds one PendingIntent per notification button. Each request code is the notification id
     * plus a fixed offset. With FLAG_UPDATE_CURRENT, the same action and request code would
     * overwrite the feed_entry extra. Because the code follows the id, notifications 1 and 2 get
     * share codes 801 and 802 and keep separate entries. FLAG_IMMUTABLE stops the holder from
     * filling in the intent.
     */
    companion object PendingIntentFactory {

        fun createShareArticlePendingIntent(
            context: Context,
            notificationId: Int,
            feedEntry: FeedEntry
        ): PendingIntent {
            val notificationActionIntent = Intent(context, NotificationActionActivity::class.java)
                .setAction("${context.packageName}.action.SHARE_ARTICLE")
                .putExtra("notification_id", notificationId)
                .putExtra("feed_entry", feedEntry)
            return PendingIntent.getActivity(
                context,
                notificationId + 800,
                notificationActionIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        /**
         * feedEntry may be null here. The activity then finds no entry, so it only cancels the
         * notification and finishes.
         */
        fun createExcludeSourcePendingIntent(
            context: Context,
            notificationId: Int,
            feedEntry: FeedEntry?
        ): PendingIntent {
            val notificationActionIntent = Intent(context, NotificationActionActivity::class.java)
                .setAction("${context.packageName}.action.EXCLUDE_SOURCE")
                .putExtra("notification_id", notificationId)
                .putExtra("feed_entry", feedEntry)
            return PendingIntent.getActivity(
                context,
                notificationId + 700,
                notificationActionIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }

        /**
         * A null feedEntry leaves the click with nothing to save, but the notification is still
         * cancelled.
         */
        fun createSaveArticlePendingIntent(
            context: Context,
            notificationId: Int,
            feedEntry: FeedEntry?
        ): PendingIntent {
            val notificationActionIntent = Intent(context, NotificationActionActivity::class.java)
                .setAction("${context.packageName}.action.SAVE_ARTICLE")
                .putExtra("notification_id", notificationId)
                .putExtra("feed_entry", feedEntry)
            return PendingIntent.getActivity(
                context,
                notificationId + 900,
                notificationActionIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }
    }
}
