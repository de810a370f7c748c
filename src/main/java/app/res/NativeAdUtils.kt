package app.res

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import app.AdRenderers
import app.AdSettings
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.nativeads.MoPubRecyclerAdapter
import com.mopub.nativeads.RequestParameters

/** Loads the native ads of the lists' ad adapters. */
object NativeAdUtils {

    /**
     * Loads [adapter]'s ads of [adUnitId], as banners or full native ads, unless ads are off. An
     * SDK that is not yet initialized is initialized for the unit first; the ads load once it is
     * done, if [fragment] is still added.
     */
    @JvmStatic
    fun loadAds(fragment: Fragment, adapter: MoPubRecyclerAdapter, adUnitId: String, banner: Boolean) =
        loadAds(fragment.requireContext(), adapter, adUnitId, banner) { fragment.isAdded }

    /** As the fragment form, for a list of [activity]; the ads load if it is not finishing. */
    @JvmStatic
    fun loadAds(activity: Activity, adapter: MoPubRecyclerAdapter, adUnitId: String, banner: Boolean) =
        loadAds(activity, adapter, adUnitId, banner) { !activity.isFinishing }

    private fun loadAds(context: Context, adapter: MoPubRecyclerAdapter, adUnitId: String, banner: Boolean, active: () -> Boolean) {
        if (adUnitId.isEmpty() || AdSettings.isAdsDisabled(context.contentResolver)) {
            return
        }
        val parameters = RequestParameters.Builder()
            .desiredAssets(if (banner) AdRenderers.bannerAssets else AdRenderers.nativeAssets)
            .build()
        if (MoPub.isSdkInitialized()) {
            adapter.loadAds(adUnitId, parameters)
        } else {
            MoPub.initializeSdk(context, SdkConfiguration.Builder(adUnitId).build()) {
                if (active()) {
                    adapter.loadAds(adUnitId, parameters)
                }
            }
        }
    }

    /**
     * The number of rows of [layoutRes] that fill the screen's height, so that about one ad shows
     * per screen; at least 2, the smallest interval that MoPub takes.
     */
    @JvmStatic
    fun getRepeatingInterval(context: Context, layoutRes: Int): Int {
        val row = View.inflate(context, layoutRes, null)
        row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val screenHeight = context.resources.displayMetrics.heightPixels
        val rowHeight = row.measuredHeight
        return if (rowHeight > 0) maxOf(2, screenHeight / rowHeight) else 2
    }
}
