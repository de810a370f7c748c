package app.res

import android.content.Context

/** The graph's module that provides the application context. */
class ContextModule(@JvmField val context: Context) {
    val applicationContext: Context
        get() = context.applicationContext ?: context
}
