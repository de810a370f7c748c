/*
 * Shows the tutorial overlay by adding it to the builder's parent layout and removing it again,
 * following the host's lifecycle. container holds the overlay while it is attached and is null
 * otherwise, and isShowing reads it. onResume adds the overlay again if shouldShow is still set,
 * onPause removes it at once, and onDismissTutorial clears it and fades it out. If parentLayout is
 * not a ViewGroup, showing and dismissing do nothing.
 */
package com.belmerix.tutorial.bubble.screen

import android.view.ViewGroup
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.belmerix.tutorial.bubble.TutorialBubble
import com.belmerix.tutorial.bubble.view.TutorialScreenContainerLayout

/** Shows the tutorial in the layout hierarchy: its overlay is added to the builder's parent layout. */
class LayoutManagedTutorialBubble(builder: TutorialBubble.Builder) : TutorialBubble(builder) {

    private var container: TutorialScreenContainerLayout? = null

    private val parent: ViewGroup?
        get() = builder.parentLayout as? ViewGroup

    override fun onResume() {
        if (shouldShow && container == null) onShowTutorial()
    }

    override fun onPause() {
        container?.let { parent?.removeView(it) }
        container = null
    }

    override fun onShowTutorial() {
        val parent = parent ?: return
        // Stops a second overlay from being added when show is called twice.
        if (container != null) return
        container = createContainerLayoutWithTutorial().also {
            parent.addView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    override fun onDismissTutorial(transitionListener: Transition.TransitionListener?) {
        val parent = parent ?: return
        val view = container ?: return
        container = null
        TransitionManager.beginDelayedTransition(parent, Fade().apply { transitionListener?.let { addListener(it) } })
        parent.removeView(view)
    }

    override fun getTutorialDimensions(): TutorialScreenContainerLayout.TutorialScreenDimension? =
        parent?.let { TutorialScreenContainerLayout.TutorialScreenDimension(it.width, it.height) }

    override fun isShowing(): Boolean = container != null

    override fun setDismissible(dismissible: Boolean) {
        builder.dismissible = dismissible
    }
}
