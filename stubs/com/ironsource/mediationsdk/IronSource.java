// Stand-in for the IronSource SDK (com.ironsource.sdk:mediationsdk, not served): init only; it serves no ads.
package com.ironsource.mediationsdk;

import android.content.Context;

public final class IronSource {
    private IronSource() {
    }

    public static void initISDemandOnly(Context context, String appKey) {
    }
}
