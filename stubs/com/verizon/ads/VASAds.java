// Stand-in for the Verizon Ads SDK (com.verizon.ads:android-vas-standard-edition, not served): init only; it
// serves no ads.
package com.verizon.ads;

import android.app.Application;

public final class VASAds {
    private VASAds() {
    }

    public static void initialize(Application application, String siteId) {
    }
}
