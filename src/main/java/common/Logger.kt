package common

import timber.log.Timber

/** A logger on Timber, for messages that may carry String.format arguments. */
object Logger {
    @JvmStatic
    fun w(message: String?, vararg args: Any?) = Timber.w(message, *args)

    @JvmStatic
    fun e(message: String?, vararg args: Any?) = Timber.e(message, *args)
}
