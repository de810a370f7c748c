package com.belmerix.tutorial.bubble.view

import android.view.View

/** A view that shows through the tutorial's dimmed background; a clickable one also takes taps. */
class HighlightView(val view: View, val isClickable: Boolean)
