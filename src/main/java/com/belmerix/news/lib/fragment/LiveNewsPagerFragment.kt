/*
 * Shows live news playlists as swipeable pages, one LiveNewsFragment per playlist, with an
 * optional TabLayout kept in step with the pager. The adapter is created once in onCreate,
 * attached to the pager built in onCreateView, and filled in onViewCreated when the view model's
 * playlist request emits. Tabs built from the same playlists go to the activity-scoped view model.
 * Tab selection moves the pager and page selection selects the tab, so the two stay aligned
 * whichever one the user touches.
 */
package com.belmerix.news.lib.fragment

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.belmerix.news.lib.activity.CustomContentActivity
import com.belmerix.news.lib.activity.CustomContentViewModel
import com.belmerix.news.lib.activity.LiveNewsResponse
import com.belmerix.news.lib.activity.LiveNewsViewModel
import common.PageTransformer
import common.R
import common.TabView
import app.res.ContentState
import dagger.hilt.android.AndroidEntryPoint
import timber.log.Timber

@AndroidEntryPoint
class LiveNewsPagerFragment : Hilt_LiveNewsPagerFragment(), CustomContentActivity.TabbedContent, ViewPager.OnPageChangeListener, TabLayout.OnTabSelectedListener {

    /**
     * Activity scope lets the host activity read the tab state set here, while the playlist view
     * model lives only as long as this fragment.
     */
    private val contentViewModel by activityViewModels<CustomContentViewModel>()
    private val liveNewsViewModel by viewModels<LiveNewsViewModel>()

    private var viewPager: ViewPager? = null
    private var adapter: PlaylistPagerAdapter? = null
    private var tabLayout: TabLayout? = null

    private var progressBar: ProgressBar? = null
    private var emptyText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept as a field across view recreation and backed by childFragmentManager, so page
        // fragments belong to this fragment rather than the activity.
        adapter = PlaylistPagerAdapter(childFragmentManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_live_news_pager, container, false)

        // Inside apply a bare adapter would mean the ViewPager's own property, so the fragment's
        // field is reached through the qualified this.
        viewPager = root.findViewById<ViewPager>(R.id.view_pager)?.apply {
            setPageTransformer(false, PageTransformer())
            addOnPageChangeListener(this@LiveNewsPagerFragment)
            adapter = this@LiveNewsPagerFragment.adapter
        }

        progressBar = root.findViewById(R.id.progress_bar)
        emptyText = root.findViewById(R.id.empty_text)

        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Breadcrumb tagged with the calling class, method and line
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.log("${Throwable().stackTrace[0].className.substringAfterLast('.')}:${Throwable().stackTrace[0].methodName}[${Throwable().stackTrace[0].lineNumber}] - loadPlaylists")

        progressBar?.isVisible = true
        // Observed with viewLifecycleOwner so callbacks stop once the view is destroyed. Any null
        // step in the chain, such as a failed result, no body or null items, falls through to the
        // run branch below.
        liveNewsViewModel.getPlaylists().observe(viewLifecycleOwner) { result ->
            result
                ?.getOrNull()
                ?.body()
                ?.items
                ?.let { playlists ->

                    if (playlists.isNotEmpty()) {
                        // Tabs are built only if attachTabLayout ran before the playlists arrived.
                        // Otherwise tabs is empty, but the pager still shows every page.
                        val tabs = tabLayout?.let { layout ->
                            playlists.map {
                                val title = it.name
                                val tabView = TabView.newInstance(requireActivity() , title)
                                layout.newTab()
                                    .setCustomView(tabView)
                                    .setText(title)
                            }
                        } ?: emptyList()
                        // Publishes the tab list, which may be empty, through the activity-scoped
                        // view model.
                        contentViewModel.setState(ContentState(0, tabs))
                        adapter?.apply {
                            this.playlists = playlists
                            // Makes the pager re-read getCount and build pages for the new list.
                            notifyDataSetChanged()
                        }
                        emptyText?.isVisible = false
                    }
                    else {
                        emptyText?.isVisible = true
                    }
                }
                ?: run {
                    // A successful result with a null body or null items has no exception, so the
                    // message is logged as unknown.
                    Timber.d("loadPlaylists: error. ${result.exceptionOrNull()?.message ?: "unknown"}")
                    emptyText?.isVisible = true
                }
            // Runs after every emission, whether it succeeded, was empty or failed.
            progressBar?.isGone = true
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        // No endless loop with onPageSelected: selecting the page already shown does not fire
        // onPageSelected again, and selecting the current tab only reaches onTabReselected.
        viewPager?.setCurrentItem(tab.position)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {}
    override fun onTabReselected(tab: TabLayout.Tab) {}

    override fun attachTabLayout(tabLayout: TabLayout) {
        this.tabLayout = tabLayout
        // Each call adds another listener registration, so this fragment should be attached once
        // per TabLayout.
        tabLayout.addOnTabSelectedListener(this)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageSelected(position: Int) {
        tabLayout?.getTabAt(position)?.select()
    }

    /**
     * Only the visible page is resumed; pages kept off screen stay at most started.
     */
    class PlaylistPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        var playlists: List<LiveNewsResponse.Item>? = null

        override fun getItem(position: Int): Fragment {
            return LiveNewsFragment().apply {
                // The pager only asks for positions below getCount, which is 0 while playlists is
                // null; with 3 playlists, positions 0 to 2 map straight to list entries.
                newsItem = playlists!![position]
            }
        }

        override fun getCount(): Int = playlists?.size ?: 0

        /**
         * An IllegalStateException while restoring saved page state is logged and swallowed, so
         * the pager carries on instead of crashing.
         */
        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
            try {
                super.restoreState(state, loader)
            } catch (e: IllegalStateException) {
                Timber.e(e, "restoreState: error. ${e.message}")
            }
        }
    }
}
