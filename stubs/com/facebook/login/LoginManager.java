// Stand-in for the Facebook SDK's LoginManager (Facebook Login): FirebaseUI offers its Facebook
// sign-in when this class is present. Sign-in networks are plain stand-ins here: no Facebook
// session is ever opened, so a login request leaves the callback uncalled.
package com.facebook.login;

import android.app.Activity;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
    }

    public void unregisterCallback(CallbackManager callbackManager) {
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
    }
}
