/*
 * Passes the package name, the version name and two string resources to AnalyticsTracker, then
 * returns its instance to App Startup. It depends on FirebaseAppInitializer, so the default
 * FirebaseApp already exists when this runs.
 */
package com.belmerix.launcher3.app

import android.content.Context
import androidx.annotation.Keep
import androidx.startup.Initializer
import app.res.AnalyticsTracker
import app.res.R

@Keep
class FirebaseRequestsInitializer : Initializer<AnalyticsTracker> {

    override fun dependencies(): MutableList<Class<out Initializer<*>>> {
        return mutableListOf(FirebaseAppInitializer::class.java)
    }

    override fun create(context: Context): AnalyticsTracker {
        // Flags 0 asks for no extra package details; only packageName and versionName are read.
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        val implementationId = context.getString(R.string.IMPLEMENTATION_ID)
        AnalyticsTracker.setApplicationDetails(
            info.packageName,
            info.versionName,
            implementationId,
            context.getString(R.string.PRODUCT_NAME)
        )
        return AnalyticsTracker.getInstance(context)
    }
}
