package app.res

import android.app.Activity
import android.net.Uri

/** Opens a URI when no custom tabs browser can. */
fun interface FallbackOpener {
    fun openUri(activity: Activity, uri: Uri)
}
