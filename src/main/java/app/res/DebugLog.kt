package app.res

import com.google.firebase.crashlytics.FirebaseCrashlytics

/** The breadcrumb logger of the forum sheets: Crashlytics' log. */
object DebugLog {
    @JvmStatic
    fun get(): FirebaseCrashlytics = FirebaseCrashlytics.getInstance()
}
