/*
 * Makes rows swipe-only. Dragging is off through the zero drag flags and onMove. While a row
 * moves, onChildDraw paints the icon and label under it, and a finished swipe in either direction
 * hands the row's entry to its RemoveAction.
 */
package common

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.text.TextPaint
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.res.BaseItemViewHolder

/**
 * Swipe-to-remove for article rows: while a row is swiped, the uncovered side shows [icon] and
 * [text]; a completed swipe runs the row's [RemoveAction].
 */
class DeleteSwipeCallback(
    listener: DragStartListener,
    private val icon: Drawable?,
    private val context: Context,
    private val text: String,
    private val textPaint: TextPaint
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean = false

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // Only ArticleAdapterItem rows held by a BaseItemViewHolder react. Any other row returns
        // here without a callback.
        val item = (viewHolder as? BaseItemViewHolder)?.item as? ArticleAdapterItem ?: return
        // Only the first RemoveAction runs, with the row's entry. If there is none, nothing is
        // invoked.
        item.actions.filterIsInstance<RemoveAction>().firstOrNull()?.onClick?.invoke(item.entry)
    }

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        val itemView = viewHolder.itemView
        if (dX != 0f) {
            // 16dp in pixels, so at density 2.0 the margin is 32px.
            val margin = (16 * context.resources.displayMetrics.density).toInt()
            val centerY = (itemView.top + itemView.bottom) / 2
            val textWidth = textPaint.measureText(text)
            val iconSize = icon?.intrinsicHeight ?: 0
            // A right swipe places the icon one margin in from the left edge. A left swipe pulls
            // the block back from the right edge: with right 720, margin 32, icon 48 and text 100,
            // left = 720-32-48-32-100 = 508. The text then starts at 588 and ends at 688, one
            // margin inside the edge.
            val left = if (dX > 0) itemView.left + margin else itemView.right - margin - iconSize - margin - textWidth.toInt()
            icon?.setBounds(left, centerY - iconSize / 2, left + iconSize, centerY + iconSize / 2)
            icon?.draw(c)
            val textX = (left + iconSize + margin).toFloat()
            // Subtracting half of descent+ascent (ascent is negative) moves the baseline so the
            // text is vertically centred on centerY.
            c.drawText(text, textX, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
        }
        // The icon and text are already painted, so super shifts the row by dX over them, leaving
        // only the uncovered side visible.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }
}
