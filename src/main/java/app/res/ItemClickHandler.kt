package app.res

import android.view.View

/** A tap on a search row: reports the row's result to the adapter's listener. */
class ItemClickHandler<T>(
    private val adapter: SearchAdapter<T>,
    private val item: T,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.listener?.onSelected(null, item, position)
    }
}
