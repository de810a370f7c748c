package app

import android.view.View

/** Told when a list row is tapped: its view, its item and the position it was bound at. */
fun interface ItemClickListener<T> {
    fun onClick(view: View, item: T, position: Int)
}
