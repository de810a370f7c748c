/*
 * Confirms signing out. Only the sign-out button signs out of Firebase Auth and then runs the
 * callback; cancel just closes the dialog.
 */
package com.belmerix.news.lib.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.belmerix.news.lib.R
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase

/** Asks the signed-in user to confirm signing out; confirming signs out, then calls [onSignOutConfirmed]. */
class SignOutDialog : DialogFragment() {

    /**
     * Defaults to a no-op, so signing out still happens when no callback is set.
     */
    var onSignOutConfirmed: () -> Unit = {}

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setMessage(R.string.sign_out_message)
            .setPositiveButton(R.string.sign_out) { _, _ ->
                Firebase.auth.signOut()
                // Runs after signOut has been called, not when cancel is pressed.
                onSignOutConfirmed()
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}
