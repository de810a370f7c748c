// Stand-in for the Facebook SDK's GraphResponse (Facebook Login is not served).
package com.facebook;

public abstract class GraphResponse {
    public abstract FacebookRequestError getError();
}
