package app.res

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView

/**
 * The binding of layout podcast_fragment_news, as data binding generates it (its runtime is not
 * served): the views that the news podcasts use; the layout binds nothing of its model.
 */
class FragmentNewsBinding private constructor(val root: View) {
    val recyclerView: RecyclerView = root.findViewById(R.id.recycler_view)
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)

    var lifecycleOwner: LifecycleOwner? = null
    var viewModel: NewsViewModel? = null

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = FragmentNewsBinding(inflater.inflate(R.layout.podcast_fragment_news, null, false))
    }
}
