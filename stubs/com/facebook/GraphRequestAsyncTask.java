// Stand-in for the Facebook SDK's GraphRequestAsyncTask (Facebook Login is not served).
package com.facebook;

public class GraphRequestAsyncTask {
}
