// Stand-in for Adblock Plus's SiteKeysConfiguration (org.adblockplus:adblock-android is not served): the site-key
// settings of the filtering engine, which does not run in this build, so the setting is not kept.
package org.adblockplus.libadblockplus.android;

public class SiteKeysConfiguration {
    public void setForceChecks(boolean forceChecks) {
    }
}
