package common

import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.res.AppResourceIds
import app.res.showToast
import app.res.showToastText

/**
 * Waits for the one result of a feeds backup, then stops observing and tells the user how it
 * went.
 */
class BackupFeedsObserver(
    private val liveData: LiveData<Result<Int>>,
    private val owner: LifecycleOwner,
    private val fragment: Fragment
) : Observer<Result<Int>> {
    override fun onChanged(value: Result<Int>) {
        liveData.removeObserver(this)
        val context = fragment.context ?: return
        value.onSuccess { context.showToast(AppResourceIds.backup_complete) }
            .onFailure { context.showToastText(it.message ?: it.toString()) }
    }
}

/**
 * Waits for the one result of a feeds restore, then stops observing and tells the user how it
 * went.
 */
class RestoreFeedsObserver(
    private val liveData: LiveData<Result<Int>>,
    private val owner: LifecycleOwner,
    private val fragment: Fragment
) : Observer<Result<Int>> {
    override fun onChanged(value: Result<Int>) {
        liveData.removeObserver(this)
        val context = fragment.context ?: return
        value.onSuccess { context.showToast(AppResourceIds.restore_complete) }
            .onFailure { context.showToastText(it.message ?: it.toString()) }
    }
}
