package app.res

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** Rows of view type 0 take one column; rows of other types take the whole width. */
class AdapterSpanSizeLookup(
    private val adapter: RecyclerView.Adapter<*>,
    private val spanCount: Int
) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int =
        if (adapter.getItemViewType(position) == 0) 1 else spanCount
}
