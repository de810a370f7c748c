/*
 * Shows a bottom-sheet menu for one feed entry, with actions to open it in a browser, block its
 * source or report it. The sheet holds a two-page pager built from its own inflated children. Page
 * 0 is the menu, and the report action slides to page 1. On page 1, choosing a reason chip updates
 * the optional text field and enables OK. submitReport then turns the chosen chip, or the typed
 * text, into a reason string and dismisses the sheet. The entry field must be set before the sheet
 * is shown.
 */
package com.belmerix.news.lib.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.transition.TransitionManager
import androidx.viewpager.widget.PagerAdapter
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.chip.ChipGroup
import com.belmerix.news.lib.R
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.util.NewsActions
import app.res.ImageUrlExtractor
import app.res.glideRequestsForActivity

class FeedMenuBottomSheet : BottomSheetDialogFragment(), LifecycleObserver {
    /**
     * Plain field, not saved in the fragment's state, so it is null after the fragment is
     * recreated.
     */
    var entry: FeedEntry? = null

    @Suppress("UNUSED_PARAMETER")
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onActivityStop() {
        // dismiss can throw once the activity has saved its state, so a failure here is swallowed.
        try { dismiss() } catch (ignore: Exception) {}
    }

    override fun getTheme(): Int = R.style.News_BottomSheet_Dialog

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses the same style that getTheme returns.
        return BottomSheetDialog(requireActivity(), R.style.News_BottomSheet_Dialog)
    }

    @SuppressLint("RestrictedApi")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val entry = entry
        // With no entry there is nothing to act on, so the sheet closes itself and falls back to
        // the base view.
        if (entry == null) {
            runCatching { dismiss() }
            return super.onCreateView(inflater, container, savedInstanceState)
        }

        val rootView = inflater.inflate(R.layout.bottom_sheet_feed_menu, container, false)
        val viewPager: WrapContentViewPager = rootView.findViewById(R.id.view_pager)
        with(viewPager) {
            enableAnimation = true
            // Pages are the pager's own children from the layout. The page changes below select
            // them by index, 0 for the menu and 1 for the report form.
            adapter = ChildPagerAdapter(this)
        }

        // A placeholder shows while the icon loads, a null icon URL gets the fallback, and a
        // failed load gets the error image.
        glideRequestsForActivity(requireActivity())
            .load(entry.sourceIconUrl?.let { ImageUrlExtractor.normalizeImageUrl(it) })
            .placeholder(R.drawable.ic_placeholder_loading)
            .error(R.mipmap.ic_launcher_round)
            .fallback(R.mipmap.ic_launcher_round)
            .into(rootView.findViewById<ImageView>(R.id.source_icon))
        rootView.findViewById<TextView>(R.id.source).text = entry.source

        rootView.findViewById<View>(R.id.open_in_browser).setOnClickListener { openInBrowser(entry, it) }
        rootView.findViewById<View>(R.id.block_source).setOnClickListener { blockSource(entry, it) }
        rootView.findViewById<View>(R.id.report_article).setOnClickListener { showReportPage(viewPager, it) }

        // Child page: Report Article
        val reportGroup = rootView.findViewById<ViewGroup>(R.id.report_group)
        val input: EditText = rootView.findViewById(R.id.input)
        val chipGroup: ChipGroup = rootView.findViewById(R.id.chip_group)
        // Selecting a chip updates the report form's text field and OK button; see
        // onReportReasonChanged.
        chipGroup.setOnCheckedChangeListener { group, checkedId -> onReportReasonChanged(input, reportGroup, rootView, group, checkedId) }
        rootView.findViewById<View>(R.id.button_cancel).setOnClickListener { showFeedPage(viewPager, it) }
        rootView.findViewById<View>(R.id.button_ok).setOnClickListener { submitReport(entry, chipGroup, input, it) }

        return rootView
    }

    private fun blockSource(entry: FeedEntry, @Suppress("UNUSED_PARAMETER") view: View) {
        NewsActions.blockNewsSource(requireActivity(), entry)
        dismiss()
    }

    private fun openInBrowser(entry: FeedEntry, @Suppress("UNUSED_PARAMETER") view: View) {
        NewsActions.visitArticleSourceUrl(requireActivity(), entry)
        dismiss()
    }

    private fun showFeedPage(viewPager: WrapContentViewPager, @Suppress("UNUSED_PARAMETER") view: View) {
        viewPager.setCurrentItem(0, true)
    }

    private fun showReportPage(viewPager: WrapContentViewPager, @Suppress("UNUSED_PARAMETER") view: View) {
        viewPager.setCurrentItem(1, true)
    }

    @SuppressLint("RestrictedApi")
    private fun onReportReasonChanged(
        input: EditText,
        reportGroup: ViewGroup,
        rootView: View,
        @Suppress("UNUSED_PARAMETER") group: ChipGroup,
        checkedId: Int
    ) {
        // Only the "other" chip shows the free-text field. Any change, including a chip being
        // unchecked, enables OK, and nothing here disables it again.
        val showInput = checkedId == R.id.chip_choice_other
        // Animates the field appearing or disappearing inside reportGroup; a null transition uses
        // the default one.
        TransitionManager.beginDelayedTransition(reportGroup, null)
        input.visibility = if (showInput) View.VISIBLE else View.GONE
        input.alpha = if (showInput) 1f else 0f
        if (showInput) input.requestFocus() else input.clearFocus()
        rootView.findViewById<View>(R.id.button_ok).isEnabled = true
    }

    @SuppressLint("RestrictedApi")
    private fun submitReport(
        entry: FeedEntry,
        chipGroup: ChipGroup,
        input: EditText,
        @Suppress("UNUSED_PARAMETER") view: View
    ) {
        val activity = requireActivity()

        // The else branch covers the "other" chip and also no chip checked. In both cases the
        // typed text becomes the reason.
        val reason = when (chipGroup.checkedChipId) {
            R.id.chip_choice_fake_news -> getString(R.string.report_reason_fake_news)
            R.id.chip_choice_clickbait -> getString(R.string.report_reason_clickbait)
            R.id.chip_choice_out_of_date -> getString(R.string.report_reason_out_of_date)
            R.id.chip_choice_misleading -> getString(R.string.report_reason_misleading)
            R.id.chip_choice_adult_content -> getString(R.string.report_reason_adult_content)
            else -> {
                // Trimming makes blank input such as "   " count as empty. The return inside apply
                // leaves submitReport, so the error shows and the sheet stays open.
                val value = input.text.toString().trim().apply {
                    if (isEmpty()) {
                        input.error = getString(R.string.error_invalid_input)
                        return
                    }
                }
                value
            }
        }
        // Clears any error left from an earlier empty submit.
        input.error = null

        NewsActions.reportArticle(activity, entry, reason)
        dismiss()
    }

    /**
     * Serves the pager's existing child views as pages. instantiateItem returns them without
     * adding anything, because they are already inside the container.
     */
    private class ChildPagerAdapter constructor(
        private val pager: WrapContentViewPager,
    ) : PagerAdapter() {
        /**
         * A page matches only its own view, as each page's key is the child view itself.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

        override fun getCount(): Int = pager.childCount

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return container.getChildAt(position)
        }
    }
}
