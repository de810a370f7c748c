// Stand-in for firebase-functions' HttpsCallableReference (firebase-functions is not served here).
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    /** Completes at once, successfully, with no data. */
    public Task<HttpsCallableResult> call(Object data) {
        return Tasks.forResult(new HttpsCallableResult(null));
    }
}
