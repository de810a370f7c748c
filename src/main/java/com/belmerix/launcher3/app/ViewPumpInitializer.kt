/*
 * Sets up the global ViewPump with a Calligraphy interceptor built from a default config, then
 * returns the shared instance. It has no dependencies on other initializers.
 */
package com.belmerix.launcher3.app

import android.content.Context
import androidx.annotation.Keep
import androidx.startup.Initializer
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

@Keep
class ViewPumpInitializer : Initializer<ViewPump> {

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }

    override fun create(context: Context): ViewPump {
        // Must run before get() and before any inflation meant to pass through
        // CalligraphyInterceptor.
        ViewPump.init(
            ViewPump.builder()
                .addInterceptor(CalligraphyInterceptor(CalligraphyConfig.Builder().build()))
                .build()
        )
        // get() returns the instance that was just passed to init, so the caller receives the
        // configured pump.
        return ViewPump.get()
    }
}
