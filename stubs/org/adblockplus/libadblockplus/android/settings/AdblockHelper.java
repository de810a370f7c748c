// Stand-in for Adblock Plus's AdblockHelper (org.adblockplus:adblock-android-settings is not served):
// the shared helper that hands out the ad-block engine. Only the members that the app calls.
package org.adblockplus.libadblockplus.android.settings;

import org.adblockplus.libadblockplus.android.AdblockEngineProvider;

public class AdblockHelper {
    private static final AdblockHelper INSTANCE = new AdblockHelper();

    private final AdblockEngineProvider provider = new AdblockEngineProvider();

    public static AdblockHelper get() {
        return INSTANCE;
    }

    public AdblockEngineProvider getProvider() {
        return provider;
    }
}
