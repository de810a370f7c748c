// Stand-in for Adblock Plus's AdblockEngineProvider (org.adblockplus:adblock-android is not served):
// holds the one engine, created on first use, and tells its listeners when it is created. Only the members
// that the app calls.
package org.adblockplus.libadblockplus.android;

import java.util.ArrayList;
import java.util.List;

public class AdblockEngineProvider {
    /** Hears the creation of the engine. */
    public interface EngineCreatedListener {
        void onAdblockEngineCreated(AdblockEngine engine);
    }

    private final List<EngineCreatedListener> engineCreatedListeners = new ArrayList<>();
    private AdblockEngine engine;

    public synchronized AdblockEngine getEngine() {
        if (engine == null) {
            engine = new AdblockEngine();
            for (EngineCreatedListener listener : engineCreatedListeners) {
                listener.onAdblockEngineCreated(engine);
            }
        }
        return engine;
    }

    public synchronized void addEngineCreatedListener(EngineCreatedListener listener) {
        engineCreatedListeners.add(listener);
    }
}
