package com.belmerix.news

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.media.MediaBrowserServiceCompat
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import app.res.PreferenceStore
import com.belmerix.launcher3.games.GamesDatabase
import com.belmerix.launcher3.location.GeolocationService
import com.belmerix.launcher3.location.LocationManager
import com.belmerix.weather.api.WeatherApis
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.google.android.gms.maps.internal.CreatorImpl
import com.belmerix.news.lib.data.feed.RssFeedDatabase
import com.belmerix.news.lib.data.user.UserDatabase
import com.garvolor.casts.mediaplayer.common.PodcastServiceConnection
import com.garvolor.casts.mediaplayer.database.PodcastRepository
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The Application, with the manifest's content providers created as Android creates them at
 * process start (Robolectric creates them only when first asked for), so that the
 * androidx.startup initializers have run, and the manifest's media browser services bound as Android binds
 * them (Robolectric creates no service for a bind), on a device whose Play services has the maps module.
 * The process-wide singletons that an earlier test's app made are dropped first, as a new process starts
 * without them.
 */
fun startApp(): Application {
    AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    WorkManagerImpl.setDelegate(null)
    WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
    RssFeedDatabase.instance = null
    UserDatabase.instance = null
    GamesDatabase.instance = null
    LocationManager.instance = null
    GeolocationService.instance = null
    PreferenceStore::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    WeatherApis.WeatherApi::class.java.getDeclaredField("cachedApi").apply { isAccessible = true }.set(null, null)
    // The device's Play services hands the Maps SDK its maps module (the stand-in in stubs/).
    Class.forName("com.google.android.gms.maps.internal.zzca").getDeclaredField("zzc")
        .apply { isAccessible = true }.set(null, CreatorImpl())
    PodcastRepository.instance = null
    PodcastServiceConnection.instance = null
    // AppCompat applies a change of night mode to the activities of this process alone, not to an earlier test's
    (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()
    // Play services' client connections and bindings of an earlier test's app are gone with it
    Class.forName("com.google.android.gms.common.api.internal.GoogleApiManager").getDeclaredField("zad").apply { isAccessible = true }.set(null, null)
    Class.forName("com.google.android.gms.common.internal.GmsClientSupervisor").getDeclaredField("zzc").apply { isAccessible = true }.set(null, null)
    val app = RuntimeEnvironment.getApplication()
    installPlayServices(app)
    // Android names the default process after the package; Robolectric leaves the name unset when the
    // application has meta-data, and WorkManager then runs no work in this process.
    app.applicationInfo.processName = app.applicationInfo.processName ?: app.packageName
    (app as? NewsApplication)?.appComponent?.injectApplication(app)
    // Android grants the manifest's install-time permissions (the network's) as the app is installed.
    shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET, android.Manifest.permission.RECEIVE_BOOT_COMPLETED)
    // A user's device is online: its network is validated, which WorkManager's network constraint asks for.
    val connectivity = app.getSystemService(ConnectivityManager::class.java)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    })
    val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
    info.providers.orEmpty().forEach { provider ->
        app.contentResolver.acquireContentProviderClient(provider.authority)?.close()
    }
    // the services of an earlier test's app end with it
    boundServices.forEach { runCatching { it.onDestroy() } }
    boundServices.clear()
    val browse = Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setPackage(app.packageName)
    app.packageManager.queryIntentServices(browse, 0).forEach { info ->
        val component = ComponentName(app, info.serviceInfo.name)
        val bind = Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(component)
        @Suppress("UNCHECKED_CAST")
        val service = Robolectric.buildService(Class.forName(component.className) as Class<MediaBrowserServiceCompat>, bind)
            .create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, service.onBind(bind))
        boundServices += service
    }
    return app
}

/**
 * A user's phone has Google Play services and the Play Store: system packages, up to date, enabled and signed with
 * Google's key (the one that the Play services library knows), so that GoogleApiAvailability finds them.
 */
private fun installPlayServices(app: Application) {
    val keys = Class.forName("com.google.android.gms.common.zzm").getDeclaredField("zza").apply { isAccessible = true }.get(null) as Array<*>
    val key = Class.forName("com.google.android.gms.common.zzj").getDeclaredMethod("zzf").apply { isAccessible = true }.invoke(keys[0]) as ByteArray
    listOf(GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_PACKAGE, GoogleApiAvailabilityLight.GOOGLE_PLAY_STORE_PACKAGE).forEach { name ->
        @Suppress("DEPRECATION")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = name
            longVersionCode = 250_000_000 // a current release, newer than any library of the build asks
            signatures = arrayOf(Signature(key))
            applicationInfo = ApplicationInfo().apply {
                packageName = name
                dataDir = java.io.File(app.dataDir.parentFile, name).apply { mkdirs() }.path
                flags = ApplicationInfo.FLAG_SYSTEM
                enabled = true
            }
        })
    }
    // its credentials service (saved sign-ins, saving a sign-in) declines the app's requests
    shadowOf(app).declareActionUnbindable("com.google.android.gms.auth.api.credentials.service.START")
}

/** The bound services, kept as Android keeps a bound service (their binders hold them weakly). */
private val boundServices = ArrayList<android.app.Service>()

/**
 * Points the app's clients at a closed port of this machine (the default of the test run, set in the pom), so that
 * no test that has no server of its own reaches another host.
 */
fun noServer() {
    System.setProperty("news.server", "http://127.0.0.1:9/")
}

/**
 * The activity set up and on the screen as Android shows the top activity: its window shown to the user and
 * focused (Robolectric adds the window hidden and unfocused), so that what a window shows only then, such as a
 * search box's suggestions, shows.
 */
fun <T : Activity> ActivityController<T>.onScreen(): T = setup().shown()

/** The set-up activity's window shown to the user and focused, as onScreen() does (a recreated screen's too). */
fun <T : Activity> ActivityController<T>.shown(): T {
    val activity = get()
    // a screen whose window is not on the screen has nothing to show or focus
    val root = View::class.java.getMethod("getViewRootImpl").invoke(activity.window.decorView) ?: return activity
    windowFocusChanged(true)
    root.javaClass.getMethod("dispatchAppVisibility", Boolean::class.javaPrimitiveType).invoke(root, true)
    shadowOf(Looper.getMainLooper()).idle()
    return activity
}
