/*
 * Chained setters, each returning this, collect request extras: custom-event and network extras go
 * through ExtrasHolder, adapter bundles are keyed by adapter class name, and zzd stores one
 * string.
 */
package com.google.android.gms.ads.search;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdapter;
import com.google.android.gms.ads.mediation.NetworkExtras;
import com.google.android.gms.ads.mediation.customevent.CustomEvent;

import app.res.ExtrasHolder;

public final class zzc {
    public final ExtrasHolder a = new ExtrasHolder();
    public String b;

    public final zzc zzc(Class<? extends CustomEvent> cls, Bundle bundle) {
        this.a.addCustomEventExtrasBundle(cls, bundle);
        return this;
    }

    public final zzc zza(NetworkExtras networkExtras) {
        this.a.addNetworkExtras(networkExtras);
        return this;
    }

    public final zzc zzb(Class<? extends MediationAdapter> cls, Bundle bundle) {
        // putBundle replaces any bundle already stored under that class name.
        this.a.networkExtrasBundles.putBundle(cls.getName(), bundle);
        return this;
    }

    public final zzc zzd(String str) {
        this.b = str;
        return this;
    }
}
