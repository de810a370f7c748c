/*
 * Debounces typing in the search field: each change cancels the pending search, and once the
 * trimmed, lowercased text has at least three characters it schedules a search 300 ms later, while
 * shorter text clears the list at once.
 */
package com.belmerix.launcher3.activity

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.util.Locale

class SearchTextWatcher(private val editText: EditText, private val activity: PlacesOverlayActivity) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // the handler is null while the view is detached, e.g. when its text is restored
        editText.handler?.removeCallbacks(activity.searchTask)

        val query = s.toString().trim().lowercase(Locale.getDefault())
        // For example, "  Ro " becomes "ro", which has two characters, so the list is cleared and
        // no search runs.
        val queryReady = query.length >= 3
        if (queryReady) {
            activity.searchTask.query = query
            editText.handler?.postDelayed(activity.searchTask, 300L)
        } else {
            activity.adapter?.apply {
                items = emptyList()
                notifyDataSetChanged()
            }
        }
    }

    override fun afterTextChanged(s: Editable) {
    }
}
