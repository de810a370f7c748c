package app

import android.view.View

/** Told when a list row is tapped: its view, its item and its position. */
interface OnItemClickListener {
    fun onItemClick(view: View, item: Any?, position: Int)
}
