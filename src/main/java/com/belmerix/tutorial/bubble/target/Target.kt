package com.belmerix.tutorial.bubble.target

import android.view.View

/** What a tutorial bubble points at. */
fun interface Target {
    fun getView(): View
}
