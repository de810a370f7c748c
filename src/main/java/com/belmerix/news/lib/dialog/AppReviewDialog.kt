package com.belmerix.news.lib.dialog

import android.app.Dialog
import android.os.Bundle
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.belmerix.news.lib.R

/**
 * Asks the user to rate the app with stars; OK hands the rating to the listener, cancel and never
 * tell it so.
 */
class AppReviewDialog : DialogFragment() {

    interface Listener {
        fun onCancelClicked()

        fun onOkClicked(rating: Float)

        fun onNeverClicked()
    }

    var listener: Listener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val ratingBar = RatingBar(requireContext()).apply {
            numStars = 5
            stepSize = 1f
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.dialog_title_app_review)
            .setView(ratingBar)
            .setPositiveButton(android.R.string.ok) { _, _ -> listener?.onOkClicked(ratingBar.rating) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> listener?.onCancelClicked() }
            .setNeutralButton(R.string.never) { _, _ -> listener?.onNeverClicked() }
            .create()
    }
}
