package com.belmerix.news.lib.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import app.res.BaseActivity
import app.res.OnItemClickListener
import app.res.getPreferenceStore
import app.res.toArticleEntry
import com.belmerix.news.lib.R
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.util.NewsActions
import com.belmerix.news.lib.util.ReaderModeResult
import com.belmerix.news.lib.view.FeedMenuBottomSheet
import com.belmerix.news.lib.widget.FeedArticleRecyclerView
import com.belmerix.tutorial.bubble.TutorialBubble
import com.google.firebase.firestore.firestore
import com.google.firebase.Firebase
import java.util.Date
import java.util.UUID

/**
 * The article reader: shows the feed entry of extra "feed_entry" (its page, then its related articles), marks it
 * read, offers reader mode, the article's comments and its actions, and hands the entry back to a starter that asks
 * for a result. A related article opens in the same reader. The starters' extras (e.g. "start_from", "key") come
 * along in the intent.
 */
class FeedArticleActivity : BaseActivity() {

    private val viewModel: FeedArticleViewModel by viewModels()
    private val myNewsViewModel: MyNewsViewModel by viewModels()

    private lateinit var articleView: FeedArticleRecyclerView
    private var readerModeResult: ReaderModeResult? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val entry = intent.getParcelableExtra<FeedEntry>(EXTRA_FEED_ENTRY)
        if (entry == null) {
            finish()
            return
        }
        setContentView(R.layout.activity_feed_article)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        articleView = findViewById(R.id.feed_article_recycler_view)
        articleView.feedEntryClickListener = OnItemClickListener { _, item, _ ->
            item?.let { viewModel.setCurrentFeedEntry(it) }
        }

        viewModel.currentFeedEntry.observe(this) { showEntry(it) }
        viewModel.relatedItems.observe(this) { articleView.setRelatedArticles(it) }
        viewModel.readerModeResult.observe(this) { result ->
            readerModeResult = result
            invalidateOptionsMenu()
            if (result != null) showReaderModeTutorial()
        }
        // A recreated screen keeps the entry that its view model holds (a related article opened since).
        viewModel.setCurrentFeedEntry(viewModel.currentFeedEntry.value ?: entry)
    }

    private fun showEntry(entry: FeedEntry) {
        supportActionBar?.title = entry.source ?: entry.title
        entry.url?.let { findViewById<WebView>(R.id.web_view).loadUrl(it) }
        // The lists mark a tapped row read on screen only; the stored entry is marked here.
        entry.read = true
        viewModel.updateFeedEntry(entry)
        // The read history that My News shows: one row per link, the latest read first.
        entry.toArticleEntry()?.let {
            it.isSaved = false
            it.savedDate = Date()
            myNewsViewModel.save(it)
        }
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_FEED_ENTRY, entry))
    }

    /** Points reader mode out once, when it is first offered. */
    private fun showReaderModeTutorial() {
        val preferences = getPreferenceStore()
        if (preferences.getBoolean(PREF_READER_MODE_TUTORIAL_SHOWN, false)) return
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.post {
            val target = toolbar.findViewById<View>(R.id.item_reader_mode) ?: return@post
            preferences.edit().putBoolean(PREF_READER_MODE_TUTORIAL_SHOWN, true).apply()
            TutorialBubble.simple({ target }, getString(R.string.tutorial_reader_mode))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.activity_feed_article, menu)
        menu.findItem(R.id.item_reader_mode).isVisible = readerModeResult != null
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val entry = viewModel.currentFeedEntry.value ?: return super.onOptionsItemSelected(item)
        when (item.itemId) {
            android.R.id.home -> onBackPressedDispatcher.onBackPressed()
            R.id.item_reader_mode -> readerModeResult?.let {
                startActivity(Intent(this, ReaderModeActivity::class.java).putExtra(ReaderModeActivity.EXTRA_READER_MODE_RESULT, it))
            }
            R.id.item_comments -> startActivity(
                DocCommentsListActivity.createIntent(this, Firebase.firestore.collection(commentsPath(entry)), null, false)
            )
            R.id.item_share -> ShareArticleDialogActivity.start(this, entry)
            R.id.item_save_for_later -> NewsActions.saveArticleForLater(entry, this)
            R.id.overflow -> FeedMenuBottomSheet().apply {
                this.entry = entry
                this@FeedArticleActivity.lifecycle.addObserver(this)
                show(this@FeedArticleActivity.supportFragmentManager, "feed_menu_dialog")
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    companion object {
        const val EXTRA_FEED_ENTRY = "feed_entry"
        const val REQUEST_CODE = 1010
        private const val PREF_READER_MODE_TUTORIAL_SHOWN = "news.tutorial_reader_mode_shown"

        /** The comments of an article: the collection "comments" of the article's document, named after its link. */
        @JvmStatic
        fun commentsPath(entry: FeedEntry): String =
            "articles/" + UUID.nameUUIDFromBytes(entry.link.orEmpty().toByteArray()) + "/comments"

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

        /** Starts the reader for a result (request code [REQUEST_CODE]; the entry comes back). */
        @JvmStatic
        @JvmOverloads
        fun startForResult(activity: Activity, feedEntry: FeedEntry, extras: Bundle? = null) {
            activity.startActivityForResult(createIntent(activity, feedEntry, extras), REQUEST_CODE)
        }
    }
}
