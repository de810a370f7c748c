package app.res

import android.content.Context
import android.util.Log

/**
 * The app's analytics: events and user properties, tagged with the application details set at
 * start. No analytics service is part of this build, so they go to the log.
 */
class AnalyticsTracker private constructor(context: Context) {

    private val userProperties = HashMap<String, String>()

    fun setUserProperty(name: String, value: String) {
        userProperties[name] = value
        Log.i(TAG, "user property $name=$value")
    }

    fun getUserProperty(name: String): String? = userProperties[name]

    fun logEvent(name: String) {
        Log.i(TAG, "event $name $details")
    }

    fun logEventWithParams(name: String, params: Map<String, String>) {
        Log.i(TAG, "event $name $params $details")
    }

    companion object {
        private const val TAG = "AnalyticsTracker"
        private var details: List<String?> = emptyList()

        @Volatile
        private var instance: AnalyticsTracker? = null

        @JvmStatic
        fun setApplicationDetails(packageName: String?, versionName: String?, implementationId: String?, productName: String?) {
            details = listOf(packageName, versionName, implementationId, productName)
        }

        @JvmStatic
        fun getInstance(context: Context): AnalyticsTracker =
            instance ?: synchronized(this) {
                instance ?: AnalyticsTracker(context.applicationContext ?: context).also { instance = it }
            }
    }
}
