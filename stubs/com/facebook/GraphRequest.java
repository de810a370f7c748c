// Stand-in for the Facebook SDK's GraphRequest (Facebook Login is not served): FirebaseUI asks for the
// signed-in Facebook user's profile, which no session here has; the request is never sent.
package com.facebook;

import android.os.Bundle;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest();
    }

    public void setParameters(Bundle parameters) {
    }

    public GraphRequestAsyncTask executeAsync() {
        return new GraphRequestAsyncTask();
    }
}
