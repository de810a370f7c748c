/*
 * Renders static native ads into an app layout through a ViewBinder built in the companion, so it
 * is ready before the superclass constructor runs.
 */
package com.belmerix.news.lib.ads.renderer

import androidx.annotation.Keep
import com.mopub.nativeads.MoPubStaticNativeAdRenderer
import com.mopub.nativeads.ViewBinder
import com.belmerix.news.lib.R

@Keep
class MoPubNativeAdRenderer(layoutId: Int, hideMedia: Boolean = false) :
    MoPubStaticNativeAdRenderer(binder(layoutId, hideMedia)) {
    private companion object {
        fun binder(layoutId: Int, hideMedia: Boolean): ViewBinder {
            return ViewBinder.Builder(layoutId).apply {
                titleId(R.id.ad_title)
                textId(R.id.ad_text)
                if (!hideMedia) {
                    // The main image is bound only when hideMedia is false.
                    mainImageId(R.id.ad_image)
                }
                iconImageId(R.id.ad_icon)
                callToActionId(R.id.ad_call_to_action)
                // The privacy icon goes to ad_privacy_info itself, unlike the AdMob renderer's
                // ad_privacy_info_image.
                privacyInformationIconImageId(R.id.ad_privacy_info)
            }.build()
        }
    }
}
