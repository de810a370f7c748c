// Stand-in for Adblock Plus's AdblockEngineProvider (org.adblockplus:adblock-android is not served):
// holds the one engine. Only the members that the app calls.
package org.adblockplus.libadblockplus.android;

public class AdblockEngineProvider {
    private final AdblockEngine engine = new AdblockEngine();

    public AdblockEngine getEngine() {
        return engine;
    }
}
