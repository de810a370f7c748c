// Stand-in for firebase-auth's FirebaseAuthInvalidUserException (firebase-auth is not served here):
// FirebaseUI's AuthUI names it; a sign-in with an address that has no account fails with it.
package com.google.firebase.auth;

public class FirebaseAuthInvalidUserException extends FirebaseAuthException {
    public FirebaseAuthInvalidUserException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
