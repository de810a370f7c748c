// Stand-in for the Facebook SDK's CallbackManager (Facebook Login is not served): FirebaseUI's Facebook
// sign-in hands it the activity results; with no Facebook session none is its own.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
