package app.res

class PreferredBackend : Backend {
    companion object {
        /** Why the preferred backend could not load; null when it loaded. */
        @JvmField
        var loadError: Throwable? = null
    }
}
