package app.res

import android.app.Activity
import com.google.android.gms.maps.GoogleMap

/** Told by a map screen's map once its first frame has loaded; logs it under the screen's name. */
class OnMapLoadedListener(private val activity: Activity) : GoogleMap.OnMapLoadedCallback {
    override fun onMapLoaded() {
        Logger2.d("onMapLoaded: %s", activity.javaClass.simpleName)
    }
}
