package app.res;

import com.google.firebase.firestore.FirebaseFirestoreException;

/**
 * A callback to be invoked with the result of an operation.
 */
public interface FirestoreCallback<T> {
    /**
     * The result and the exception arrive together in one call.
     */
    public void onComplete(T result, FirebaseFirestoreException e);
}
