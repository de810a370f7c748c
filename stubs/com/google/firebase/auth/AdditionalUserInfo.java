// Stand-in for firebase-auth's AdditionalUserInfo (firebase-auth is not served here): whether a sign-in
// created its account (FirebaseUI's IdpResponse.isNewUser).
package com.google.firebase.auth;

public interface AdditionalUserInfo {
    boolean isNewUser();
}
