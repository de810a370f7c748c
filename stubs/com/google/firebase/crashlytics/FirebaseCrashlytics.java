// Stand-in for firebase-crashlytics' FirebaseCrashlytics: the served SDK needs a real Firebase project and
// Google's servers, which no run here has. Only the members that the app calls; breadcrumbs and recorded
// exceptions go to the log, as the app's analytics do.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void recordException(Throwable throwable) {
        Log.w(TAG, "non-fatal", throwable);
    }
}
