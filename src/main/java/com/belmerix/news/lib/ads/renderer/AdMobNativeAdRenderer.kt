/*
 * Renders native ads served through Google Play Services into an app layout by mapping the shared
 * ad view ids onto the SDK's binder. The binder is built in the companion so it exists before the
 * superclass constructor runs, and @Keep stops shrinking from removing the class.
 */
package com.belmerix.news.lib.ads.renderer

import androidx.annotation.Keep
import com.mopub.nativeads.GooglePlayServicesAdRenderer
import com.mopub.nativeads.GooglePlayServicesViewBinder
import com.belmerix.news.lib.R

@Keep
class AdMobNativeAdRenderer(layoutId: Int, hideMedia: Boolean = false) :
    GooglePlayServicesAdRenderer(binder(layoutId, hideMedia)) {
    private companion object {
        fun binder(layoutId: Int, hideMedia: Boolean): GooglePlayServicesViewBinder {
            return GooglePlayServicesViewBinder.Builder(layoutId).apply {
                titleId(R.id.ad_title)
                textId(R.id.ad_text)
                // When hideMedia is set, the renderer is given no media view id.
                if (!hideMedia) {
                    mediaLayoutId(R.id.ad_image)
                }
                iconImageId(R.id.ad_icon)
                callToActionId(R.id.ad_call_to_action)
                privacyInformationIconImageId(R.id.ad_privacy_info_image)
                addExtra("ad_choices_container", R.id.ad_privacy_info)
            }.build()
        }
    }
}
