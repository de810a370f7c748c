/*
 * Requests focus on its EditText when run, so it can be posted to a view.
 */
package com.belmerix.news.lib.forums.ui

import android.widget.EditText

internal class FocusRunnable(private val editText: EditText): Runnable {
    override fun run() {
        editText.requestFocus()
    }
}
