/*
 * Stacks a hidden spinner over an image taken from android:src, and setProgressVisible switches
 * which of the two shows.
 */
package com.belmerix.news.lib.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar

/** An image (the layout's android:src) that a small spinner can replace while work runs. */
class ProgressImageView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val image = ImageView(context)
    private val progress = ProgressBar(context)

    init {
        // Only android:src is requested, so index 0 is that attribute, and recycle must follow the
        // read.
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.src))
        image.setImageDrawable(a.getDrawable(0))
        a.recycle()
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        progress.visibility = GONE
        addView(progress, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
    }

    fun setProgressVisible(visible: Boolean) {
        progress.visibility = if (visible) VISIBLE else GONE
        // INVISIBLE rather than GONE, so the image keeps its space and the view's size does not
        // change.
        image.visibility = if (visible) INVISIBLE else VISIBLE
    }
}
