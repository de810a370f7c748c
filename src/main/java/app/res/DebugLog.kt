package app.res

/** The breadcrumb logger of the forum sheets: the same as [CrashReporter]. */
object DebugLog {
    @JvmStatic
    fun get(): CrashReporter = CrashReporter.getInstance()
}
