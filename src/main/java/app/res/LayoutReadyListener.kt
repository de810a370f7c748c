/*
 * Runs the callback only on the first global layout, because the listener unregisters itself
 * before calling it.
 */
package app.res

import android.view.View
import android.view.ViewTreeObserver

class LayoutReadyListener(private val view: View, private val callback: () -> Unit) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        callback()
    }
}
