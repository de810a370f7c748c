// Stand-in for the Vungle SDK (com.vungle:publisher-sdk-android, not served): the init that the app and MoPub's
// Vungle adapter call. Init succeeds at once; the SDK has no ads to serve.
package com.vungle.warren;

import android.content.Context;

public final class Vungle {
    private static volatile boolean initialized;

    private Vungle() {
    }

    public static void init(String appId, Context context, InitCallback callback) {
        init(appId, context, callback, new VungleSettings());
    }

    public static void init(String appId, Context context, InitCallback callback, VungleSettings settings) {
        initialized = true;
        callback.onSuccess();
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
