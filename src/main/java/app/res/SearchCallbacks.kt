package app.res

/** Told when a search filter starts and ends its work; the calls may come off the main thread. */
interface SearchCallbacks {
    fun onLoadingStarted()
    fun onLoadingFinished()
}
