// Stand-in for an internal class of the Google Mobile Ads SDK that no served version holds: the
// options of an ad web view bridge, only stored by its callers.
package com.google.android.gms.internal.ads;

public final class zzfek {
}
