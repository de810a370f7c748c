package app

import android.content.ContentResolver

/**
 * The ads-off switch of the ad slots. No provider of an ad-free state is part of this app, so
 * ads are never off.
 */
object AdSettings {

    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun isAdsDisabled(resolver: ContentResolver): Boolean = false
}
