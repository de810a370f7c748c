/*
 * putOption gathers options in memory. start hands a snapshot of them to the executor, which
 * writes them to the vungle_config preferences and applies the edit.
 */
package app.res

import android.content.Context
import java.util.concurrent.Executor

/** Writes Vungle options (for example "logging_enabled") to the app's Vungle preferences, on [executor]. */
class VungleConfigurator(context: Context, private val executor: Executor) {
    private val context = context.applicationContext ?: context
    private val options = HashMap<String, Boolean>()

    fun putOption(key: String, value: Boolean) {
        options[key] = value
    }

    fun start() {
        // Copied here so that later putOption calls never change, or race with, a write already
        // queued.
        val toWrite = HashMap(options)
        executor.execute {
            val editor = context.getSharedPreferences("vungle_config", Context.MODE_PRIVATE).edit()
            toWrite.forEach { (key, value) -> editor.putBoolean(key, value) }
            editor.apply()
        }
    }
}
