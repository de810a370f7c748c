// Stand-in for firebase-auth's FirebaseAuth (firebase-auth is not served here): email and password accounts
// kept in memory for the process, with the calls that FirebaseUI Auth 8.0.2's email sign-in makes (an
// address's sign-in methods, creating an account, signing in with a password). Nobody is signed in until
// such a sign-in, or until a run or a test sets a user with updateCurrentUser.
package com.google.firebase.auth;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public static FirebaseAuth getInstance(FirebaseApp app) {
        return INSTANCE;
    }

    private volatile FirebaseUser currentUser;

    /** The accounts by email address. */
    private final Map<String, Account> accounts = new HashMap<>();

    /** The signed-in user: null until a sign-in, or until one was set with updateCurrentUser. */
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

    /** "password" for an address that has an account, nothing for one that has none. */
    public Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        List<String> methods;
        synchronized (accounts) {
            methods = accounts.containsKey(email) ? Collections.singletonList("password") : Collections.emptyList();
        }
        return Tasks.forResult(() -> methods);
    }

    /** Creates the address's account and signs it in; an address that has one is refused. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        Account account;
        synchronized (accounts) {
            if (accounts.containsKey(email)) {
                return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE",
                    "The email address is already in use by another account."));
            }
            account = new Account(UUID.randomUUID().toString().replace("-", "").substring(0, 28), email, password);
            accounts.put(email, account);
        }
        return signIn(account, true);
    }

    /** Signs the address's account in when the password is its own. */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        Account account;
        synchronized (accounts) {
            account = accounts.get(email);
        }
        if (account == null) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                "There is no user record corresponding to this identifier."));
        }
        if (!account.password.equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD",
                "The password is invalid or the user does not have a password."));
        }
        return signIn(account, false);
    }

    private Task<AuthResult> signIn(Account account, boolean isNewUser) {
        currentUser = account;
        return Tasks.forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return account;
            }

            @Override
            public AdditionalUserInfo getAdditionalUserInfo() {
                return () -> isNewUser;
            }
        });
    }

    /** An email and password account: its user, whose profile FirebaseUI sets after the account is created. */
    private static final class Account extends FirebaseUser {
        private final String uid;
        private final String email;
        private final String password;
        private volatile String displayName;
        private volatile Uri photoUrl;

        Account(String uid, String email, String password) {
            this.uid = uid;
            this.email = email;
            this.password = password;
        }

        @Override
        public String getUid() {
            return uid;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public Uri getPhotoUrl() {
            return photoUrl;
        }

        @Override
        public String getEmail() {
            return email;
        }

        @Override
        public Task<Void> updateProfile(UserProfileChangeRequest request) {
            displayName = request.displayName;
            photoUrl = request.photoUri;
            return Tasks.forResult(null);
        }
    }
}
