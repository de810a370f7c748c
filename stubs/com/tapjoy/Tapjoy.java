// Stand-in for the Tapjoy SDK (com.tapjoy:tapjoy-android-sdk, not served): connect only; it serves no ads.
package com.tapjoy;

import android.content.Context;

public final class Tapjoy {
    private Tapjoy() {
    }

    public static void connect(Context context, String sdkKey) {
    }
}
