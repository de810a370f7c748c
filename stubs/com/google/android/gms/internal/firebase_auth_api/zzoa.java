// Stand-in for an internal parcel of firebase-auth, which no registry serves: a parameter of the
// auth callbacks, only written to their parcels.
package com.google.android.gms.internal.firebase_auth_api;

import android.os.Parcel;
import android.os.Parcelable;

public final class zzoa implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
