package app.res

import androidx.fragment.app.DialogFragment
import com.belmerix.news.lib.activity.FeedSearchActivity
import kotlinx.coroutines.CancellationException
import common.Logger

/**
 * Runs when a feed address check ends: closes the progress dialog and, when the address gave no
 * feed, says so. A valid feed has already been returned by the check itself.
 */
class ValidationListener(
    private val activity: FeedSearchActivity,
    private val progressDialog: DialogFragment
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        activity.runOnUiThread {
            if (progressDialog.isAdded) progressDialog.dismissAllowingStateLoss()
            if (cause != null && cause !is CancellationException) {
                Logger.d("validateFeedUrl: %s", cause.message)
                activity.showToast(AppResourceIds.toast_invalid_feed_url)
            }
        }
    }
}
