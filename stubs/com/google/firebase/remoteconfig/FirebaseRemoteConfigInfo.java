// Stand-in for firebase-config's FirebaseRemoteConfigInfo (firebase-config is not served): when the last
// fetch happened.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {
    long getFetchTimeMillis();
}
