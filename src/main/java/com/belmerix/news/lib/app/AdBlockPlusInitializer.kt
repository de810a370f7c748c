/*
 * Sets up the shared ad-blocking helper at app startup, with no startup dependencies, and hands it
 * back as the initializer's result. The helper is initialised with two bundled subscription lists
 * to preload, and a listener copies the user's saved on/off choices onto the filter engine once
 * that engine is created.
 */
package com.belmerix.news.lib.app

import android.content.Context
import androidx.annotation.Keep
import androidx.startup.Initializer
import com.belmerix.news.lib.R
import app.res.getPreferenceStore
import org.adblockplus.libadblockplus.android.settings.AdblockHelper

@Keep
class AdBlockPlusInitializer : Initializer<AdblockHelper> {
    override fun dependencies(): List<Class<out Initializer<*>>> = listOf()

    override fun create(context: Context): AdblockHelper {
        val helper = AdblockHelper.get()
        helper.init(context, null, "ADBLOCK")
                .preloadSubscriptions(
                        R.raw.easylist_minified,
                        R.raw.exceptionrules_minimal
                ).addEngineCreatedListener {
                    // Each flag reads the stored preference and falls back to the resource default
                    // when the user never set it, so the out-of-the-box behaviour is decided by
                    // resources.
                    it.isEnabled = context.getPreferenceStore().getBoolean(
                            "pref_ad_block_enabled",
                            context.resources.getBoolean(R.bool.config_ad_block_enabled)
                    )
                    it.isAcceptableAdsEnabled = context.getPreferenceStore().getBoolean(
                            "pref_allow_acceptable_ads",
                            context.resources.getBoolean(R.bool.config_allow_acceptable_ads)
                    )
                }.siteKeysConfiguration.setForceChecks(true)
        return helper
    }
}
