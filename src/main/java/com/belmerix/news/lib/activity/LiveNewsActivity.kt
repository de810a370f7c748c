/*
 * Shows a list of live news playlists and opens a tapped video outside the app. onCreate sets up
 * the toolbar, list and native ad banner, then asks LiveNewsViewModel for playlists. The LiveData
 * result arrives in onPlaylistsLoaded, which fills LiveNewsAdapter or shows the empty text, and
 * hides the progress bar in every case. Video taps arrive in onVideoClick, which tries a chain of
 * view intents before giving up with a toast. Two click counters survive activity recreation
 * through the saved instance state.
 */
package com.belmerix.news.lib.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView

import com.google.youtube.v3.model.VideoItem
import com.belmerix.launcher3.ads.LifecycleAwareNativeAdView
import com.belmerix.news.lib.R

import kotlin.Result

import retrofit2.Response

import app.res.BaseActivity
import app.res.LiveNewsAdapter
import app.res.OnVideoClickListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import timber.log.Timber

class LiveNewsActivity : BaseActivity(), OnVideoClickListener<VideoItem> {

    /**
     * Scoped to this activity, so the same ViewModel survives a configuration change, though
     * onCreate calls getPlaylists again on each creation, which starts a fresh request.
     */
    private val viewModel: LiveNewsViewModel by viewModels()

    /**
     * Written to and read back from the instance state bundle below; a restored bundle overrides
     * these defaults of 0 and 2.
     */
    private var clickCount = 0
    private var clicksPerShow = 2

    private var adapter: LiveNewsAdapter? = null

    private var progressBar: ProgressBar? = null

    private var emptyText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = LiveNewsAdapter(this, this)

        setContentView(R.layout.activity_live_news)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val appBarLayout = findViewById<View>(R.id.app_bar)
        // Pads the app bar by the top system inset so the toolbar is not drawn under the status
        // bar.
        ViewCompat.setOnApplyWindowInsetsListener(appBarLayout) { _, windowInsets -> applyWindowInsets(appBarLayout, windowInsets) }

        progressBar = findViewById(R.id.progress_bar)
        emptyText = findViewById(R.id.empty_text)

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.adapter = adapter

        // Breadcrumb log prefixed with the calling class, method and line
        FirebaseCrashlytics.getInstance().log(
            "${Throwable().stackTrace[0].className.substringAfterLast('.')}:" +
                "${Throwable().stackTrace[0].methodName}[${Throwable().stackTrace[0].lineNumber}] - "
        )
        // Stays visible until onPlaylistsLoaded hides it, which happens on success, on an empty
        // list and on failure alike.
        progressBar?.isVisible = true
        // The observer is bound to this activity's lifecycle, so a result posted while the
        // activity is stopped is delivered once it is started again.
        viewModel.getPlaylists().observe(this) { onPlaylistsLoaded(it) }

        // The cast throws ClassCastException if the native_banner view in the layout is of another
        // type.
        val nativeAdView = findViewById<View>(R.id.native_banner) as LifecycleAwareNativeAdView
        nativeAdView.makeRequest(lifecycle)
    }

    /**
     * Removes its own listener first, so the padding is set only on the first inset dispatch. The
     * insets are returned unconsumed, so child views still receive them.
     */
    private fun applyWindowInsets(rootView: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        ViewCompat.setOnApplyWindowInsetsListener(rootView, null)
        rootView.setPadding(0, windowInsets.systemWindowInsetTop, 0, 0)
        return windowInsets
    }

    /**
     * A null anywhere in this chain takes the run branch. That covers a failed request, an HTTP
     * error response (Retrofit gives it a null body) and a body without items. Only a non-null
     * item list reaches the adapter.
     */
    private fun onPlaylistsLoaded(result: Result<Response<LiveNewsResponse>>) {
        result.getOrNull()?.body()?.items?.also { items ->
            if (items.isNotEmpty()) {
                adapter?.apply {
                    // Ascending by each item's order, so orders 3, 1, 2 become 1, 2, 3. sortedWith
                    // is stable, so items with equal order keep the server's order.
                    val sortedList = items.sortedWith { p1, p2 ->
                        compareValues(p1.order, p2.order)
                    }
                    this.items = sortedList
                    onItemsChanged()
                    notifyDataSetChanged()
                    // scrollStates and videoAdapters are emptied after the new list is set, so
                    // nothing held for the old list carries over to the rebound rows.
                    scrollStates.clear()
                    videoAdapters.clear()
                }
                emptyText?.apply { isGone = true }
            } else {
                // A successful but empty list shows the same empty text as a failure.
                emptyText?.apply { isVisible = true }
            }
            progressBar?.apply { isGone = true }
        } ?: run {
            // For a response with a null body the Result is still a success, so exceptionOrNull is
            // null and the message reads unknown.
            Timber.d("loadPlaylists: error. ${result.exceptionOrNull()?.message ?: "unknown"}")
            emptyText?.apply { isVisible = true }
        }
        progressBar?.apply { isGone = true }
    }

    override fun getTag(): String = "news_video"

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The up arrow goes through the back dispatcher, so it acts like the system back
            // action.
            onBackPressedDispatcher.onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // The current field value is the fallback, so a bundle without the key leaves the default
        // in place.
        clickCount = savedInstanceState.getInt(KEY_CLICK_COUNT, clickCount)
        clicksPerShow = savedInstanceState.getInt(KEY_CLICKS_PER_SHOW, clicksPerShow)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_CLICK_COUNT, clickCount)
        outState.putInt(KEY_CLICKS_PER_SHOW, clicksPerShow)
    }

    /**
     * Each attempt runs only if the previous startActivity threw, for example
     * ActivityNotFoundException when nothing handles the intent. The order is: the YouTube watch
     * URL built from item.id, then the YouTube app page through a market link, then the same page
     * on the Play Store website, then a toast.
     */
    override fun onVideoClick(v: View, item: VideoItem, pos: Int) {
        try {
            // stackTrace[0] of a freshly created Throwable is the frame that creates it, so the
            // breadcrumb names this class, onVideoClick and the current source line.
            FirebaseCrashlytics.getInstance().log(
                "${Throwable().stackTrace[0].className.substringAfterLast('.')}:" +
                    "${Throwable().stackTrace[0].methodName}[${Throwable().stackTrace[0].lineNumber}] - start youtube app"
            )
            // NEW_TASK opens the target in its own task instead of stacking it on this activity's
            // task.
            startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=${item.id}")).addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                )
            )
        } catch (e: Exception) {
            try {
                FirebaseCrashlytics.getInstance().log(
                    "${Throwable().stackTrace[0].className.substringAfterLast('.')}:" +
                        "${Throwable().stackTrace[0].methodName}[${Throwable().stackTrace[0].lineNumber}] - start market app"
                )
                startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("market://details").buildUpon().appendQueryParameter("id", "com.google.android.youtube").build())
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                )
            } catch (e: Exception) {
                try {
                    FirebaseCrashlytics.getInstance().log(
                        "${Throwable().stackTrace[0].className.substringAfterLast('.')}:" +
                            "${Throwable().stackTrace[0].methodName}[${Throwable().stackTrace[0].lineNumber}] - start market web"
                    )
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details").buildUpon()
                                .appendQueryParameter("id", "com.google.android.youtube").build()
                        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    )
                } catch (e: Exception) {
                    // Reached only after all three intents have thrown.
                    Toast.makeText(this@LiveNewsActivity, R.string.toast_activity_not_found, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    companion object {
        private const val KEY_CLICK_COUNT = "click_count"
        private const val KEY_CLICKS_PER_SHOW = "clicks_per_show"
    }
}
