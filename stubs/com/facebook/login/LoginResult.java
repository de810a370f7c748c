// Stand-in for the Facebook SDK's LoginResult (Facebook Login is not served).
package com.facebook.login;

import com.facebook.AccessToken;

public abstract class LoginResult {
    public abstract AccessToken getAccessToken();
}
