/*
 * Lays out and draws the tutorial overlay around a target view. init must run first, because it
 * sets the lateinit tutorial view and target that measuring, layout and drawing read. The setters
 * only store values that the next layout or draw uses. onLayout places the bubble and decides
 * whether it sits below the target. dispatchDraw uses that choice for the funnel, and
 * dispatchTouchEvent lets taps on clickable highlights fall through.
 */
package com.belmerix.tutorial.bubble.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import com.belmerix.tutorial.bubble.target.Target

/**
 * The tutorial's overlay: the tutorial view in a bubble below its target (above it when there is no room below),
 * with a funnel pointing at the target, over an optionally dimmed background through which the highlighted views
 * show.
 */
class TutorialScreenContainerLayout(context: Context) : FrameLayout(context) {

    /** The size of the screen that the tutorial is shown in. */
    class TutorialScreenDimension(val width: Int, val height: Int)

    private lateinit var tutorialView: View
    private lateinit var target: Target
    private var dimBackground = false
    private var dimension: TutorialScreenDimension? = null
    private var funnelWidth = 0
    private var funnelLength = 0
    private var offset = 0
    private var highlightViews: List<HighlightView> = emptyList()
    private val bubblePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val dimPaint = Paint().apply { color = Color.argb(128, 0, 0, 0) }
    /**
     * Set in onLayout and read in dispatchDraw, so the funnel leaves from the side the bubble was
     * placed on.
     */
    private var bubbleBelow = true

    init {
        setWillNotDraw(false)
    }

    fun init(tutorialView: View, target: Target, dimBackground: Boolean, dimension: TutorialScreenDimension?) {
        this.tutorialView = tutorialView
        this.target = target
        this.dimBackground = dimBackground
        this.dimension = dimension
        addView(tutorialView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setFunnelWidth(width: Int) { funnelWidth = width }

    fun setFunnelLength(length: Int) { funnelLength = length }

    fun setOffSetFromAnchor(offset: Int) { this.offset = offset }

    fun setTutorialBackgroundColor(color: Int) { bubblePaint.color = color }

    fun setHighlightViews(views: List<HighlightView>) { highlightViews = views }

    /** The bounds of [view] in this layout's coordinates. */
    private fun boundsOf(view: View): Rect {
        val own = IntArray(2).also { getLocationInWindow(it) }
        val other = IntArray(2).also { view.getLocationInWindow(it) }
        // Both positions are window coordinates, so their difference places the view in this
        // layout: a view at window x 300 in a layout at x 40 gets left 260.
        val left = other[0] - own[0]
        val top = other[1] - own[1]
        return Rect(left, top, left + view.width, top + view.height)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The width cap is the screen width when dimension gives a positive one, otherwise this
        // layout's width, minus the side padding. The height is unbounded so the bubble fits its
        // content.
        val maxWidth = (dimension?.width?.takeIf { it > 0 } ?: measuredWidth) - paddingLeft - paddingRight
        tutorialView.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val anchor = boundsOf(target.getView())
        val width = tutorialView.measuredWidth
        val height = tutorialView.measuredHeight
        // Centres the bubble on the anchor, then clamps it into the padded width. coerceAtLeast
        // keeps the range valid when the bubble is wider than the space, and the bubble then
        // starts at paddingLeft. For example, an anchor centre of 50, width 200 and paddingLeft 16
        // give -50, which becomes 16.
        val x = (anchor.centerX() - width / 2).coerceIn(paddingLeft, (right - left - paddingRight - width).coerceAtLeast(paddingLeft))
        // The bubble goes below only if it fits, with offset and funnel, above the bottom padding.
        // Otherwise it goes above, even if y becomes negative.
        bubbleBelow = anchor.bottom + offset + funnelLength + height <= bottom - top - paddingBottom
        val y = if (bubbleBelow) anchor.bottom + offset + funnelLength else anchor.top - offset - funnelLength - height
        tutorialView.layout(x, y, x + width, y + height)
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (dimBackground) {
            val save = canvas.save()
            // Highlighted views are clipped out so they stay undimmed, and save/restore limits the
            // clip to the dim layer.
            highlightViews.forEach { canvas.clipOutRect(boundsOf(it.view)) }
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), dimPaint)
            canvas.restoreToCount(save)
        }
        val bubble = RectF(tutorialView.left.toFloat(), tutorialView.top.toFloat(), tutorialView.right.toFloat(), tutorialView.bottom.toFloat())
        val radius = paddingLeft.toFloat()
        canvas.drawRoundRect(bubble, radius, radius, bubblePaint)
        // The funnel tip follows the target's centre but stays within the bubble, so the funnel's
        // base stays on the bubble's edge.
        val tipX = boundsOf(target.getView()).centerX().toFloat()
            .coerceAtLeast(bubble.left + funnelWidth / 2).coerceAtMost(bubble.right - funnelWidth / 2)
        val baseY = if (bubbleBelow) bubble.top else bubble.bottom
        val tipY = if (bubbleBelow) baseY - funnelLength else baseY + funnelLength
        canvas.drawPath(Path().apply {
            moveTo(tipX - funnelWidth / 2, baseY)
            lineTo(tipX, tipY)
            lineTo(tipX + funnelWidth / 2, baseY)
            close()
        }, bubblePaint)
        super.dispatchDraw(canvas)
    }

    /** Taps on a clickable highlighted view go through to it; the others stay with the tutorial. */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val x = ev.x.toInt()
        val y = ev.y.toInt()
        // Returning false leaves the event unhandled here, so it passes to views beneath; only
        // clickable highlights get this.
        if (highlightViews.any { it.isClickable && boundsOf(it.view).contains(x, y) }) return false
        return super.dispatchTouchEvent(ev)
    }
}
