package app.res

import android.util.Log
import com.google.android.gms.measurement.internal.zzkv
import com.google.android.gms.measurement.internal.zzp

/**
 * The app's side of the measurement service: [latestUserProperty] is its interface to the service
 * once connected; user properties are stored through it and then flushed.
 */
class MeasurementService(@JvmField val services: Services) {
    @JvmField var latestUserProperty: MeasurementInterface? = null

    fun storeUserProperty(serviceInterface: MeasurementInterface, property: zzkv?, metadata: zzp) {
        serviceInterface.setUserProperty(property, metadata)
    }

    fun flush() {
        latestUserProperty?.flush()
    }

    class Services(val logger: Logger)

    class Logger {
        @JvmField val warn = Level(Log.WARN)
    }

    class Level(private val priority: Int) {
        fun log(message: String) {
            Log.println(priority, "Measurement", message)
        }
    }
}

/** The measurement service's interface: a null property removes it. */
interface MeasurementInterface {
    fun setUserProperty(property: zzkv?, metadata: zzp)

    fun flush()
}

/** Receives the analytics service's events ([AnalyticsServiceBinding]). */
interface AnalyticsListener
