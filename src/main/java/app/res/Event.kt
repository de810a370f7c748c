package app.res

/**
 * A value that is handled once (a navigation or an open request sent through LiveData):
 * [getContentIfNotHandled] gives it the first time only, [content] always.
 */
open class Event<out T>(val content: T) {
    var hasBeenHandled = false
        private set

    fun getContentIfNotHandled(): T? =
        if (hasBeenHandled) {
            null
        } else {
            hasBeenHandled = true
            content
        }
}
