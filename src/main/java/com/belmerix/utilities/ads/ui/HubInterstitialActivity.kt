package com.belmerix.utilities.ads.ui

import android.app.Activity
import app.res.InterstitialListener
import com.mopub.mobileads.MoPubErrorCode
import com.mopub.mobileads.MoPubInterstitial
import java.util.concurrent.ConcurrentHashMap

/**
 * The screens' full-screen interstitials: MoPub's, one per screen, loaded ahead and shown between
 * screens by MoPub's full-screen activity. A shown, dismissed or failed ad is dropped, so the screen
 * loads its next one.
 */
object HubInterstitialActivity {

    private val ads = ConcurrentHashMap<String, MoPubInterstitial>()
    private val loaded = ConcurrentHashMap.newKeySet<String>()

    @JvmStatic
    fun isLoaded(screenName: String): Boolean = screenName in loaded

    @JvmStatic
    fun isLoading(screenName: String): Boolean = ads.containsKey(screenName) && screenName !in loaded

    @JvmStatic
    fun loadAd(activity: Activity, adUnitId: String, screenName: String, listener: InterstitialListener?) {
        val ad = MoPubInterstitial(activity, adUnitId)
        ad.interstitialAdListener = object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialLoaded(interstitial: MoPubInterstitial) {
                loaded += screenName
                listener?.onLoaded()
            }

            override fun onInterstitialFailed(interstitial: MoPubInterstitial, errorCode: MoPubErrorCode) {
                drop(screenName, interstitial)
                listener?.onFailed(errorCode.intCode)
            }

            override fun onInterstitialShown(interstitial: MoPubInterstitial) {
                loaded -= screenName
            }

            override fun onInterstitialClicked(interstitial: MoPubInterstitial) {
            }

            override fun onInterstitialDismissed(interstitial: MoPubInterstitial) {
                drop(screenName, interstitial)
            }
        }
        ads[screenName] = ad
        ad.load()
    }

    /** Shows the loaded interstitial of [activity]'s screen, on the main thread; throws if none is loaded. */
    @JvmStatic
    fun showAd(activity: Activity) {
        val entry = ads.entries.firstOrNull { it.value.activity === activity && it.key in loaded }
            ?: throw IllegalStateException("no interstitial loaded for this screen")
        activity.runOnUiThread { entry.value.show() }
    }

    private fun drop(screenName: String, ad: MoPubInterstitial) {
        if (ads.remove(screenName, ad)) {
            loaded -= screenName
        }
        ad.destroy()
    }
}
