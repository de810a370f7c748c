/*
 * Renders Verizon native ads into the shared app layout through a ViewBinder built before the
 * superclass constructor runs.
 */
package com.belmerix.news.lib.ads.renderer

import androidx.annotation.Keep
import com.mopub.nativeads.ViewBinder
import com.belmerix.news.lib.R

@Keep
class VerizonNativeAdRenderer(layoutId: Int, hideMedia: Boolean = false) :
    com.mopub.nativeads.VerizonNativeAdRenderer(binder(layoutId, hideMedia)) {
    private companion object {
        fun binder(layoutId: Int, hideMedia: Boolean): ViewBinder {
            return ViewBinder.Builder(layoutId).apply {
                titleId(R.id.ad_title)
                textId(R.id.ad_text)
                if (!hideMedia) {
                    mainImageId(R.id.ad_image)
                }
                iconImageId(R.id.ad_icon)
                // Of these renderers, only this binder fills ad_disclaimer, and it puts the
                // sponsored text there.
                sponsoredTextId(R.id.ad_disclaimer)
                callToActionId(R.id.ad_call_to_action)
                privacyInformationIconImageId(R.id.ad_privacy_info)
            }.build()
        }
    }
}
