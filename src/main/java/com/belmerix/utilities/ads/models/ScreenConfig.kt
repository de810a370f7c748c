package com.belmerix.utilities.ads.models

import androidx.annotation.Keep

/** A screen's interstitial settings, as Remote Config gives them in JSON under the screen's name. */
@Keep
data class ScreenConfig(
    val enabled: Boolean,
    val eventThreshold: Int,
    val minNumOfSecondsBetweenDisplaying: Int
)
