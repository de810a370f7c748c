package app.res

import android.content.ContentResolver
import android.provider.Settings

object DeviceChecks {
    /** Firebase Test Lab devices carry the system setting `firebase.test.lab` = "true". */
    @JvmStatic
    fun isTestLab(resolver: ContentResolver): Boolean =
        "true" == Settings.System.getString(resolver, "firebase.test.lab")
}
