// Stand-in for firebase-auth's FirebaseAuth (firebase-auth is not served here): sign-in is not
// available, so nobody is ever signed in.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public static FirebaseAuth getInstance(FirebaseApp app) {
        return INSTANCE;
    }

    /** The signed-in user: always null, as nobody can sign in here. */
    public FirebaseUser getCurrentUser() {
        return null;
    }

    public void signOut() {
    }

    /** FirebaseUI reports its version here (AuthUI's constructor). */
    public Task<Void> setFirebaseUIVersion(String version) {
        return Tasks.forResult(null);
    }

    public void useAppLanguage() {
    }
}
