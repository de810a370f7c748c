package app.res

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Runs [readyCallback] once, when [target]'s view has been created, then unregisters itself from
 * [fragmentManager].
 */
class FragmentReadyCallback(
    private val target: Fragment,
    private val fragmentManager: FragmentManager,
    private val readyCallback: () -> Unit
) : FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
        if (f === target) {
            fragmentManager.unregisterFragmentLifecycleCallbacks(this)
            readyCallback()
        }
    }
}
