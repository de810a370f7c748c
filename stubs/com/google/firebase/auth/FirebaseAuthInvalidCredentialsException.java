// Stand-in for firebase-auth's FirebaseAuthInvalidCredentialsException (firebase-auth is not served here): a
// wrong password, which FirebaseUI's password prompt shows as its invalid-password error.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
