package com.belmerix.news

import android.app.Application
import android.content.pm.PackageManager
import org.robolectric.RuntimeEnvironment

/**
 * The Application, with the manifest's content providers created as Android creates them at
 * process start (Robolectric creates them only when first asked for), so that the
 * androidx.startup initializers have run.
 */
fun startApp(): Application {
    val app = RuntimeEnvironment.getApplication()
    val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
    info.providers.orEmpty().forEach { provider ->
        app.contentResolver.acquireContentProviderClient(provider.authority)?.close()
    }
    return app
}
