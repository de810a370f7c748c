// Stand-in for an internal class of the Google Mobile Ads SDK that no served version holds
// (play-services-ads-lite 19.0.1 lacks it): a task whose work is zza(), run as a Runnable.
package com.google.android.gms.ads.internal.util;

public abstract class zzb implements Runnable {
    public abstract void zza();

    @Override
    public final void run() {
        zza();
    }
}
