// Stand-in for firebase-auth's ActionCodeSettings (firebase-auth is not served here): the type
// that FirebaseUI's FlowParameters carries (always null here).
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class ActionCodeSettings implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
