package app.res

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.google.android.gms.ads.mediation.NetworkExtras
import com.google.android.gms.ads.mediation.customevent.CustomEvent

/**
 * The ads SDK's CSI (client-side instrumentation) state: the app's context, the SDK's version,
 * and the reporter with the lock that guards it.
 */
class CsiHolder(@JvmField val context: Context?, @JvmField val info: Info) {
    @JvmField val lock = Any()
    @JvmField val reporter = CsiReporter()

    /** The SDK's version. */
    class Info(@JvmField val version: String)
}

/** What each CSI report carries: the app's package and the SDK's version. */
class CsiParams(context: Context?, @JvmField val version: String) {
    @JvmField val packageName: String? = context?.packageName
}

/** Reports CSI ticks with the params that [configure] gave it. */
class CsiReporter {
    @JvmField var params: CsiParams? = null

    companion object {
        @JvmStatic fun configure(reporter: CsiReporter, params: CsiParams) {
            reporter.params = params
        }
    }
}

object ErrorLogger {
    @JvmStatic fun logError(message: String, throwable: Throwable) {
        Log.e("Ads", message, throwable)
    }
}

/** Reports the SDK's exceptions, each with the tag of the place that caught it. */
class ExceptionReporter private constructor(private val info: CsiHolder.Info) {
    fun report(throwable: Throwable, tag: String) {
        Log.e("Ads", "$tag (SDK ${info.version})", throwable)
    }

    companion object {
        private var instance: ExceptionReporter? = null

        @JvmStatic @Synchronized
        fun getInstance(context: Context?, info: CsiHolder.Info): ExceptionReporter =
            instance ?: ExceptionReporter(info).also { instance = it }
    }
}

/** The ad web view's manager that a [WebViewBridge] belongs to. */
interface AdWebViewManager

/** A handler that a [WebViewBridge] keeps, in order and by name. */
interface WebViewHandler

/** Told when the ad web view has finished loading, and whether it loaded. */
fun interface WebViewLoadListener {
    fun onLoadFinished(success: Boolean)
}

/**
 * The extras of an ad request: network extras by their class, and bundles by the class name of the
 * adapter or custom event that reads them.
 */
class ExtrasHolder {
    @JvmField val networkExtrasBundles = Bundle()
    @JvmField val customEventExtras = Bundle()
    @JvmField val networkExtras = HashMap<Class<out NetworkExtras>, NetworkExtras>()

    fun addCustomEventExtrasBundle(cls: Class<out CustomEvent>, bundle: Bundle) {
        customEventExtras.putBundle(cls.name, bundle)
    }

    fun addNetworkExtras(extras: NetworkExtras) {
        networkExtras[extras.javaClass] = extras
    }
}
