/*
 * Brings up several ad SDKs when androidx.startup runs this initializer, after
 * FirebaseRequestsInitializer because of dependencies(). Each SDK starts inside runCatchingLog, so
 * a failure in one is logged and reported without stopping the others. MoPub starts last and
 * outside that wrapper. Its mediation setup comes from getMoPubSdkConfiguration, which reads the
 * same string resources as the direct IronSource, Unity and Vungle calls. Its completion callback
 * attaches one shared ImpressionTracker to ImpressionsEmitter. Vungle's success callback starts a
 * VungleConfigurator only in non-debuggable builds.
 */
package com.belmerix.news.app

import android.app.Application
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.annotation.Keep
import app.res.AnalyticsTracker
import app.res.isDebuggable
import app.res.logException
import app.res.serverUrl
import app.res.ImpressionTracker
import app.res.NotificationHelper
import androidx.startup.Initializer
import app.res.VungleConfig.VungleConfigBuilder
import app.res.VungleConfigurator
import com.vungle.warren.InitCallback
import com.app.news.breaking.R
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.ironsource.mediationsdk.IronSource
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.logging.MoPubLog
import com.mopub.mobileads.GooglePlayServicesAdapterConfiguration
import com.mopub.mobileads.IronSourceAdapterConfiguration
import com.mopub.mobileads.UnityAdsAdapterConfiguration
import com.mopub.mobileads.VungleAdapterConfiguration
import com.mopub.network.ImpressionsEmitter
import com.mopub.network.MoPubUrlRewriter
import com.mopub.network.Networking
import com.mopub.network.PlayServicesUrlRewriter
import com.tapjoy.Tapjoy
import com.unity3d.ads.UnityAds
import com.verizon.ads.VASAds
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException
import com.belmerix.launcher3.app.FirebaseRequestsInitializer
import java.util.Collections
import java.util.concurrent.Executors

/**
 * Kept because the startup library creates initializers by reflection, not through a direct
 * constructor call.
 */
@Keep
class MoPubInitializer : Initializer<MoPubInitializer> {

    /**
     * Init callback handed to Vungle.init in initializeVungle; it keeps the context so onSuccess
     * can build the configurator.
     */
    private class VungleInitListener(val context: Context) : InitCallback {
        override fun onSuccess() {
            Log.d(MoPubInitializer::class.java.simpleName, "initializeVungle:onSuccess: initialized")

            // runCatching drops any exception from the configurator without logging it, unlike
            // runCatchingLog.
            runCatching {
                // Only in non-debuggable builds: the option logging_enabled is set to false before
                // start() is called, on a new single-thread executor.
                if (!context.isDebuggable()) {
                    VungleConfigurator(context, Executors.newSingleThreadExecutor()).apply {
                        putOption("logging_enabled", false)
                        start()
                    }
                }
            }
        }

        /**
         * Errors here are only logged; they are not sent through logException and nothing retries
         * the init.
         */
        override fun onError(e: VungleException?) {
            Log.e(MoPubInitializer::class.java.simpleName, "initializeVungle:onError: error. ${e?.message}")
        }

        override fun onAutoCacheAdAvailable(placementReferenceId: String?) {
            Log.d(MoPubInitializer::class.java.simpleName, "initializeVungle:onAutoCacheAdAvailable: placement = $placementReferenceId")
        }
    }

    /**
     * Each call is isolated, so for example a Unity failure still lets Verizon and Vungle start.
     * initializeMoPub is not wrapped, so an exception from it propagates out of create. The
     * instance itself is returned as the initialized component.
     */
    override fun create(context: Context): MoPubInitializer {
        runCatchingLog(context, "AdMob") {
            initializeAdMob(context)
        }
        runCatchingLog(context, "Facebook") {
            initializeFacebook(context)
        }
        runCatchingLog(context, "IronSource") {
            initializeIronSource(context)
        }
        runCatchingLog(context, "TapJoy") {
            initializeTapJoy(context)
        }
        runCatchingLog(context, "Unity") {
            initializeUnity(context)
        }
        runCatchingLog(context, "Verizon") {
            initializeVerizon(context)
        }
        runCatchingLog(context, "Vungle") {
            initializeVungle(context)
        }

        initializeMoPub(context)
        return this
    }

    /**
     * Makes androidx.startup finish FirebaseRequestsInitializer before create runs.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return listOf(FirebaseRequestsInitializer::class.java)
    }

    /**
     * Catches every Throwable, Errors included. It logs the throwable and reports an
     * IllegalStateException under "sdk_initialization_error" whose message reads like "error
     * initializing Unity sdk, <message>". A throwable without a message yields the text "null"
     * there.
     */
    private fun runCatchingLog(context: Context, sdkName: String, block: () -> Unit) {
        try {
            block()
        } catch (throwable: Throwable) {
            val sdkMessage = "error initializing $sdkName sdk, " + throwable.message
            Log.e(MoPubInitializer::class.java.simpleName, sdkMessage, throwable)
            context.logException("sdk_initialization_error",
                IllegalStateException(sdkMessage, throwable))
        }
    }

