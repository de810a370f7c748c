package app.res

import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.belmerix.news.lib.activity.DocCommentsListActivity
import com.belmerix.news.lib.forums.model.ForumUser
import kotlin.Result

/**
 * Observes the result of unblocking [user]. Once the user is no longer in the blocked set, the
 * activity's list is refreshed and a snackbar is shown. Afterwards [observer] is removed from [liveData].
 */
class UnblockedUserObserver<T>(
    private val liveData: LiveData<T>,

    private val observer: Observer<T>,

    private val user: ForumUser,

    private val activity: DocCommentsListActivity
) : Observer<T> {
    /**
     * The cast is unchecked. A failed Result or a null set skips the refresh, but the observer is
     * still removed below.
     */
    override fun onChanged(t: T) {
        (t as Result<Set<String>>).getOrNull()?.let { ids ->
            if (!ids.contains(user.uid)) {
                // unblocked successful. Re-show this article's comments
                with(activity) {
                    // Assigned before updateCollection so the refresh filters comments with the
                    // new blocked set.
                    blockedUserIds = ids
                    updateCollection()
                    val layout: ViewGroup = findViewById(R.id.snackbar_container)
                    layout.showUndoSnackbar(
                        R.string.user_unblocked,
                        null,
                    )

                }
            }
        }
        // Runs after every emission, success or not, so this observer reacts only once.
        liveData.removeObserver(observer)
    }
}
