/*
 * Shows the user's saved RSS feeds in a list with a native ad banner above it, and lets the user
 * add, rename, delete, back up and restore feeds. Every list refresh goes through loadUserFeeds,
 * which asks the fragment-scoped view model to fill a fresh LiveData, then sorts the result and
 * wraps it into adapter items. Adding a feed starts FeedSearchActivity; its result is inserted
 * through the view model, opened in SingleRssFeedActivity and followed by a reload. The
 * refreshPending flag links the first successful add to the next onResume, which may then show an
 * app review dialog.
 */
package com.belmerix.news.lib.fragment

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.mopub.nativeads.MoPubAdRenderer
import com.belmerix.launcher3.ads.LifecycleAwareNativeAdView
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.AuthActivity
import com.belmerix.news.lib.activity.CustomContentActivity
import com.belmerix.news.lib.activity.FeedSearchActivity
import com.belmerix.news.lib.activity.SingleRssFeedActivity
import com.belmerix.news.lib.ads.renderer.AdMobNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.FacebookNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.MoPubNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.VerizonNativeAdRenderer
import com.belmerix.news.lib.data.feed.model.RssFeed
import com.belmerix.news.lib.data.feed.model.UserRssFeed
import com.belmerix.news.lib.dialog.AppReviewDialog
import com.belmerix.news.lib.dialog.EditFeedDialog
import com.belmerix.news.lib.model.FeedSearchResult
import com.belmerix.news.lib.util.AppReviewService

import common.ActionHost
import common.BackupFeedsObserver
import com.google.firebase.crashlytics.FirebaseCrashlytics
import common.Logger
import common.RestoreFeedsObserver
import app.res.SpacingDecoration
import common.UserFeedsAdapter
import app.res.getPreferenceStore
import common.attachTabLayout
import app.res.createConfirmDialog
import app.res.dpToPx
import app.res.trackEvent
import app.res.postponeRatingRequest
import app.res.showToast
import app.res.forceShowPopupIcon

import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Acts as the host activity's tab callback and as the click listener the adapter reports list taps
 * and long presses to.
 */
