/*
 * Per-screen interstitial lookups keyed by screen name: the enabled flag, the whole ScreenConfig,
 * the event threshold and the minimum wait.
 */
package com.belmerix.utilities.ads.services

import androidx.annotation.Keep
import com.belmerix.utilities.ads.models.ScreenConfig

/** Per-screen interstitial settings. */
@Keep
interface InterstitialScreenConfig {
    fun areInterstitialsEnabledForScreen(screenName: String): Boolean
    fun getScreenConfig(screenName: String): ScreenConfig
    fun interstitialThreshold(screenName: String): Int
    fun minTimeToWaitBetweenInterstitial(screenName: String): Int
}
