/*
 * Renders Facebook native ads into an app layout by mapping the shared ad view ids onto that
 * renderer's binder. The binder is built in the companion so it exists before the superclass
 * constructor runs.
 */
package com.belmerix.news.lib.ads.renderer

import androidx.annotation.Keep
import com.mopub.nativeads.FacebookAdRenderer
import com.belmerix.news.lib.R

@Keep
class FacebookNativeAdRenderer(layoutId: Int, hideMedia: Boolean = false) :
    FacebookAdRenderer(binder(layoutId, hideMedia)) {
    private companion object {
        fun binder(layoutId: Int, hideMedia: Boolean): FacebookAdRenderer.FacebookViewBinder {
            return FacebookAdRenderer.FacebookViewBinder.Builder(layoutId).apply {
                titleId(R.id.ad_title)
                // The title view also gets the advertiser name, because both setters take
                // ad_title.
                advertiserNameId(R.id.ad_title)
                textId(R.id.ad_text)
                if (!hideMedia) {
                    mediaViewId(R.id.ad_image)
                }
                adIconViewId(R.id.ad_icon)
                adChoicesRelativeLayoutId(R.id.ad_privacy_info)
                callToActionId(R.id.ad_call_to_action)
            }.build()
        }
    }
}
