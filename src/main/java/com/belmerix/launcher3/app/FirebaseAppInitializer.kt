/*
 * Supplies the default FirebaseApp to App Startup. If an app is already registered under the
 * default name in this process, it is reused rather than initialized again.
 */
package com.belmerix.launcher3.app

import android.content.Context
import androidx.annotation.Keep
import androidx.startup.Initializer
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions

@Keep
class FirebaseAppInitializer : Initializer<FirebaseApp> {

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }

    override fun create(context: Context): FirebaseApp {
        val existingApp: FirebaseApp? = FirebaseApp.getApps(context).firstOrNull {
            FirebaseApp.DEFAULT_APP_NAME == it.name
        }
        if (existingApp != null) {
            return existingApp
        }
        // Options are read from the app's resources when they exist; if fromResource returns null,
        // initializeApp(context) is used instead and its result is asserted non-null.
        val firebaseOptions = FirebaseOptions.fromResource(context)
        return firebaseOptions?.let {
            FirebaseApp.initializeApp(context, it)
        } ?: FirebaseApp.initializeApp(context)!!
    }
}
