/*
 * Shows the user's stored news notifications in a list with a native ad at the top, and opens a
 * tapped notification as an article. The adapter is built once in onCreate and survives view
 * recreation. onViewCreated binds the views, attaches the adapter, starts the ad request and then
 * observes the notification DAO through the activity-scoped view model. Each emission hides the
 * progress bar, replaces the adapter items and calls notifyDataSetChanged, and the adapter's data
 * observer then shows or hides the empty layout. A click turns the notification into a minimal
 * FeedEntry and hands it to FeedArticleActivity.
 */
package com.belmerix.news.lib.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.mopub.nativeads.MoPubAdRenderer
import com.belmerix.launcher3.ads.LifecycleAwareNativeAdView
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.CustomContentActivity
import com.belmerix.news.lib.activity.FeedArticleActivity
import com.belmerix.news.lib.activity.MyNewsViewModel
import com.belmerix.news.lib.ads.renderer.AdMobNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.FacebookNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.MoPubNativeAdRenderer
import com.belmerix.news.lib.ads.renderer.VerizonNativeAdRenderer
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.data.user.model.NewsNotification
import dagger.hilt.android.AndroidEntryPoint
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.res.NotificationItem
import app.res.NotificationsAdapter
import app.res.SimpleAdapterDataObserver

@AndroidEntryPoint
class MyNewsNotificationsFragment : Hilt_MyNewsNotificationsFragment(), CustomContentActivity.TabbedContent {

    /**
     * Created in onCreate rather than per view, so the same adapter and its items are reattached
     * each time the view is rebuilt.
     */
    private var adapter: NotificationsAdapter? = null
    /**
     * These view fields are bound in onViewCreated and are null before that, so the callbacks
     * below reach them only through safe calls.
     */
    private var progressBar: View? = null
    private var emptyLayout: View? = null
    /**
     * Scoped to the host activity, so every fragment of that activity shares this view model and
     * its notification DAO.
     */
    private val viewModel: MyNewsViewModel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)

        val notificationsAdapter = NotificationsAdapter(requireActivity(), null) { view, newsNotification, position ->
            onNewsNotificationClicked(view, newsNotification, position)
        }
        // This runs on every notifyDataSetChanged. With 0 items the empty layout is shown, and
        // with 3 items it is hidden. Before the view exists, emptyLayout is null and nothing
        // changes.
        notificationsAdapter.registerAdapterDataObserver(object : SimpleAdapterDataObserver() {
            override fun onChanged() {
                emptyLayout?.visibility =
                    if ((adapter?.itemCount ?: 0) == 0) View.VISIBLE else View.GONE
            }
        })
        // Assigned before any data change can fire, so the observer above reads the same adapter
        // it is registered on.
        adapter = notificationsAdapter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_news_notifications, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar = view.findViewById(R.id.progress_bar)
        // The empty layout is a generic layout whose title and text are filled in here for this
        // screen.
        emptyLayout = view.findViewById<View>(R.id.empty_layout)?.apply {
            findViewById<TextView>(R.id.title)?.text = getString(R.string.empty_text_my_news_notifications_title)
            findViewById<TextView>(R.id.text)?.text = getString(R.string.empty_text_my_news_notifications_text)
        }
        view.findViewById<RecyclerView>(R.id.recycler_view)?.apply {
            addItemDecoration(DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL))
            adapter = this@MyNewsNotificationsFragment.adapter
        }
        view.findViewById<LifecycleAwareNativeAdView>(R.id.ad_view)?.apply {
            // Four renderers are offered in this order, each with its own layout and true. The
            // last two share the same layout.
            renderers = arrayListOf<MoPubAdRenderer<*>>().apply {
                add(AdMobNativeAdRenderer(R.layout.top_native_banner_ad_admob, true))
                add(FacebookNativeAdRenderer(R.layout.top_native_banner_ad_facebook, true))
                add(VerizonNativeAdRenderer(R.layout.top_native_banner_ad_mopub, true))
                add(MoPubNativeAdRenderer(R.layout.top_native_banner_ad_mopub, true))
            }.toTypedArray()
            // The ad request is tied to the view lifecycle, not the fragment's.
            makeRequest(viewLifecycleOwner.lifecycle)
        }
        // Called last, so progressBar and emptyLayout are already bound when the first result
        // arrives.
        loadNewsNotifications()
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
    }

    private fun onNewsNotificationClicked(view: View, notification: NewsNotification, position: Int) {
        // Log entry is prefixed with the calling class, method and line number
        FirebaseCrashlytics.getInstance().log(
            "${Throwable().stackTrace[0].className.substringAfterLast('.')}:${Throwable().stackTrace[0].methodName}[${Throwable().stackTrace[0].lineNumber}] - onNewsNotificationClicked: "
        )
        // title and link must be non-null, or the click throws NullPointerException; imageLink
        // may be null, and source and sourceUrl fall back to "".
        val title = notification.title!!
        val link = notification.link!!
        val imageLink = notification.imageLink
        val source = notification.source ?: ""
        val sourceUrl = notification.sourceUrl ?: ""
        // Only the fields the notification carries are filled in. feedId is -1L and every flag is
        // false, so the article screen gets a bare entry.
        val feedEntry = FeedEntry().apply {
            feedId = -1L
            this.link = link
            this.imageLink = imageLink
            description = null
            this.source = source
            this.sourceUrl = sourceUrl
            this.title = title
            author = null
            category = null
            publishedAt = null
            content = null
            isRead = false
            isSaved = false
            isHidden = false
            isSponsored = false
        }
        // The start_from extra records that the article was opened from the notifications list.
        FeedArticleActivity.start(requireActivity(), feedEntry, bundleOf("start_from" to "notifications"))
    }

    private fun loadNewsNotifications() {
        FirebaseCrashlytics.getInstance().log(
            "${Throwable().stackTrace[0].className.substringAfterLast('.')}:${Throwable().stackTrace[0].methodName}[${Throwable().stackTrace[0].lineNumber}] - loadNewsNotifications: "
        )
        progressBar?.visibility = View.VISIBLE
        // Observed with viewLifecycleOwner, so the observation ends when the view is destroyed and
        // a new one starts on the next onViewCreated. Every emission, including an empty list,
        // replaces all items.
        viewModel.notificationDao.getAll().observe(viewLifecycleOwner) { newsNotifications ->
            progressBar?.visibility = View.GONE
            updateAdapterItems(newsNotifications)
        }
    }

    private fun updateAdapterItems(newsNotifications: List<NewsNotification>) {
        FirebaseCrashlytics.getInstance().log(
            "${Throwable().stackTrace[0].className.substringAfterLast('.')}:${Throwable().stackTrace[0].methodName}[${Throwable().stackTrace[0].lineNumber}] - updateAdapterItems: "
        )
        adapter?.let {
            // Each notification becomes one NotificationItem, in the same order. An empty list
            // leaves no items, so the data observer shows the empty layout.
            it.items = if (newsNotifications.isNotEmpty()) {
                newsNotifications.map { notification -> NotificationItem(notification) }
            } else {
                emptyList()
            }
            it.notifyDataSetChanged()
        }
    }
}
