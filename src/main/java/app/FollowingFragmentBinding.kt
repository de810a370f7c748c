package app

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

/**
 * The binding of layout podcast_fragment_following, as data binding generates it (its runtime is
 * not served): the views that the podcast home uses; the layout binds nothing of its model.
 */
class FollowingFragmentBinding private constructor(val root: View) {
    val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)
    val homeButton: View = root.findViewById(R.id.home_button)
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)

    var lifecycleOwner: LifecycleOwner? = null
    var viewModel: FollowingViewModel? = null

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false) =
            FollowingFragmentBinding(inflater.inflate(R.layout.podcast_fragment_following, parent, attachToParent))
    }
}
