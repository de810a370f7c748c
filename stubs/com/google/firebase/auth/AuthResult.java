// Stand-in for firebase-auth's AuthResult (firebase-auth is not served here): a sign-in's user, and
// whether it was just created (FirebaseUI's IdpResponse reads both).
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();

    AdditionalUserInfo getAdditionalUserInfo();
}
