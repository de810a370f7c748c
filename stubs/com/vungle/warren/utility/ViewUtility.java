// Stand-in for the Vungle SDK's ViewUtility (the Vungle SDK is not served here): its image assets.
package com.vungle.warren.utility;

public class ViewUtility {
    /** An image shipped inside the SDK as base64 text. */
    public static class Asset {
        public String base64src;

        public Asset(String base64src) {
            this.base64src = base64src;
        }
    }
}
