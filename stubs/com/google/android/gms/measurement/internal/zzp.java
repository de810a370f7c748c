// Stand-in for an internal class of the measurement SDK that the served 17.x versions lack: a
// app's metadata parcel, only stored and passed on by its callers.
package com.google.android.gms.measurement.internal;

public final class zzp {
}
