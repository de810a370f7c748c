// Stand-in for firebase-auth's FirebaseAuth (firebase-auth is not served here): sign-in is not
// available, so nobody is ever signed in.
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user: always null, as nobody can sign in here. */
    public FirebaseUser getCurrentUser() {
        return null;
    }
}
