package common

import timber.log.Timber

/**
 * The app's logger, on Timber: messages go to the trees that [setDefaultTree] plants (the debug
 * tree in debuggable builds). Messages may carry String.format arguments.
 */
object Logger {
    /** Logs to Logcat, tagged with the calling class. */
    class DebugTree : Timber.DebugTree()

    @JvmStatic
    fun i(message: String?, vararg args: Any?) = Timber.i(message, *args)

    @JvmStatic
    fun w(message: String?, vararg args: Any?) = Timber.w(message, *args)

    @JvmStatic
    fun e(message: String?, vararg args: Any?) = Timber.e(message, *args)

    @JvmStatic
    fun e(t: Throwable?, message: String?, vararg args: Any?) = Timber.e(t, message, *args)

    @JvmStatic
    fun d(message: String?, vararg args: Any?) = Timber.d(message, *args)

    /** The logger itself, for callers that write `Logger.get().d(...)`. */
    @JvmStatic
    fun get(): Logger = this

    @JvmStatic
    fun setDefaultTree(tree: Timber.Tree) = Timber.plant(tree)
}
