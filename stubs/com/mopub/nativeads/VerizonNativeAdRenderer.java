// Stand-in for MoPub's Verizon adapter renderer (the Verizon SDK and its MoPub adapter are not
// served here). Verizon serves no ads in this build: it renders static native ads as MoPub does.
package com.mopub.nativeads;

public class VerizonNativeAdRenderer extends MoPubStaticNativeAdRenderer {
    public VerizonNativeAdRenderer(ViewBinder viewBinder) {
        super(viewBinder);
    }
}
