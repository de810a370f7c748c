/*
 * Shows a bottom sheet of actions for one forum comment (share, delete, block user, report) and
 * hands each choice to Listener together with the sheet and the comment. The caller sets comment,
 * and usually listener, before the view is created. With no comment, the sheet dismisses itself.
 * The layout's view pager pages through its own child views: report moves it to page 1, and cancel
 * moves it back to page 0 and clears the chip choice. The report reason comes from the checked
 * chip, or from the trimmed free text when no fixed chip matches. Nothing in the sheet dismisses
 * it after an action, but every callback receives the sheet.
 */
package com.belmerix.news.lib.forums.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import androidx.annotation.IdRes
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.transition.TransitionManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.chip.ChipGroup
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.belmerix.news.lib.R
import com.belmerix.news.lib.forums.model.ForumComment
import com.belmerix.news.lib.view.WrapContentViewPager
import app.res.SignedIn

class CommentOverflowBottomSheet: BottomSheetDialogFragment(), LifecycleObserver {
    /**
     * Each callback gets the sheet as well as the comment, so the receiver can dismiss or update
     * it.
     */
    interface Listener {
        fun onBlockUser(sheet: CommentOverflowBottomSheet, comment: ForumComment)
        fun onDelete(sheet: CommentOverflowBottomSheet, comment: ForumComment)
        /**
         * reason is one of the four fixed chip labels or the user's trimmed text, and is never
         * blank.
         */
        fun onReport(sheet: CommentOverflowBottomSheet, comment: ForumComment, reason: String)
        fun onShare(sheet: CommentOverflowBottomSheet, comment: ForumComment)
    }

    override fun getTheme(): Int = R.style.News_BottomSheet_Dialog

    /**
     * Read once in onViewCreated, where every click handler captures that value, so a later change
     * does not reach handlers that are already wired.
     */
    var comment: ForumComment? = null
    /**
     * Read only when a click happens, so it can be set after the view exists; while it is null,
     * clicks do nothing.
     */
    var listener: Listener? = null

