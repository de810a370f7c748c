// Stand-in for firebase-functions' HttpsCallableReference (firebase-functions is not served here):
// a call runs the callable in the process.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    /** Runs the callable at once (see CallableFunctions in Functions.kt). */
    public Task<HttpsCallableResult> call(Object data) {
        return new CallableFunctions(name).call(data);
    }
}