@Suppress("DEPRECATION")
@AndroidEntryPoint(Fragment::class)
class MyNewsSourcesFragment : Hilt_MyNewsSourcesFragment(), CustomContentActivity.TabsCallback,
    UserFeedsAdapter.OnItemClickListener<RssFeed> {

    /**
     * Created once in onCreate, so it outlives view recreation; onViewCreated only reattaches it
     * to the new RecyclerView.
     */
    private var adapter: UserFeedsAdapter? = null

    private var progressBar: View? = null
    private var emptyView: View? = null

    /**
     * Activity-scoped, so it is shared with the host activity; only backup and restore go through
     * it.
     */
    private val activityViewModel: com.belmerix.news.lib.activity.MyNewsViewModel by activityViewModels()

    /**
     * Fragment-scoped; it handles loading, inserting, updating and deleting feeds.
     */
    private val fragmentViewModel: MyNewsViewModel by viewModels()

    /**
     * Registered as a property initializer so it exists before the fragment is started, which the
     * Activity Result API requires.
     */
    private val feedSearchLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onFeedSearchResult(result)
    }

    @Inject lateinit var appReviewService: AppReviewService

    /**
     * Three states: null means no feed has been added yet, true means a review check is due on the
     * next resume, and false means it was already used. The first add turns null into true; any
     * later add turns true or false into false.
     */
    private var refreshPending: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true)
        adapter = UserFeedsAdapter(requireActivity(), this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_my_news_sources, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar = view.findViewById(R.id.progress_bar)
        emptyView = view.findViewById(R.id.empty_text)

        val recyclerView = view.findViewById<RecyclerView?>(R.id.recycler_view)
        recyclerView?.apply {
            addItemDecoration(SpacingDecoration(8.dpToPx()))
            // Qualified because inside apply a plain adapter would refer to RecyclerView.adapter
            // itself.
            adapter = this@MyNewsSourcesFragment.adapter
        }

        view.findViewById<View?>(R.id.fab)?.setOnClickListener {
            onAddFeedClicked(it)
        }

        view.findViewById<LifecycleAwareNativeAdView?>(R.id.ad_view)
            ?.apply {
                // One renderer per ad network, each given a top-banner layout; the Verizon and
                // MoPub renderers share the same layout.
                val renderers = ArrayList<MoPubAdRenderer<*>>()
                renderers.add(AdMobNativeAdRenderer(R.layout.top_native_banner_ad_admob, true))
                renderers.add(FacebookNativeAdRenderer(R.layout.top_native_banner_ad_facebook, true))
                renderers.add(VerizonNativeAdRenderer(R.layout.top_native_banner_ad_mopub, true))
                renderers.add(MoPubNativeAdRenderer(R.layout.top_native_banner_ad_mopub, true))
                this.renderers = renderers.toTypedArray()

                // Tied to the view lifecycle, so the request follows the view rather than the
                // fragment instance.
                makeRequest(viewLifecycleOwner.lifecycle)
            }

        loadUserFeeds()
    }

    override fun onResume() {
        super.onResume()
        // For example, after the first feed is added the flag is true; returning from
        // SingleRssFeedActivity resumes this fragment, clears the flag and posts the review check
        // 800 ms later. If the view is null the flag is still cleared and nothing is posted.
        if (refreshPending == true) {
            refreshPending = false
            view?.postDelayed({ maybeShowAppReview() }, 800L)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_my_news_sources, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Backup and restore both need a signed-in Firebase user; without one the item only
            // opens AuthActivity and does nothing further.
            R.id.item_backup_feeds -> {
                logTrace("")
                val context: Context = requireActivity()
                // signed-out users are sent to sign in first
                if (Firebase.auth.currentUser == null) {
                    context.startActivity(Intent(context, AuthActivity::class.java))
                } else {
                    backupUserFeeds(Firebase.auth.currentUser!!)
                }
                true
            }
            R.id.item_restore_feeds -> {
                logTrace("")
                val context: Context = requireActivity()
                if (Firebase.auth.currentUser == null) {
                    context.startActivity(Intent(context, AuthActivity::class.java))
                } else {
                    restoreUserFeeds(Firebase.auth.currentUser!!)
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun backupUserFeeds(user: FirebaseUser) {
        val liveData = activityViewModel.backupUserFeeds()
        val owner = viewLifecycleOwner
        // The observer is bound to the view lifecycle owner, so result delivery stops once the
        // view is destroyed.
        liveData.observe(owner, BackupFeedsObserver(liveData, owner, this))
    }

    private fun restoreUserFeeds(user: FirebaseUser) {
        val liveData = activityViewModel.restoreUserFeeds()
        val owner = viewLifecycleOwner
        liveData.observe(owner, RestoreFeedsObserver(liveData, owner, this))
    }

    private fun onAddFeedClicked(view: View?) {
        logTrace("")
        feedSearchLauncher.launch(
            Intent(requireActivity(), FeedSearchActivity::class.java))
    }

    /**
     * Acts only on RESULT_OK with an Intent carrying a FeedSearchResult under "feed"; any other
     * result is ignored without feedback.
     */
    private fun onFeedSearchResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            if (data != null) {
                val searchResult = data.getParcelableExtra<FeedSearchResult>("feed")
                if (searchResult != null) {
                    fragmentViewModel.insertFeed(UserRssFeed(
                        0L,
                        searchResult.name,
                        searchResult.link,
                        searchResult.icon,
                        1)) { feed ->
                        requireActivity().trackEvent("feed_added", mapOf("title" to (feed.name ?: "not set")))
                        // Evaluates to true only while the flag is still null, so only the first
                        // add in this fragment instance schedules a review check.
                        refreshPending = refreshPending == null
                        // The new feed opens right away, and the list is reloaded so it shows up
                        // on return.
                        openSingleFeed(feed)
                        loadUserFeeds()
                    }
                }
            }
        }
    }

    /**
     * Tab changes need no handling here.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
    }

    override fun bindTabLayout(layout: TabLayout) {
        attachTabLayout(this, layout)
    }

    override fun onItemClicked(view: View, item: RssFeed, position: Int) {
        // When the host implements ActionHost, opening the feed is passed to its runAction instead
        // of running directly.
        if (requireActivity() is ActionHost) {
            (requireActivity() as ActionHost).runAction {
                openSingleFeed(item)
            }
        } else {
            openSingleFeed(item)
        }
    }

    override fun onItemLongClick(view: View, item: RssFeed, position: Int): Boolean {
        PopupMenu(requireActivity(), view, Gravity.END).apply {
            menuInflater.inflate(R.menu.popup_custom_feed, menu)
            setOnMenuItemClickListener { onFeedMenuItemSelected(item, it) }
            // Called before show() so the popup menu's item icons are displayed.
            forceShowPopupIcon(this)
            show()
        }
        return true
    }

    private fun onFeedMenuItemSelected(item: RssFeed, menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.item_edit -> {
                logTrace("")
                val dialog = EditFeedDialog()
                dialog.listener = object : EditFeedDialog.Listener {
                    override fun onSubmit(text: String) {
                        // An empty submission leaves the feed unchanged. Otherwise the name is set
                        // on the item in place before saving, so the adapter only needs a redraw
                        // rather than a reload.
                        if (!TextUtils.isEmpty(text)) {
                            item.name = text
                            fragmentViewModel.updateFeed(item) { adapter?.notifyDataSetChanged() }
                        }
                    }

                    override fun getInitialText(): String? = item.name
                }
                dialog.show(childFragmentManager, EditFeedDialog::class.java.name)
            }
            R.id.item_delete -> {
                logTrace("")

                createConfirmDialog(
                    requireActivity(),
                    getString(R.string.dialog_title_delete_feed),
                    null,
                    DialogInterface.OnClickListener { dialog, _ ->
                        onDeleteFeedConfirmed(item, dialog)
                    }).show()
            }
            else -> return false
        }

        return true
    }

    private fun onDeleteFeedConfirmed(item: RssFeed, dialog: DialogInterface?) {
        // The toast and reload happen only when the delete reports success; a failed delete leaves
        // the list as it is.
        fragmentViewModel.deleteFeed(item) { success ->
            if (success) {
                requireActivity().trackEvent("feed_removed")
                requireActivity().showToast(R.string.toast_feed_deleted)
                loadUserFeeds()
            }
        }
    }

    private fun openSingleFeed(feed: RssFeed) {
        logTrace("")
        val context: Context = requireActivity()
        // The whole RssFeed is passed under the "feed" key, the same key that FeedSearchActivity
        // results are read from.
        context.startActivity(Intent(context, SingleRssFeedActivity::class.java).putExtra(
            "feed", feed))
    }

    private fun loadUserFeeds() {
        logTrace("")
        progressBar?.visibility = View.VISIBLE
        emptyView?.visibility = View.GONE
        // A new LiveData is created on each call and filled by the view model, then observed on
        // the view lifecycle so late results are not delivered after the view is gone.
        MutableLiveData<Result<List<RssFeed>>>().also { fragmentViewModel.getUserFeeds(it) }.observe(viewLifecycleOwner, Observer<Result<List<RssFeed>>> { result ->
            val updated = result.getOrNull()?.let { feeds ->
                adapter?.apply {
                    // Feeds are ordered by RssFeed.FeedComparator before being wrapped, so the
                    // display order does not depend on the order the view model returns them in.
                    items = feeds.sortedWith(RssFeed.FeedComparator())
                        .map<RssFeed, UserFeedsAdapter.Item> { feed -> UserFeedsAdapter.FeedItem(feed) }
                    notifyDataSetChanged()
                }
            }
            // updated is null either when loading failed or when there is no adapter. The empty
            // view appears only on failure; a successful empty list leaves it hidden.
            if (updated == null) {
                val throwable = result.exceptionOrNull()
                if (throwable != null) {
                    Logger.e("loadUserFeeds: error. ${throwable.message}")
                    emptyView?.visibility = View.VISIBLE
                }
            }
            // Runs for success and failure alike, so the spinner never stays visible after a
            // result arrives.
            progressBar?.visibility = View.GONE
        })
    }

    private fun maybeShowAppReview() {
        val service = appReviewService
        val activity = service.activity
        val nextRequest = activity.getPreferenceStore().getLong("launcher.next_rating_request", 0L)
        var showDialog = false
        // A stored 0 means no request time has been set yet, so the call only postpones and no
        // dialog is shown on this pass; the dialog appears only once the stored time has passed.
        if (nextRequest == 0L) {
            activity.postponeRatingRequest()
        } else if (nextRequest <= System.currentTimeMillis()) {
            showDialog = true
        }
        // Skips showing when the activity's fragment manager is already destroyed, since a dialog
        // fragment cannot be added then.
        if (showDialog && !service.activity.supportFragmentManager.isDestroyed) {
            val manager = service.activity.supportFragmentManager
            val dialog = AppReviewDialog()
            // The review service receives the dialog's callbacks.
            dialog.listener = service
            dialog.show(manager, AppReviewDialog::class.java.name)
        }
    }

    // Logs "SimpleClassName:method[line] - message" for the calling method.
    private inline fun logTrace(message: String) {
        // Every call in this class passes an empty message, so the log line carries only the
        // class, method and line.
        val logger = FirebaseCrashlytics.getInstance()
        // Since the function is inline, the top frame of a Throwable created here is the calling
        // method, not logTrace.
        val frame = Throwable().stackTrace[0]
        logger.log(frame.className.substringAfterLast('.') + ":" + frame.methodName +
            "[" + frame.lineNumber + "] - " + message)
    }
}
