/*
 * Reads a JSON value stored in Firebase Remote Config under each screen's name and parses it into
 * a ScreenConfig, afresh on every call. When parsing yields null, the methods fall back to
 * interstitials enabled, a threshold of five events and sixty seconds between ads.
 */
package com.belmerix.utilities.ads.services

import androidx.annotation.Keep
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.belmerix.utilities.ads.models.ScreenConfig

@Keep
class DefaultInterstitialScreenConfig(private val remoteConfig: FirebaseRemoteConfig): InterstitialScreenConfig {
    override fun areInterstitialsEnabledForScreen(screenName: String): Boolean {
        return remoteConfig.getString(screenName).toModel<ScreenConfig>()?.enabled?:true
    }

    override fun getScreenConfig(screenName: String): ScreenConfig {
        // These fallback numbers match the defaults the three single-field methods use.
        return remoteConfig.getString(screenName).toModel<ScreenConfig>()?:ScreenConfig(true, 5, 60)
    }

    override fun interstitialThreshold(screenName: String): Int {
        return remoteConfig.getString(screenName).toModel<ScreenConfig>()?.eventThreshold?:5
    }

    override fun minTimeToWaitBetweenInterstitial(screenName: String): Int {
        return remoteConfig.getString(screenName).toModel<ScreenConfig>()?.minNumOfSecondsBetweenDisplaying?:60
    }
}

@Keep
inline fun <reified T> String.toModel(): T? {
    // Gson throws on malformed JSON instead of returning null, so only null results reach the
    // callers' fallbacks.
    return Gson().fromJson(this, T::class.java)
}
