package app.res

import com.mopub.nativeads.MoPubNativeAdLoadedListener
import com.mopub.nativeads.MoPubRecyclerAdapter

/**
 * Logs "ad_native_loaded" with the screen's name for each native ad that a list places.
 */
class AdLoadedAnalyticsListener(
    private val adapter: MoPubRecyclerAdapter,
    private val screen: String,
    private val tracker: AnalyticsTracker
) : MoPubNativeAdLoadedListener {

    override fun onAdLoaded(position: Int) {
        tracker.logEventWithParams("ad_native_loaded", mapOf("screen" to screen))
    }

    override fun onAdRemoved(position: Int) {
    }
}
