package app.res

/** The app's androidx.startup initializers, which the manifest's startup provider runs. */
typealias StartupInitializer<T> = androidx.startup.Initializer<T>
