package app.res

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Crash-report breadcrumbs: to Crashlytics when the default Firebase app carries it, else to the
 * app's log.
 */
class CrashReporter private constructor(private val crashlytics: FirebaseCrashlytics?) {

    fun log(message: String) {
        if (crashlytics != null) crashlytics.log(message) else Logger2.log(message)
    }

    companion object {
        @JvmStatic
        fun getInstance(): CrashReporter =
            CrashReporter(runCatching { FirebaseCrashlytics.getInstance() }.getOrNull())
    }
}
