// Stand-in for the Facebook SDK's FacebookRequestError (Facebook Login is not served).
package com.facebook;

public abstract class FacebookRequestError {
    public abstract FacebookException getException();
}
