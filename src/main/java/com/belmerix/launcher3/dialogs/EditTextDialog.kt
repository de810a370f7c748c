/*
 * The dialog is rebuilt from its arguments in onCreateDialog. Only OK reaches the listener, with
 * the text trimmed, while Cancel just closes the dialog.
 */
package com.belmerix.launcher3.dialogs

import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Asks for one line of text. Arguments: "title", "hint", "text" (the initial text) and "theme";
 * OK hands the text to the listener.
 */
class EditTextDialog : DialogFragment() {

    fun interface Listener {
        fun onSubmit(text: String)
    }

    /**
     * Not kept in the arguments or saved state, so a dialog the system recreates has no listener
     * until the host sets it again.
     */
    var listener: Listener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val editText = EditText(requireContext()).apply {
            hint = args.getString("hint")
            setText(args.getString("text"))
            setSingleLine()
        }
        // getInt returns 0 when "theme" is absent, which leaves the builder on the context's
        // default alert dialog theme.
        return AlertDialog.Builder(requireContext(), args.getInt("theme"))
            .setTitle(args.getString("title"))
            .setView(editText)
            .setPositiveButton(android.R.string.ok) { _, _ -> listener?.onSubmit(editText.text.toString().trim()) }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    companion object {
        const val TAG = "EditTextDialog"
    }
}