    /**
     * Runs only if this sheet is registered as an observer on some lifecycle. Any exception from
     * dismiss, such as one raised when the fragment is no longer attached, is swallowed so that a
     * stop does not crash.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onActivityStop() {
        try {
            dismiss()
        }
        catch (e: Exception) {
            // ignore
        }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, state: Bundle?): View? {
        // Keeps the keyboard shown and resizes the window around it, so the free-text reason stays
        // visible while it is typed.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return inflater.inflate(R.layout.bottom_sheet_comment_overflow, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The local copy allows a smart cast to non-null, and gives the handlers one fixed
        // comment.
        val c = comment
        if (c == null) {
            runCatching { dismiss() }
            return
        }
        val viewPager = view.findViewById<WrapContentViewPager>(R.id.view_pager).apply {
            enableAnimation = true
            adapter = ChildViewPagerAdapter(this)
        }
        val shareBtn = view.findViewById<View>(R.id.share_comment)
        if (shareBtn != null) {
            shareBtn.visibility = View.GONE
            shareBtn.setOnClickListener { onShareClicked(this, c, it) }
        }
        val delete = view.findViewById<View>(R.id.delete_comment)
        if (delete != null) {
            // Delete appears only when the Firebase user's uid equals the comment owner's uid and
            // SignedIn.check also passes. Otherwise the button keeps its layout visibility and
            // gets no click handler.
            val deleteEnabled = Firebase.auth.currentUser?.uid == c.user.uid && SignedIn.check(requireActivity())
            if (deleteEnabled) {
                delete.visibility = View.VISIBLE
                delete.setOnClickListener { onDeleteClicked(this, c, it) }
            }
        }
        val blockBtn = view.findViewById<View>(R.id.block_user)
        if (blockBtn != null) {
            // For the user's own comment, block is hidden; otherwise it gets its handler. Report
            // below follows the same rule.
            if (Firebase.auth.currentUser?.uid == c.user.uid) {
                blockBtn.visibility = View.GONE
            }
            else {
                blockBtn.setOnClickListener { onBlockClicked(this, c, it) }
            }
        }
        val reportBtn = view.findViewById<View>(R.id.report_comment)
        if (reportBtn != null) {
            if (Firebase.auth.currentUser?.uid == c.user.uid) {
                reportBtn.visibility = View.GONE
            }
            else {
                reportBtn.setOnClickListener { onReportClicked(viewPager, it) }
            }
        }
        val reportGroup = view.findViewById<ViewGroup>(R.id.report_group)
        val input = view.findViewById<EditText>(R.id.input)
        val chipGroup = view.findViewById<ChipGroup>(R.id.chip_group)
        // Each change of chip updates the free-text input and enables OK; nothing here disables OK
        // again.
        chipGroup.setOnCheckedChangeListener { group, checkedId ->
            onChipChecked(input, reportGroup, view, group, checkedId)
        }
        // Cancel returns to the first page and clears the chip, so reopening the form starts with
        // no reason chosen.
        view.findViewById<View>(R.id.button_cancel).setOnClickListener { onCancelClicked(viewPager, chipGroup, it) }
        view.findViewById<View>(R.id.button_ok).setOnClickListener {
            onSubmitClicked(chipGroup, input, this, c, it)
        }
    }

    /**
     * Builds the sheet with this fragment's theme and turns off cancelling on the dialog itself
     * and on touches outside it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireActivity(), theme)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    companion object {
        private fun onChipChecked(
            input: EditText,
            reportGroup: ViewGroup,
            view: View,
            group: ChipGroup,
            @IdRes checkedId: Int
        ) {
            // Only the "other" chip shows the input at full alpha with focus; any other id hides
            // it and clears its focus.
            val other = checkedId == R.id.chip_choice_other
            if (other) {
                input.requestFocus()
            }
            else {
                input.clearFocus()
            }
            input.visibility = if (other) View.VISIBLE else View.GONE
            input.alpha = if (other) 1.0f else 0.0f
            TransitionManager.beginDelayedTransition(reportGroup)
            view.findViewById<View>(R.id.button_ok).isEnabled = true
        }

        private fun onCancelClicked(viewPager: WrapContentViewPager, chipGroup: ChipGroup, view: View) {
            viewPager.setCurrentItem(0, true)
            chipGroup.clearCheck()
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onSubmitClicked(
            chipGroup: ChipGroup,
            input: EditText,
            parent: CommentOverflowBottomSheet,
            comment: ForumComment,
            view: View
        ) {
            // The else branch covers the "other" chip and also the case of no chip checked. For
            // example, input "  spam  " reports "spam", while "   " puts a required-field error on
            // the input and returns without a callback.
            val reason = when (chipGroup.checkedChipId) {
                R.id.chip_choice_discrimination -> "Discrimination"
                R.id.chip_choice_hate_speech -> "Hate Speech"
                R.id.chip_choice_harassment -> "Harassment"
                R.id.chip_choice_violence -> "Violence"
                else -> {
                    val text = input.text.toString()
                    val trim = text.trim()
                    if (trim.isEmpty()) {
                        input.error = parent.getString(R.string.fui_required_field)
                        return
                    }
                    trim
                }
            }
            // Clears any earlier required-field error before the report goes out.
            input.error = null
            parent.listener?.onReport(parent, comment, reason)
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onShareClicked(sheet: CommentOverflowBottomSheet, comment: ForumComment, view: View) {
            sheet.listener?.onShare(sheet, comment)
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onDeleteClicked(sheet: CommentOverflowBottomSheet, comment: ForumComment, view: View) {
            sheet.listener?.onDelete(sheet, comment)
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onBlockClicked(sheet: CommentOverflowBottomSheet, comment: ForumComment, view: View) {
            sheet.listener?.onBlockUser(sheet, comment)
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onReportClicked(viewPager: WrapContentViewPager, view: View) {
            // Page 1 holds the report form that cancel leaves through page 0.
            viewPager.setCurrentItem(1, true)
        }
    }
}
