// Stand-in for firebase-auth's PhoneAuthCredential (firebase-auth is not served here): a phone
// number's verification, written to the auth callbacks' parcels.
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {
    @Override
    public String getProvider() {
        return "phone";
    }
}
