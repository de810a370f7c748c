package app.res

import android.view.View

/** Hears a tap on a video of a list: the row's view, the video and its position. */
interface OnVideoClickListener<T> {
    fun onVideoClick(v: View, item: T, pos: Int)
}
