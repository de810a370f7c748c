/*
 * Hosts four swipeable pages (saved sources, saved articles, article history and notifications)
 * and keeps them in step with the tabs of a TabLayout passed in by the activity. attachTabLayout
 * has to run before onViewCreated. onViewCreated builds one custom tab per page and publishes
 * them, with index 0, through the activity-scoped CustomContentViewModel. If no tab layout was
 * attached, an empty tab list is published instead. Page swipes select the matching tab and tab
 * taps move the pager, so the tab order must match the adapter's getItem order.
 */
package com.belmerix.news.lib.fragment

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.fragment.app.activityViewModels
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.CustomContentActivity
import com.belmerix.news.lib.activity.CustomContentViewModel
import dagger.hilt.android.AndroidEntryPoint
import app.res.ContentState
import common.Logger
import common.PageTransformer
import common.TabView

@AndroidEntryPoint
class MyNewsPagerFragment : Hilt_MyNewsPagerFragment(),
    CustomContentActivity.TabbedContent,
    ViewPager.OnPageChangeListener,
    TabLayout.OnTabSelectedListener {

    /**
     * Created in onCreate with the child fragment manager, so it outlives the view and is set on
     * each new ViewPager.
     */
    private var pagerAdapter: MyNewsPagerAdapter? = null
    private var tabLayout: TabLayout? = null
    private var viewPager: ViewPager? = null
    private var progressBar: ProgressBar? = null
    private var emptyText: TextView? = null
    private val viewModel: CustomContentViewModel by activityViewModels()

    override fun attachTabLayout(tabLayout: TabLayout) {
        this.tabLayout = tabLayout
        // Adds this fragment as a listener for tab taps. A new listener is added on every call.
        tabLayout.addOnTabSelectedListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pagerAdapter = MyNewsPagerAdapter(childFragmentManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_my_news_pager, container, false)
        viewPager = view.findViewById<ViewPager>(R.id.view_pager)?.apply {
            setPageTransformer(false, PageTransformer())
            addOnPageChangeListener(this@MyNewsPagerFragment)
            adapter = pagerAdapter
        }
        progressBar = view.findViewById(R.id.progress_bar)
        emptyText = view.findViewById(R.id.empty_text)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The index 0 and the tab list go into a single ContentState. If pagerAdapter or tabLayout
        // is null, the list is empty.
        viewModel.setState(ContentState(0, pagerAdapter?.let {
            tabLayout?.let { tabLayout ->
                val items = ArrayList<TabLayout.Tab>()
                // The range 0..3 gives four tabs, matching getCount of 4. For example, position 2
                // becomes the article history tab.
                for (position in 0..3) {
                    val context = tabLayout.context
                    val text: String = when (position) {
                        0 -> context.getString(R.string.saved_sources)
                        1 -> context.getString(R.string.saved_articles)
                        2 -> context.getString(R.string.article_history)
                        3 -> context.getString(R.string.cat_notifications)
                        else -> throw IllegalArgumentException("invalid position")
                    }
                    val tabView = TabView.newInstance(tabLayout.context, text)
                    val tab = tabLayout.newTab().apply {
                        setCustomView(tabView)
                        // The label is set on the tab itself as well as on its custom view.
                        setText(text)
                    }
                    items.add(tab)
                }
                items
            }
        } ?: listOf()))
    }

    override fun onPageSelected(position: Int) {
        // A swipe selects the tab at the same index. onTabSelected then asks the pager for the
        // page it already shows.
        tabLayout?.getTabAt(position)?.select()
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        viewPager?.setCurrentItem(tab.position)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    override fun onTabReselected(tab: TabLayout.Tab?) {}

    class MyNewsPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount(): Int = 4

        /**
         * The order of these indices must match the tab labels built in onViewCreated.
         */
        override fun getItem(position: Int): Fragment = when (position) {
            0 -> MyNewsSourcesFragment()
            1 -> MyNewsSavedArticlesFragment()
            2 -> MyNewsArticleHistoryFragment()
            3 -> MyNewsNotificationsFragment()
            else -> throw IllegalArgumentException("invalid position")
        }

        override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
            // An IllegalStateException during restore is logged and not rethrown, so the pager
            // carries on without that saved state.
            try {
                super.restoreState(state, loader)
            } catch (e: IllegalStateException) {
                Logger.e(e, "restoreState: error. ${e.message}")
            }
        }
    }
}
