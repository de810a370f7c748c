// Stand-in for the Vungle SDK's load callback (com.vungle:publisher-sdk-android, not served), which MoPub's
// served Vungle adapter implements; the stand-in loads no ads, so it calls none of its members.
package com.vungle.warren;

public interface LoadAdCallback {
}