    /**
     * In debuggable builds the test device id is registered before initialize, so it applies from
     * the first request.
     */
    private fun initializeAdMob(context: Context) {
        if (context.isDebuggable()) {
            MobileAds.setRequestConfiguration(RequestConfiguration.Builder().setTestDeviceIds(listOf("B3EEABB8EE11C2BE770B684D95219ECB")).build())
        }

        // After AdMob reports each adapter's state, the offline notification channel is deleted.
        // Notification channel APIs exist only from API 26, hence the version check.
        MobileAds.initialize(context) { status ->
            Log.d(MoPubInitializer::class.java.simpleName, "initializeAdMob:onInitializationComplete: status = ${status.adapterStatusMap.entries.map { "${it.key} : ${it.value.initializationState.name}," }}")

            val notificationHelper = NotificationHelper(context)

            if (Build.VERSION.SDK_INT >= 26) {
                notificationHelper.notificationManager.deleteNotificationChannel(ADMOB_OFFLINE_NOTIFICATIONS_CHANNEL)
            }
        }
    }

    /**
     * An already-initialized Audience Network is left untouched, so repeated calls do nothing.
     */
    private fun initializeFacebook(context: Context) {
        if (!AudienceNetworkAds.isInitialized(context)) {
            if (context.isDebuggable()) {
                AdSettings.turnOnSDKDebugger(context)
            }

            AudienceNetworkAds
                    .buildInitSettings(context)
                    .withInitListener { result ->
                        Log.d(MoPubInitializer::class.java.simpleName, "initializeFacebook:onInitialized: success = ${result.isSuccess}")
                    }
                    .initialize()
        }
    }

    private fun initializeIronSource(context: Context) {
        // Demand-only mode. The same app key is passed to MoPub's IronSource adapter in
        // getMoPubSdkConfiguration.
        IronSource.initISDemandOnly(context, context.getString(R.string.ironsource_app_key))
    }

    private fun initializeMoPub(context: Context) {
        // MoPub's requests follow the one server setting (news.server), as the app's own clients do.
        Networking.getRequestQueue(context, object : MoPubUrlRewriter {
            // Each URL passes through PlayServicesUrlRewriter first, and that result goes through
            // serverUrl.
            override fun rewriteUrl(url: String) = serverUrl(PlayServicesUrlRewriter().rewriteUrl(url))
        })
        // The request queue with the rewriter is set up before this call. In the completion
        // callback the tracker is created once and registered once: the isListening flag keeps
        // repeated callbacks from adding the same listener twice.
        MoPub.initializeSdk(context, getMoPubSdkConfiguration(context)) {
            val analyticsTracker = AnalyticsTracker.getInstance(context)

            if (ImpressionTracker.instance == null) {
                ImpressionTracker.instance = ImpressionTracker(analyticsTracker)
            }

            ImpressionTracker.instance.run {
                if (!isListening) {
                    ImpressionsEmitter.addListener(this)
                    isListening = true
                }
            }
        }
    }

    private fun initializeTapJoy(context: Context) {
        Tapjoy.connect(context, context.getString(R.string.tapjoy_sdk_key))
    }

    private fun initializeUnity(context: Context) {
        UnityAds.initialize(context, context.getString(R.string.unity_app_id))
    }

    /**
     * VASAds needs an Application. If the application context is some other type, Verizon is
     * skipped silently, with nothing logged.
     */
    private fun initializeVerizon(context: Context) {
        if (context.applicationContext is Application) {
            val applicationContext: Application = context.applicationContext as Application
            VASAds.initialize(applicationContext, context.getString(R.string.verizon_site_id))
        }
    }

    /**
     * Auto-caching is on, so onAutoCacheAdAvailable in VungleInitListener logs placements as they
     * become ready.
     */
    private fun initializeVungle(context: Context) {
        val appId = context.getString(R.string.vungle_app_id)
        val listener = VungleInitListener(context)

        val vungleConfig = VungleConfigBuilder().apply {
            logEnabled = true
            autoCacheEnabled = true
        }.build()
        Vungle.init(appId, context, listener, vungleConfig)
    }

    companion object {
        /**
         * Id of the notification channel that initializeAdMob deletes once AdMob has finished
         * initializing.
         */
        const val ADMOB_OFFLINE_NOTIFICATIONS_CHANNEL = "offline_notification_channel"

        /**
         * Static for Java callers. The ad unit id comes from
         * R.string.banner_custom_content_activity, and the log level is DEBUG only when
         * debuggable. The Google adapter gets an empty map; the IronSource, Unity and Vungle
         * adapters each get one key read from the same resources as their direct init calls.
         */
        @JvmStatic
        fun getMoPubSdkConfiguration(context: Context): SdkConfiguration {
            return SdkConfiguration.Builder(context.getString(R.string.banner_custom_content_activity))
                .withLogLevel(if (context.isDebuggable()) MoPubLog.LogLevel.DEBUG else MoPubLog.LogLevel.NONE)
                .withMediatedNetworkConfiguration(GooglePlayServicesAdapterConfiguration::class.java.name, Collections.emptyMap())
                .withMediatedNetworkConfiguration(IronSourceAdapterConfiguration::class.java.name, Collections.singletonMap("applicationKey", context.getString(R.string.ironsource_app_key)))
                .withMediatedNetworkConfiguration(UnityAdsAdapterConfiguration::class.java.name, Collections.singletonMap("appId", context.getString(R.string.unity_app_id)))
                .withMediatedNetworkConfiguration(VungleAdapterConfiguration::class.java.name, Collections.singletonMap("appId", context.getString(R.string.vungle_app_id)))
                .build()
        }
    }
}
