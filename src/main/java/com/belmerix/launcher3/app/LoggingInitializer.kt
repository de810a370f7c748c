/*
 * Installs Logger's debug tree only in debuggable builds and sets no default tree otherwise.
 * GoogleMapsInitializer depends on this initializer running first.
 */
package com.belmerix.launcher3.app

import android.content.Context
import androidx.annotation.Keep
import androidx.startup.Initializer
import app.res.isDebuggable
import common.Logger

@Keep
class LoggingInitializer : Initializer<LoggingInitializer> {

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }

    override fun create(context: Context): LoggingInitializer {
        if (context.isDebuggable()) {
            Logger.setDefaultTree(Logger.DebugTree())
        }
        return this
    }
}
