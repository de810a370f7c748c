/*
 * RecyclerView calls getItemOffsets for each child. The child's adapter position, checked by the
 * overridable isExcluded, decides whether it gets the bottom gap.
 */
package app.res

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves [spacing] pixels below each row, except the rows that [isExcluded] names.
 */
open class SpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    open fun isExcluded(position: Int): Boolean = false

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Rows without an adapter position get no gap, and isExcluded never sees NO_POSITION.
        if (position == RecyclerView.NO_POSITION || isExcluded(position)) {
            outRect.set(0, 0, 0, 0)
        } else {
            outRect.set(0, 0, 0, spacing)
        }
    }
}
