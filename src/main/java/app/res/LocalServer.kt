package app.res

/**
 * The one setting that points the app's API clients at a server on this machine (tests and runs):
 * the system property `news.server`, e.g. `http://127.0.0.1:8080/`. Unset, each client keeps
 * its own default host.
 */
object LocalServer {
    const val PROPERTY = "news.server"

    @JvmStatic
    fun baseUrl(): String? = System.getProperty(PROPERTY)?.takeIf { it.isNotEmpty() }
}
