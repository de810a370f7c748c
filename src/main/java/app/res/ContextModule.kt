package app.res

import android.content.Context

/** The graph's module that provides the application context. */
class ContextModule(val applicationContext: Context)
