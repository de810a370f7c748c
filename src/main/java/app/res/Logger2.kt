package app.res

import android.util.Log
import timber.log.Timber

/**
 * The app's logger, on Timber: messages go to the trees that [setDefaultTree] plants (the debug
 * tree in debuggable builds). Messages may carry String.format arguments.
 */
object Logger2 {

    /** Logs at one priority; [d] and [warn] pick their own. */
    class Channel internal constructor(private val priority: Int) {
        fun log(message: String?, vararg args: Any?) = Timber.log(priority, message, *args)

        operator fun invoke(message: String?, vararg args: Any?) = log(message, *args)

        fun d(message: String?, vararg args: Any?) = Timber.d(message, *args)

        fun warn(message: String?, vararg args: Any?) = Timber.w(message, *args)
    }

    /** Logs to Logcat, tagged with the calling class. */
    class DebugTree : Timber.DebugTree()

    @JvmField
    val instance = Channel(Log.DEBUG)

    @JvmField
    val tree = instance

    @JvmField
    val debug = Channel(Log.DEBUG)

    @JvmField
    val d = Channel(Log.DEBUG)

    @JvmStatic
    fun log(message: String?, vararg args: Any?) = Timber.i(message, *args)

    @JvmStatic
    fun warn(message: String?, vararg args: Any?) = Timber.w(message, *args)

    @JvmStatic
    fun error(message: String?, vararg args: Any?) = Timber.e(message, *args)

    @JvmStatic
    fun e(t: Throwable?, message: String?, vararg args: Any?) = Timber.e(t, message, *args)

    @JvmStatic
    fun setDefaultTree(tree: Timber.Tree) = Timber.plant(tree)
}
