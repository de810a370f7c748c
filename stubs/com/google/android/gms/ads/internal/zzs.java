// Stand-in for an internal class of the Google Mobile Ads SDK that no served version holds
// (play-services-ads-lite 19.0.1 lacks it): the SDK's singletons. zzg() is its CSI and exception
// reporting state; zzl() the SDK's own instance, which callers only touch.
package com.google.android.gms.ads.internal;

import app.res.CsiHolder;

public final class zzs {
    private static final zzs INSTANCE = new zzs();
    private static final CsiHolder HOLDER = new CsiHolder(null, new CsiHolder.Info("19.0.1"));

    private zzs() {
    }

    public static zzs zzl() {
        return INSTANCE;
    }

    public static CsiHolder zzg() {
        return HOLDER;
    }
}
