// Stand-in for the renderer of MoPub's AdMob adapter (the served adapter, 17.2.1.0, takes no
// GooglePlayServicesViewBinder). AdMob serves no ads in this build: the renderer supports no ad and only
// inflates its layout when asked.
package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class GooglePlayServicesAdRenderer implements MoPubAdRenderer<BaseNativeAd> {
    private final GooglePlayServicesViewBinder viewBinder;

    public GooglePlayServicesAdRenderer(GooglePlayServicesViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(View view, BaseNativeAd ad) {
    }

    @Override
    public boolean supports(BaseNativeAd ad) {
        return false;
    }
}
