package com.belmerix.news.lib.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The prompt shown over a local feed while no locality is known; its owner asks for the location
 * permission when it is tapped.
 */
class LocationPermissionRequestLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
