/*
 * Implementations refresh their content and signal completion through the done callback.
 */
package app.res

interface Refreshable {
    fun refresh(done: () -> Unit)
}
