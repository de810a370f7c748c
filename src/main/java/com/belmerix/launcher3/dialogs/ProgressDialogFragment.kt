package com.belmerix.launcher3.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A spinner with the argument "message" that the user cannot dismiss; "dark_theme" picks the
 * dark dialog theme. The listener is told when it closes.
 */
class ProgressDialogFragment : DialogFragment() {

    var listener: DialogInterface.OnDismissListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        isCancelable = false
        val theme = if (args.getBoolean("dark_theme")) {
            androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert
        } else {
            androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert
        }
        return AlertDialog.Builder(requireContext(), theme)
            .setMessage(args.getString("message"))
            .setView(ProgressBar(requireContext()))
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss(dialog)
    }

    companion object {
        const val TAG = "ProgressDialogFragment"
    }
}
