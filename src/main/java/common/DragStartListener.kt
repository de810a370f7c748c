package common

import androidx.recyclerview.widget.RecyclerView

/** Hears that a list row asks to be dragged. */
interface DragStartListener {
    fun onStartDrag(viewHolder: RecyclerView.ViewHolder)
}
