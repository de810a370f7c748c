/*
 * Pages a WrapContentViewPager through the child views it already holds: the page count is its
 * child count, and each page is the existing child at that index.
 */
package com.belmerix.news.lib.forums.ui

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.belmerix.news.lib.view.WrapContentViewPager

internal class ChildViewPagerAdapter(private val pager: WrapContentViewPager): PagerAdapter() {
    override fun getCount() = pager.childCount
    override fun isViewFromObject(view: View, obj: Any) = view == obj
    override fun instantiateItem(container: ViewGroup, position: Int): Any = container.getChildAt(position)
}
