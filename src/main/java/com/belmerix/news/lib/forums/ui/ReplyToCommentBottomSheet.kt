/*
 * Shows a bottom sheet with one text input and a submit button for replying to a comment. The IME
 * send action and the button both lead to submitComment. submitComment logs a breadcrumb to
 * Crashlytics, disables the input and the button, and passes the current text to listener. The
 * views are found in onViewCreated and kept in fields so that submitComment, and callers holding
 * the sheet, can reach them.
 */
package com.belmerix.news.lib.forums.ui

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.belmerix.news.lib.R
import com.google.firebase.crashlytics.FirebaseCrashlytics

class ReplyToCommentBottomSheet: BottomSheetDialogFragment(), LifecycleObserver {
    override fun getTheme(): Int = R.style.News_BottomSheet_Dialog

    /**
     * Both stay null until onViewCreated finds them, and stay null if the layout lacks the id.
     * Every use goes through safe calls.
     */
    var input: EditText? = null
    var submitButton: Button? = null

    /** Takes the submitted text; it enables the input again or dismisses the sheet. */
    var listener: ((ReplyToCommentBottomSheet, String) -> Unit)? = null

    /**
     * Runs only if registered as a lifecycle observer. Any exception from dismiss is swallowed.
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
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return inflater.inflate(R.layout.bottom_sheet_reply_to_comment, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Safe calls mean that a missing view is simply left unwired instead of failing.
        view.findViewById<EditText>(R.id.comment_input)?.apply {
            setOnEditorActionListener { v, actionId, event ->
                onEditorAction(this@ReplyToCommentBottomSheet, v, actionId, event)
            }
            // Focus is requested 100 ms later through a posted FocusRunnable, not immediately.
            postDelayed(FocusRunnable(this), 100L)
            input = this
        }
        view.findViewById<Button>(R.id.comment_submit)?.apply {
            setOnClickListener { onSubmitClick(this@ReplyToCommentBottomSheet, it) }
            submitButton = this
        }
    }

    /**
     * Builds the sheet with this fragment's theme and turns off cancelling on the dialog and on
     * outside touches.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = BottomSheetDialog(requireActivity(), theme)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    fun submitComment() {
        // Logs the calling class, method and line
        FirebaseCrashlytics.getInstance().log(
            "${Throwable().stackTrace[0].className.substringAfterLast('.')}:${Throwable().stackTrace[0].methodName}[${Throwable().stackTrace[0].lineNumber}] - "
        )

        input?.error = null
        // Input and submit are disabled to block a second send; the listener enables them again.
        input?.isEnabled = false
        submitButton?.isEnabled = false

        val text = input?.text?.toString()
        // Empty text is still passed on. Only a missing input view skips the listener, and in that
        // case the button stays disabled.
        if (text != null) listener?.invoke(this, text)
    }

    companion object {
        /**
         * Only IME_ACTION_SEND submits, and other actions are ignored. Returning false leaves the
         * editor's default handling in place.
         */
        private fun onEditorAction(sheet: ReplyToCommentBottomSheet, v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sheet.submitComment()
            }
            return false
        }

        @Suppress("UNUSED_PARAMETER")
        private fun onSubmitClick(sheet: ReplyToCommentBottomSheet, view: View) {
            sheet.submitComment()
        }
    }
}
