package common

import timber.log.Timber

/** A logger on Timber, for messages that may carry String.format arguments. */
object Logger {
    @JvmStatic
    fun w(message: String?, vararg args: Any?) = Timber.w(message, *args)

    @JvmStatic
    fun e(message: String?, vararg args: Any?) = Timber.e(message, *args)

    @JvmStatic
    fun d(message: String?, vararg args: Any?) = Timber.d(message, *args)

    /** The logger itself, for callers that write `Logger.get().d(...)`. */
    @JvmStatic
    fun get(): Logger = this
}
