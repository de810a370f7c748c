/*
 * Shows a tutorial overlay tied to a Target view and configured through the nested Builder.
 * Builder.build(), and the companion build and simple helpers, create a
 * LayoutManagedTutorialBubble and call showTutorial at once, which sets shouldShow and hands
 * control to the subclass's onShowTutorial. Subclasses use createContainerLayoutWithTutorial to
 * inflate the tutorial layout into a TutorialScreenContainerLayout set up from the Builder's
 * values. dismissTutorial clears shouldShow and asks the subclass to dismiss, and the dismissed
 * listener runs only when that dismiss transition ends.
 */
package com.belmerix.tutorial.bubble

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import com.belmerix.tutorial.bubble.screen.LayoutManagedTutorialBubble
import com.belmerix.tutorial.bubble.target.Target
import com.belmerix.tutorial.bubble.utils.Utils
import com.belmerix.tutorial.bubble.view.HighlightView
import com.belmerix.tutorial.bubble.view.TutorialScreenContainerLayout

/**
 * A TutorialBubble represents a tutorial displayed that is bound to a target.
 *
 * Features: - Highlighted view areas, optionally clickable, to let user interact with
 * desired areas - on click anywhere listener to dismiss
 *
 */
abstract class TutorialBubble internal constructor(builder: Builder) {
    /**
     * Holds all configuration; assigned once in the init block and read by the helpers here and by
     * subclasses.
     */
    protected val builder: Builder
    /**
     * True from showTutorial until dismissTutorial; it is a public var, so outside code can also
     * read or change it.
     */
    var shouldShow = false

    /**
     * Hooks the subclass implements. The dismissed listener is called only if the subclass runs a
     * transition with the listener passed to onDismissTutorial and that transition ends.
     */
    protected abstract fun onResume()
    protected abstract fun onPause()
    protected abstract fun onShowTutorial()
    protected abstract fun onDismissTutorial(transitionListener: Transition.TransitionListener?)
    protected abstract fun getTutorialDimensions(): TutorialScreenContainerLayout.TutorialScreenDimension?
    protected abstract fun isShowing(): Boolean
    protected abstract fun setDismissible(dismissible: Boolean)

