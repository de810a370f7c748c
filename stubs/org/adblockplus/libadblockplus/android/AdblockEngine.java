// Stand-in for Adblock Plus's AdblockEngine (org.adblockplus:adblock-android is not served): keeps the
// two switches that the settings set; no filtering engine runs in this build.
package org.adblockplus.libadblockplus.android;

public class AdblockEngine {
    private boolean enabled = true;
    private boolean acceptableAdsEnabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isAcceptableAdsEnabled() {
        return acceptableAdsEnabled;
    }

    public void setAcceptableAdsEnabled(boolean enabled) {
        this.acceptableAdsEnabled = enabled;
    }
}
