// Stand-in for firebase-auth's FirebaseAuthUserCollisionException (firebase-auth is not served here): an
// account is created for an address that has one; FirebaseUI's registration then asks that account's password.
package com.google.firebase.auth;

public class FirebaseAuthUserCollisionException extends FirebaseAuthException {
    public FirebaseAuthUserCollisionException(String errorCode, String detailMessage) {
        super(errorCode, detailMessage);
    }
}
