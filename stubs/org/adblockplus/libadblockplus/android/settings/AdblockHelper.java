// Stand-in for Adblock Plus's AdblockHelper (org.adblockplus:adblock-android-settings is not served):
// the shared helper that hands out the ad-block engine. Only the members that the app calls; init starts a new
// engine provider. No filtering engine runs in this build, so the preloaded filter lists are not read.
package org.adblockplus.libadblockplus.android.settings;

import android.content.Context;

import org.adblockplus.libadblockplus.android.AdblockEngineProvider;
import org.adblockplus.libadblockplus.android.SiteKeysConfiguration;

public class AdblockHelper {
    private static final AdblockHelper INSTANCE = new AdblockHelper();

    private AdblockEngineProvider provider = new AdblockEngineProvider();
    private final SiteKeysConfiguration siteKeysConfiguration = new SiteKeysConfiguration();

    public static AdblockHelper get() {
        return INSTANCE;
    }

    public AdblockEngineProvider getProvider() {
        return provider;
    }

    public AdblockHelper init(Context context, String basePath, String preferenceName) {
        this.provider = new AdblockEngineProvider();
        return this;
    }

    public AdblockHelper preloadSubscriptions(int easyListResource, int acceptableAdsResource) {
        return this;
    }

    public AdblockHelper addEngineCreatedListener(AdblockEngineProvider.EngineCreatedListener listener) {
        provider.addEngineCreatedListener(listener);
        return this;
    }

    public SiteKeysConfiguration getSiteKeysConfiguration() {
        return siteKeysConfiguration;
    }
}
