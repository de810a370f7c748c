// Stand-in for firebase-auth's FirebaseUser (firebase-auth is not served here): a signed-in user.
package com.google.firebase.auth;

import android.net.Uri;

public abstract class FirebaseUser {
    public abstract String getUid();

    public abstract String getDisplayName();

    public abstract Uri getPhotoUrl();
}
