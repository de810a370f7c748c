// Stand-in for the Facebook SDK's FacebookException (Facebook Login is not served).
package com.facebook;

public class FacebookException extends RuntimeException {
}
