/*
 * Handles the in-app rating dialog for one activity and removes that dialog when the activity is
 * destroyed. Ok and Cancel first postpone the next rating request. An Ok rating of 4 or more
 * requests a Play in-app review off the main thread, while a lower one opens the help topics
 * screen. Never, or a review flow that launched without error, sets the next request time to
 * Long.MAX_VALUE.
 */
package com.belmerix.news.lib.util

import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.lifecycleScope
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.Tasks
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.settings.HelpAndSupportTopicsActivity
import com.belmerix.news.lib.dialog.AppReviewDialog
import app.res.getPreferenceStore
import app.res.postponeRatingRequest
import app.res.showToast
import common.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppReviewService(val activity: FragmentActivity) : LifecycleObserver,
    AppReviewDialog.Listener {
    /**
     * Registering in init ties onDestroy to the activity's lifecycle without extra wiring by the
     * caller.
     */
    init {
        activity.lifecycle.addObserver(this)
    }

    override fun onCancelClicked() {
        activity.postponeRatingRequest()
    }

    override fun onOkClicked(rating: Float) {
        activity.postponeRatingRequest()
        // The threshold is inclusive: 4.0 starts the review, 3.5 opens help.
        if (rating >= RATING_THRESHOLD) {
            activity.lifecycleScope.launch(Dispatchers.Default) {
                runCatching {
                    PlayCoreDialogWrapperActivity.a(activity)
                    // The application context is preferred for the review manager; the activity is
                    // the fallback.
                    val context = activity.applicationContext ?: activity
                    val reviewManager = ReviewManagerFactory.create(context)
                    // Tasks.await blocks its thread until the request completes. This block runs
                    // on Dispatchers.Default; the flow and the toast show on the main thread.
                    val reviewInfo = Tasks.await(reviewManager.requestReviewFlow())
                    withContext(Dispatchers.Main) { reviewManager.launchReviewFlow(activity, reviewInfo) }
                    // Reached only if the review flow launched without throwing; on failure only
                    // the earlier postponement stays in effect.
                    activity.getPreferenceStore()
                        .putLong("launcher.next_rating_request", Long.MAX_VALUE)
                }.onFailure {
                    Logger.e("onSubmitRating: error. ${it.message}")
                    // The toast is switched back to the main thread because this block runs on
                    // Dispatchers.Default.
                    withContext(Dispatchers.Main) { activity.showToast(R.string.toast_an_error_occurred) }
                }
            }
        } else {
            activity.startActivity(Intent(activity, HelpAndSupportTopicsActivity::class.java))
        }
    }

    override fun onNeverClicked() {
        activity.getPreferenceStore()
            .putLong("launcher.next_rating_request", Long.MAX_VALUE)
    }

    /**
     * The dialog is looked up by its class name as tag; runCatching swallows any error from the
     * lookup or the dismiss.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        runCatching {
            (activity.supportFragmentManager.findFragmentByTag(AppReviewDialog::class.java.name)
                    as? AppReviewDialog)
                ?.dismiss()
        }
    }

    companion object {
        /**
         * Compared with the float rating from the dialog; equal ratings count as high.
         */
        private const val RATING_THRESHOLD = 4F
    }
}
