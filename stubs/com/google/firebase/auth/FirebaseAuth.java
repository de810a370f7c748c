// Stand-in for firebase-auth's FirebaseAuth (firebase-auth is not served here): sign-in is not
// available, so nobody is signed in unless a run or a test sets a user with updateCurrentUser.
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

    private volatile FirebaseUser currentUser;

    /** The signed-in user: null unless one was set with updateCurrentUser. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<Void> updateCurrentUser(FirebaseUser user) {
        currentUser = user;
        return Tasks.forResult(null);
    }

    public void signOut() {
        currentUser = null;
    }

    /** FirebaseUI reports its version here (AuthUI's constructor). */
    public Task<Void> setFirebaseUIVersion(String version) {
        return Tasks.forResult(null);
    }

    /** No sign-in in a provider's page is pending (FirebaseUI's kickoff asks before it starts the flow). */
    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    public void useAppLanguage() {
    }
}
