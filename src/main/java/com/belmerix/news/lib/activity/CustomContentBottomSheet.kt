/*
 * Shows a bottom sheet menu with two titled sections: "My News" has three rows and "More" has one.
 * The rows are built in code and added to a container from the inflated layout. Each row's click
 * either starts an activity or asks the host activity to show a My News page, and then closes the
 * sheet. As a lifecycle observer, the sheet also closes when the observed lifecycle reaches
 * ON_STOP.
 */
package com.belmerix.news.lib.activity

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import app.res.DrawableRes
import com.belmerix.news.lib.R
import androidx.lifecycle.OnLifecycleEvent
import app.res.AppResourceIds
import com.google.android.material.bottomsheet.BottomSheetDialog
import app.res.ViewIds
import com.belmerix.launcher3.games.GamesListActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class CustomContentBottomSheet : BottomSheetDialogFragment(), LifecycleObserver {

    // Closes the sheet when the host activity stops; failures while closing are ignored.
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onActivityStop() {
        try {
            dismiss()
        } catch (_: Exception) {
        }
    }

    /**
     * The same style is passed to the BottomSheetDialog in onCreateDialog, so the fragment's theme
     * and the dialog's theme match.
     */
    override fun getTheme(): Int {
        return R.style.News_BottomSheet_Dialog
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireActivity(), R.style.News_BottomSheet_Dialog)
    }

    /**
     * Rows appear in the order they are added: title, three items, divider, title, one item.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.bottom_sheet_custom_content, container, false)
        // This local val shadows the container parameter. If the layout has no such view, nothing
        // is added and an empty sheet is still returned.
        val container = v.findViewById<ViewGroup>(ViewIds.container)
        container?.run {
            addView(
                createTitleView(getString(AppResourceIds.nav_title_my_news))
            )
            addView(
                createItemView(DrawableRes.ic_collections_bookmark_outline_white_24dp, getString(AppResourceIds.section_title_my_saved_sources)) {
                    // requireActivity() is called at click time, so it throws if the fragment is
                    // no longer attached.
                    val context = requireActivity()
                    context.startActivity(Intent(context, MyNewsSourcesActivity::class.java))
                    dismiss()
                }
            )
            addView(
                createItemView(DrawableRes.ic_bookmarks_outline_white_24dp, getString(AppResourceIds.section_title_my_saved_articles)) {
                    showMyNews(1)
                }
            )
            addView(
                createItemView(DrawableRes.ic_history_white_24dp, getString(AppResourceIds.section_title_my_article_history)) {
                    showMyNews(2)
                }
            )

            // The divider is inflated with a null parent, like the title and item rows, so any
            // layout params on its XML root are dropped.
            addView(
                View.inflate(requireActivity(), R.layout.bottom_sheet_custom_content_divider, null)
            )
            addView(
                createTitleView(getString(AppResourceIds.nav_option_more))
            )
            addView(
                createItemView(DrawableRes.ic_games_outline_white_24dp, getString(AppResourceIds.nav_title_instant_games)) {
                    val context = requireActivity()
                    context.startActivity(Intent(context, GamesListActivity::class.java))
                    dismiss()
                }
            )
        }
        return v
    }

    /** My News on the main screen, on the page of that position (1 saved articles, 2 history). */
    private fun showMyNews(page: Int) {
        (requireActivity() as? CustomContentActivity)?.showMyNews(page)
        // The sheet closes even when the host is not a CustomContentActivity, and then no page is
        // shown.
        dismiss()
    }

    /**
     * The title layout's root view must itself be a TextView, or the cast throws
     * ClassCastException.
     */
    fun createTitleView(title: String): View {
        val view = View.inflate(requireActivity(), R.layout.bottom_sheet_custom_content_title, null)
        (view as TextView).text = title
        return view
    }

    fun createItemView(iconRes: Int, title: String, action: () -> Unit): View {
        val view = View.inflate(requireActivity(), R.layout.bottom_sheet_custom_content_item, null)
        // Both `!!` calls throw a NullPointerException if the item layout lacks the icon or text
        // view.
        view.findViewById<ImageView>(ViewIds.icon)!!.setImageResource(iconRes)
        view.findViewById<TextView>(ViewIds.text)!!.text = title
        // The listener only runs the given action, so each caller's action handles dismissing.
        view.setOnClickListener { action.invoke() }
        return view
    }
}
