// Stand-in for the Vungle SDK's API client (com.vungle:publisher-sdk-android, not served): MoPub's served Vungle
// adapter names itself as the wrapper; the stand-in sends no requests.
package com.vungle.warren.network;

public final class VungleApiClient {
    public enum WrapperFramework {
        mopub
    }

    private VungleApiClient() {
    }

    public static void addWrapperInfo(WrapperFramework wrapperFramework, String wrapperFrameworkVersion) {
    }
}
