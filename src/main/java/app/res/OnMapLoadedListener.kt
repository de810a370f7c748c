package app.res

import android.app.Activity
import com.google.android.gms.maps.GoogleMap
import common.Logger

/** Told by a map screen's map once its first frame has loaded; logs it under the screen's name. */
class OnMapLoadedListener(private val activity: Activity) : GoogleMap.OnMapLoadedCallback {
    override fun onMapLoaded() {
        Logger.d("onMapLoaded: %s", activity.javaClass.simpleName)
    }
}
