/*
 * Starts the Maps SDK with a request for the latest renderer, after logging has been configured.
 * The class is also the SDK callback and logs which renderer the SDK actually chose.
 */
package com.belmerix.launcher3.app

import android.content.Context
import androidx.annotation.Keep
import androidx.startup.Initializer
import common.Logger
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapsSdkInitializedCallback

@Keep
class GoogleMapsInitializer : Initializer<GoogleMapsInitializer>, OnMapsSdkInitializedCallback {

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(LoggingInitializer::class.java)
    }

    override fun create(context: Context): GoogleMapsInitializer {
        // The requested renderer is only a preference; onMapsSdkInitialized reports the renderer
        // the SDK granted, which may be LEGACY.
        MapsInitializer.initialize(context, MapsInitializer.Renderer.LATEST, this)
        return this
    }

    override fun onMapsSdkInitialized(renderer: MapsInitializer.Renderer) {
        when (renderer) {
            MapsInitializer.Renderer.LEGACY -> Logger.d("The legacy version of the renderer is used.")
            MapsInitializer.Renderer.LATEST -> Logger.d("The latest version of the renderer is used.")
        }
    }
}
