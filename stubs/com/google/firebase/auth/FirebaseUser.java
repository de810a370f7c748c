// Stand-in for firebase-auth's FirebaseUser (firebase-auth is not served here): a signed-in user. A user that a
// run or a test sets has no address, phone number or profile to change; an email account (FirebaseAuth) has.
package com.google.firebase.auth;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public abstract class FirebaseUser {
    public abstract String getUid();

    public abstract String getDisplayName();

    public abstract Uri getPhotoUrl();

    public String getEmail() {
        return null;
    }

    public String getPhoneNumber() {
        return null;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
            "This user has no account whose profile can change."));
    }
}
