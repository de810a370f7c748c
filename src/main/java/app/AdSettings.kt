package app

import android.content.ContentResolver
import android.provider.Settings

/**
 * The ads-off switch of the ad slots: ads are off on test devices (Firebase Test Lab marks them with
 * the system setting `firebase.test.lab`), so that test runs ask no ad network for ads.
 */
object AdSettings {

    @JvmStatic
    fun isAdsDisabled(resolver: ContentResolver): Boolean =
        Settings.System.getString(resolver, "firebase.test.lab") == "true"
}
