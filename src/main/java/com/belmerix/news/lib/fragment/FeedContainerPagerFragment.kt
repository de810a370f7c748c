/*
 * Shows one FeedContainerFragment page per feed from FeedContainerViewModel in a ViewPager, and
 * publishes matching tabs through the activity's CustomContentViewModel. The adapter's feeds list
 * is the shared state: it is replaced only when the page keys change. publishTabs runs both when
 * the tab bar is attached and when new feeds arrive, and it makes tabs only once both exist.
 * Selecting a tab moves the pager, and swiping to a page selects its tab.
 */
package com.belmerix.news.lib.fragment

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.fragment.app.activityViewModels
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.CustomContentActivity
import com.belmerix.news.lib.activity.CustomContentViewModel
import com.belmerix.news.lib.data.feed.model.RssFeed
import dagger.hilt.android.AndroidEntryPoint
import app.res.ContentState
import common.Logger

/**
 * The news tab: one FeedContainerFragment page per feed, the first one the front page, with a tab
 * per feed in the main screen's tab bar.
 */
@AndroidEntryPoint
class FeedContainerPagerFragment : Hilt_FeedContainerPagerFragment(),
    CustomContentActivity.TabbedContent,
    ViewPager.OnPageChangeListener {

    private var pagerAdapter: FeedPagerAdapter? = null
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null
    private val viewModel: CustomContentViewModel by activityViewModels()
    private val feedViewModel: FeedContainerViewModel by activityViewModels()

    override fun attachTabLayout(tabLayout: TabLayout) {
        this.tabLayout = tabLayout
        publishTabs()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter is built in onCreate, so it outlives view recreation and keeps its feeds. It
        // uses childFragmentManager, so the pages are child fragments.
        pagerAdapter = FeedPagerAdapter(childFragmentManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_feed_container_pager, container, false)
        viewPager = view.findViewById<ViewPager>(R.id.view_pager)?.apply {
            addOnPageChangeListener(this@FeedContainerPagerFragment)
            adapter = pagerAdapter
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        feedViewModel.feeds.observe(viewLifecycleOwner) { feeds ->
            // A feed's sync stores its fetch date, which emits the feeds again: the pages are rebuilt
            // (and so reloaded and synced) only when the feeds that they show changed.
            val pages = feeds ?: emptyList()
            // Keys are compared in order, so reordering feeds also rebuilds. If the first emission
            // is an empty list, it equals the adapter's initial empty list, so the observer
            // returns without publishing tabs.
            if (pages.map(::pageKey) == pagerAdapter?.feeds?.map(::pageKey)) return@observe
            pagerAdapter?.apply {
                this.feeds = pages
                notifyDataSetChanged()
            }
            publishTabs()
        }
    }

    /**
     * fetchDate, icon and status are left out, so a change to only those neither rebuilds pages
     * nor republishes tabs.
     */
    private fun pageKey(feed: RssFeed) = listOf(feed.id, feed.name, feed.url, feed.type, feed.widget)

    /** One tab per page, published once both the tab bar and the pages are there. */
    private fun publishTabs() {
        // Returns while either the tab bar or the pages are missing. If there is no pager view,
        // the selected position falls back to 0.
        val tabLayout = tabLayout ?: return
        val feeds = pagerAdapter?.feeds ?: return
        val tabs = feeds.map { tabLayout.newTab().setText(it.name) }
        viewModel.setState(ContentState(viewPager?.currentItem ?: 0, tabs))
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        viewPager?.setCurrentItem(tab.position)
    }

    override fun onPageSelected(position: Int) {
        tabLayout?.getTabAt(position)?.select()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    class FeedPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        var feeds: List<RssFeed> = emptyList()

        override fun getCount(): Int = feeds.size

        /**
         * Each page gets its feed and a flag that is true only at position 0.
         */
        override fun getItem(position: Int): Fragment = FeedContainerFragment().apply {
            arguments = bundleOf("feed" to feeds[position], "front_page" to (position == 0))
        }

        /** A changed feed list rebuilds every page. */
        override fun getItemPosition(item: Any): Int = PagerAdapter.POSITION_NONE

        /**
         * A saved state that cannot be restored is logged instead of thrown.
         */
        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
            try {
                super.restoreState(state, loader)
            } catch (e: IllegalStateException) {
                Logger.e(e, "restoreState: error. ${e.message}")
            }
        }
    }
}
