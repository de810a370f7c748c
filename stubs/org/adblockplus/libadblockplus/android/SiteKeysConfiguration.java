// Stand-in for Adblock Plus's SiteKeysConfiguration (org.adblockplus:adblock-android is not served): keeps
// whether site keys are always checked.
package org.adblockplus.libadblockplus.android;

public class SiteKeysConfiguration {
    private boolean forceChecks;

    public void setForceChecks(boolean forceChecks) {
        this.forceChecks = forceChecks;
    }
}
