// Stand-in for firebase-auth's AuthResult (firebase-auth is not served here): FirebaseUI's
// IdpResponse names it.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
