package app.res

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

/**
 * The binding of layout podcast_fragment_search, as data binding generates it (its runtime is not
 * served): the views that the podcast search uses; the layout binds nothing of its model.
 */
class FragmentSearchBinding private constructor(val root: View) {
    val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)
    val searchView: SearchView = root.findViewById(R.id.search_view)
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val clearButton: View = root.findViewById(R.id.clear_button)

    var lifecycleOwner: LifecycleOwner? = null
    var viewModel: SearchViewModel? = null

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentSearchBinding(inflater.inflate(R.layout.podcast_fragment_search, parent, attachToParent))
    }
}
