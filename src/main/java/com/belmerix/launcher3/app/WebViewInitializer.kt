/*
 * Prepares WebView for the current process after the Firebase initializers have run. It enables
 * web contents debugging in debuggable builds and gives each non-main process its own data
 * directory suffix. It also turns on whole-document drawing. Each step has its own try block, so
 * one failure does not stop the next.
 */
package com.belmerix.launcher3.app

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import android.util.Log
import android.webkit.WebView
import androidx.annotation.Keep
import androidx.startup.Initializer
import app.res.isDebuggable

@Keep
class WebViewInitializer : Initializer<WebViewInitializer> {

    /**
     * On API 28 and above Application.getProcessName gives the answer directly; in other cases
     * null is returned when every lookup fails.
     */
    private fun getProcessName(context: Context): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()
        }

        // Before API 28, look the current process up among the running app processes
        // and fall back to ActivityThread.currentProcessName() via reflection.
        try {
            val activityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val processes = activityManager.runningAppProcesses
            var processName = processes?.first {
                it.pid == Process.myPid()
            }?.processName
            // Reached when the process list is null or when the matching entry has a null or empty
            // name.
            if (processName.isNullOrEmpty()) {
                val activityThreadClass = Class.forName("android.app.ActivityThread")
                val getProcName = activityThreadClass.getDeclaredMethod("currentProcessName")
                processName = getProcName.invoke(null) as String?
            }
            return processName
        } catch (err: Exception) {
            // Ignore; the process name stays unknown
        }

        return null
    }

    override fun dependencies(): MutableList<Class<out Initializer<*>>> {
        return mutableListOf(
            FirebaseAppInitializer::class.java,
            FirebaseRequestsInitializer::class.java
        )
    }

    override fun create(context: Context): WebViewInitializer {

        val processName = getProcessName(context)
        Log.d("WebViewInitializer", "create: process name = [$processName]")

        try {
            if (context.isDebuggable()) {
                WebView.setWebContentsDebuggingEnabled(true)
            }
        } catch (e: Exception) {
            Log.e("WebViewInitializer", "create: error setting debug state, ${e.message}")
        }

        try {
            // WebView's data directory cannot be shared between processes, so each other process
            // needs a suffix. For package com.x running as com.x:remote, the suffix is
            // com.x_com.x:remote. The main process, whose name equals the package name, keeps the
            // default directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !processName.isNullOrEmpty()) {
                if (context.packageName != processName) {
                    WebView.setDataDirectorySuffix(context.packageName + "_" + processName)
                }
            }
        } catch (e: Exception) {
            Log.e("WebViewInitializer", "create: error setting data dir suffix, ${e.message}")
        }

        try {
            // This makes WebView draw the whole document instead of only the visible part. It must
            // be called before any WebView is created.
            WebView.enableSlowWholeDocumentDraw()
        } catch (e: Exception) {
            //no ops
        }

        return this
    }
}
