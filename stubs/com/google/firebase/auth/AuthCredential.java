// Stand-in for firebase-auth's AuthCredential (firebase-auth is not served here): FirebaseUI's
// IdpResponse carries one (never, here).
package com.google.firebase.auth;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class AuthCredential implements Parcelable {
    public abstract String getProvider();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