    /**
     * Inflates with a null parent, so the root's XML layout params are not applied. The inflated
     * listener runs before the container is initialised, letting the caller fill the content
     * first.
     */
    protected fun createContainerLayoutWithTutorial(): TutorialScreenContainerLayout {
        val overlayLayout =
            LayoutInflater.from(builder.context).inflate(builder.tutorialLayoutRes, null)
        builder.onTutorialInflatedListener?.onTutorialInflated(this, overlayLayout)

        val overlay = TutorialScreenContainerLayout(builder.context)
        // Clipping is turned off so content can draw into the padding and outside child bounds.
        overlay.setClipToPadding(false)
        overlay.setClipChildren(false)
        // getTutorialDimensions comes from the subclass and may be null.
        overlay.init(overlayLayout, builder.target, builder.dimBackground, getTutorialDimensions())

        overlay.setFunnelWidth(builder.funnelWidth)
        overlay.setFunnelLength(builder.funnelLength)
        overlay.setOffSetFromAnchor(builder.offset)

        overlay.setTutorialBackgroundColor(builder.backgroundColor)
        overlay.setHighlightViews(builder.highlightViews)

        val padding = Utils.dpToPx(builder.context, Builder.DEFAULT_PADDING)
        overlay.setPadding(padding, padding, padding, padding)

        // Only dismissible bubbles get a click listener on the whole overlay, so a tap anywhere on
        // it dismisses; otherwise taps on the overlay do nothing here.
        if (builder.dismissible) {
            overlay.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    dismissTutorial()
                }
            })
        }

        return overlay
    }

    /**
     * Called from subclasses and from the simple() button handler. It sets shouldShow to false
     * first, then defers the dismissed callback to the end of the subclass's transition.
     */
    protected fun dismissTutorial() {
        shouldShow = false

        val transitionListener = object : TransitionListenerAdapter() {
            override fun onTransitionEnd(transition: Transition) {
                if (builder.onTutorialDismissedListener != null) {
                    builder.onTutorialDismissedListener?.onTutorialDismissed(this@TutorialBubble)
                }
            }
        }

        onDismissTutorial(transitionListener)
    }

    /**
     * Open so subclasses can extend it; it returns this so build() can hand back the shown bubble.
     */
    open fun showTutorial(): TutorialBubble {
        shouldShow = true
        onShowTutorial()
        return this
    }

    /**
     * Builder class represents the configuration of the TutorialBubble
     */
    class Builder(
        val context: Context,
        val target: Target,
        val tutorialLayoutRes: Int,
    ) {
        /**
         * Set to the target view's root view in init; simple() sets the same value again.
         */
        var parentLayout: View? = null

        /**
         * Set this listener to get notified when the tutorial is dismissed
         */
        fun onDismissedListener(onTutorialDismissedListener: OnTutorialDismissedListener?): Builder {
            this.onTutorialDismissedListener = onTutorialDismissedListener
            return this
        }

        /**
         * Set this listener to fill the inflated tutorial with whatever content you like
         */
        fun onInflatedListener(onTutorialInflatedListener: OnTutorialInflatedListener?): Builder {
            this.onTutorialInflatedListener = onTutorialInflatedListener
            return this
        }

        /**
         * Allow the bubble to be dismissed on click
         */
        fun dismissible(dismissible: Boolean): Builder {
            this.dismissible = dismissible
            return this
        }

        fun backgroundColor(backgroundColor: Int): Builder {
            this.backgroundColor = backgroundColor
            return this
        }

        fun dimBackground(dim: Boolean): Builder {
            this.dimBackground = dim
            return this
        }

        fun offset(offset: Int): Builder {
            this.offset = offset
            return this
        }


        /**
         * Each call appends, so a view added twice appears twice in the list; isClickable is
         * passed to HighlightView as given.
         */
        fun addHighlightView(v :View, isClickable: Boolean): Builder{
            this.highlightViews.add(HighlightView(v,isClickable))
            return this
        }

        /**
         * Set width of the funnel/triangle
         */
        fun funnelWidth(width: Int): Builder {
            this.funnelWidth = width
            return this
        }

        /**
         * Set length of the funnel/triangle
         */
        fun funnelLength(length: Int): Builder {
            this.funnelLength = length
            return this
        }

        fun parentLayout(parent: View?): Builder {
            this.parentLayout = parent
            return this
        }

        /**
         * These are declared after the methods, but their initialisers and the init block all run
         * during construction, before any setter can be called.
         */
        var dimBackground: Boolean = false
        var dismissible: Boolean
        var backgroundColor: Int

        var onTutorialDismissedListener: OnTutorialDismissedListener? = null
        var onTutorialInflatedListener: OnTutorialInflatedListener? = null

        var offset: Int = 0

        val highlightViews: ArrayList<HighlightView>
        var funnelWidth: Int
        var funnelLength: Int

        /**
         * Defaults: not dismissible, white background, no dimming, offset 0, funnel sized from the
         * dp constants, and parent set to the target view's root.
         */
        init {
            this.dismissible = false
            highlightViews = ArrayList()
            this.backgroundColor = Color.WHITE

            funnelWidth = Utils.dpToPx(context, DEFAULT_FUNNEL_WIDTH_DIMEN)
            funnelLength = Utils.dpToPx(context, DEFAULT_FUNNEL_LENGTH_DIMEN)

            // target.getView() is called during construction, so the target's view must already
            // exist.
            this.parentLayout = target.getView().rootView
        }

        /**
         * Building also shows the bubble, so the Builder never returns a bubble that has not been
         * shown.
         */
        fun build(): TutorialBubble {
            return LayoutManagedTutorialBubble(this).showTutorial()
        }

        companion object {
            /**
             * These values are in dp; init converts them to pixels with Utils.dpToPx.
             */
            const val DEFAULT_FUNNEL_WIDTH_DIMEN: Int = 24
            const val DEFAULT_FUNNEL_LENGTH_DIMEN: Int = 16
            const val DEFAULT_PADDING: Int = 8
        }
    }

    /**
     * TutorialBubble constructor
     */
    init {
        this.builder = builder
    }

    interface OnTutorialInflatedListener {
        fun onTutorialInflated(tutorial: TutorialBubble, tutorialView: View)
    }

    interface OnTutorialDismissedListener {
        fun onTutorialDismissed(tutorial: TutorialBubble)
    }

    companion object {
        /**
         * Convenience method to create everything
         */
        @JvmOverloads
        fun build(
            context: Context,
            target: Target,
            tutorialLayoutRes: Int,
            builder: (Builder.() -> Unit)? = null
        ): TutorialBubble {
            // Builder defaults are set before the optional lambda runs, so the lambda overrides
            // only what it touches; a null lambda keeps all defaults.
            val tutorialBuilder = Builder(context, target, tutorialLayoutRes)
            (builder ?: {}).invoke(tutorialBuilder)
            return tutorialBuilder.build()
        }

        /**
         * A simple tutorial that takes a [Target] and [String]
         *
         * @param target of the content being highlighted
         * @param tutorialText text to display to explain instructions
         */
        @JvmOverloads
        fun simple(
            target: Target,
            tutorialText: String,
            buttonText: String? = null,
            buttonListener: View.OnClickListener? = null,
            onDismissed : ((TutorialBubble) -> Unit)? = null,
            builder: (Builder.() -> Unit)? = null
        ): TutorialBubble {
            // The target's view supplies the context and is also added as a non-clickable
            // highlight.
            val view = target.getView()
            // Inside this lambda the simple defaults are set first and the caller's builder runs
            // last, so it can override them. Replacing either listener drops the text, button or
            // onDismissed handling set here.
            return build(
                view.context,
                target,
                R.layout.simple_bubble_tutorial,
                builder = {
                    this.addHighlightView(target.getView(), false)
                    this.parentLayout = target.getView().rootView
                    this.dismissible = true
                    this.backgroundColor =  ContextCompat.getColor(target.getView().context, R.color.notification_bubble_blue)
                    this.onInflatedListener(object: OnTutorialInflatedListener{
                        // The layout must contain a TextView with android.R.id.text1 and a Button
                        // with android.R.id.button1, or these lookups throw.
                        override fun onTutorialInflated(
                            tutorial: TutorialBubble,
                            tutorialView: View
                        ) {
                            tutorialView.findViewById<TextView>(android.R.id.text1).text = tutorialText
                            tutorialView.findViewById<Button>(android.R.id.button1).let { tutorialButton ->
                                if(buttonText != null){
                                    tutorialButton.text = buttonText
                                    tutorialButton.setOnClickListener {
                                        buttonListener?.onClick(tutorialButton)
                                        tutorial.dismissTutorial()
                                    }
                                    tutorialButton.visibility = View.VISIBLE
                                }
                                else{
                                    tutorialButton.visibility = View.GONE
                                }
                            }
                        }
                    })
                    this.onDismissedListener(object: OnTutorialDismissedListener{
                        // Forwards to the optional onDismissed lambda; when it is null, nothing
                        // happens.
                        override fun onTutorialDismissed(tutorial: TutorialBubble) {
                            onDismissed?.invoke(tutorial)
                        }
                    })
                    builder?.invoke(this)
                }
            )
        }
    }
}
