/*
 * Makes a ViewPager's own height follow the page it is currently showing, instead of the tallest
 * page or a fixed size. onMeasure finds the current page through a reflected layout-params field,
 * measures it with measureChild and passes its height on to ViewPager as an exact size. When
 * enableAnimation is on, a page-change listener runs a ValueAnimator that writes interim heights
 * into the pager's layoutParams. Touch handling is switched off, so the user cannot swipe between
 * pages.
 */
package com.belmerix.news.lib.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.belmerix.news.lib.R
import kotlin.math.min

/**
 * A [ViewPager] that measures children depending on their height
 */
class WrapContentViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    /**
     * Holds the running animator so a new selection, or a change of target, can cancel it before
     * another one starts.
     */
    private var heightAnimator: ValueAnimator? = null
    /**
     * Registered only while enableAnimation is true; it reacts only to page selection, which it
     * turns into a height animation.
     */
    private val pageChangeListener: OnPageChangeListener = object : OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageSelected(position: Int) {
            // A detached pager has no layout pass to animate, so selections made then are ignored.
            if (!isAttachedToWindow) {
                return
            }
            // The animation starts from the pager's current height; if no attached child has that
            // position, nothing happens.
            findViewByPosition(position = position)?.let { childView ->
                measureChild(childView)
                animateHeight(childView, startHeight = height, endHeight = childView.measuredHeight)
            }
        }

        override fun onPageScrollStateChanged(state: Int) {}
    }

    /**
     * The setter is where the listener gets added or removed, so turning animation on or off takes
     * effect at once.
     */
    var enableAnimation = false
        set(value) {
            field = value
            if (value) {
                addOnPageChangeListener(pageChangeListener)
            } else {
                removeOnPageChangeListener(pageChangeListener)
            }
        }
    /**
     * Set from XML in init, where it falls back to the platform's short animation time.
     */
    private var animationDuration = 0L

    private fun animateHeight(childView: View, startHeight: Int, endHeight: Int) {
        // The old animator is cancelled even when the heights match, so a running animation cannot
        // overwrite the height afterwards.
        heightAnimator?.cancel()
        if (startHeight == endHeight) {
            return
        }
        heightAnimator = ValueAnimator.ofInt(startHeight, endHeight)
            .apply {
                // Each frame remeasures the child, because its content can change height while the
                // animation runs.
                addUpdateListener { anim ->
                    measureChild(childView)
                    // Calling animateHeight here cancels this animator and starts a new one from
                    // the current height to the child's new measured height.
                    if (childView.measuredHeight != endHeight) {
                        // the child's height changed meanwhile, animate towards the new one
                        animateHeight(
                            childView = childView,
                            startHeight = height,
                            endHeight = childView.measuredHeight
                        )
                    } else {
                        // A fixed layoutParams height normally reaches onMeasure as an EXACTLY
                        // spec, so the interim value is used as is. For example, 300 to 500 over
                        // 200 ms passes through 400 at about mid-way.
                        layoutParams.height = anim.animatedValue as Int
                        requestLayout()
                    }
                }
                duration = animationDuration
                start()
            }
    }

    /**
     * Returns the first non-decor child whose stored page position equals the argument, or null if
     * there is none.
     */
    private fun findViewByPosition(position: Int): View? {
        if (childCount > 0) {
            for (childIndex in 0 until childCount) {
                val childView = getChildAt(childIndex)
                val childParams = childView.layoutParams as LayoutParams
                // the page position is only kept in a non-public field of the layout params
                val positionField = lazy {
                    // If the field can't be read, the lookup yields null, which never equals an
                    // Int, so that child is skipped.
                    runCatching {
                        childParams.javaClass.getDeclaredField("position")
                            .apply {
                                isAccessible = true
                            }.get(childParams) as Int
                    }.getOrNull()
                }
                // Short-circuiting means the field is only read reflectively for non-decor
                // children.
                if (!childParams.isDecor && position == positionField.value) {
                    return childView
                }
            }
        }
        return null
    }

    /**
     * Builds measure specs from the child's own layout params and the pager's most recent measured
     * size, which is 0 before the first pass.
     */
    private fun measureChild(child: View) {
        val widthMode: Int
        val width: Int
        when (child.layoutParams.width) {
            LayoutParams.WRAP_CONTENT -> {
                // A wrap-content dimension is measured with no limit, so the child reports its
                // natural size.
                widthMode = MeasureSpec.UNSPECIFIED
                width = 0
            }
            LayoutParams.MATCH_PARENT -> {
                widthMode = MeasureSpec.EXACTLY
                width = measuredWidth
            }
            else -> {
                widthMode = MeasureSpec.EXACTLY
                width = child.layoutParams.width
            }
        }
        val heightMode: Int
        val height: Int
        when (child.layoutParams.height) {
            LayoutParams.WRAP_CONTENT -> {
                heightMode = MeasureSpec.UNSPECIFIED
                height = 0
            }
            LayoutParams.MATCH_PARENT -> {
                heightMode = MeasureSpec.EXACTLY
                height = measuredHeight
            }
            else -> {
                heightMode = MeasureSpec.EXACTLY
                height = child.layoutParams.height
            }
        }
        val widthSpec = MeasureSpec.makeMeasureSpec(width, widthMode)
        val heightSpec = MeasureSpec.makeMeasureSpec(height, heightMode)
        child.measure(widthSpec, heightSpec)
    }

    /**
     * Non-exact height specs are resolved from the current page. A missing page gives 0, and
     * AT_MOST clamps the result; for example, a 600 px page under an AT_MOST 400 spec gives 400.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var newHeight = 0
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        if (heightMode == MeasureSpec.EXACTLY) {
            newHeight = MeasureSpec.getSize(heightMeasureSpec)
        } else {
            findViewByPosition(position = currentItem)?.let { childView ->
                measureChild(child = childView)
                newHeight = childView.measuredHeight
            }
            if (heightMode == MeasureSpec.AT_MOST) {
                newHeight = min(newHeight, MeasureSpec.getSize(heightMeasureSpec))
            }
        }
        // ViewPager always gets an exact height, so it lays out its pages at the size chosen here.
        super.onMeasure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY)
        )
    }

    /**
     * Returning false from both touch handlers means the pager never starts or handles a drag.
     * Pages change only through code, such as setting currentItem.
     */
    override fun onInterceptTouchEvent(event: MotionEvent?) = false

    override fun onTouchEvent(event: MotionEvent?) = false

    /**
     * This block comes after the property initializers. So pageChangeListener already exists when
     * the enableAnimation setter runs, and the 0L initializer of animationDuration does not
     * overwrite the value read here.
     */
    init {
        context.theme
            .obtainStyledAttributes(
                attrs,
                R.styleable.WrapContentViewPager,
                0,
                0
            )
            .run {
                try {
                    val defaultAnim = this@WrapContentViewPager.resources.getInteger(android.R.integer.config_shortAnimTime)
                    enableAnimation = getBoolean(
                        R.styleable.WrapContentViewPager_enableAnimation,
                        enableAnimation
                    )
                    animationDuration = getInteger(
                        R.styleable.WrapContentViewPager_animationDuration,
                        defaultAnim
                    ).toLong()
                } finally {
                    // The styled attributes are recycled even if reading them throws.
                    recycle()
                }
            }
    }
}
