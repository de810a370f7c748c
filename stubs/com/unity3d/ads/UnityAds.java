// Stand-in for the Unity Ads SDK (com.unity3d.ads:unity-ads, not served): init only; it serves no ads.
package com.unity3d.ads;

import android.content.Context;

public final class UnityAds {
    private UnityAds() {
    }

    public static void initialize(Context context, String gameId) {
    }
}
