// Stand-in for the Facebook SDK's AccessToken (Facebook Login is not served): FirebaseUI's Facebook sign-in
// names it; no Facebook session opens here, so no token is ever made.
package com.facebook;

public abstract class AccessToken {
    public abstract String getToken();
}
