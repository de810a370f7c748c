package com.belmerix.news.lib.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Asks for a feed's new name, starting from the listener's initial text; OK hands the text to
 * the listener.
 */
class EditFeedDialog : DialogFragment() {

    interface Listener {
        fun onSubmit(text: String)

        fun getInitialText(): String?
    }

    var listener: Listener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val editText = EditText(requireContext()).apply {
            setText(listener?.getInitialText())
            setSingleLine()
        }
        return AlertDialog.Builder(requireContext())
            .setView(editText)
            .setPositiveButton(android.R.string.ok) { _, _ -> listener?.onSubmit(editText.text.toString().trim()) }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
