/*
 * Builds a spannable copy of a text with each case-insensitive match of a query coloured.
 */
package app.res

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

object Highlighter {
    /** Colours every occurrence of [query] in [text], ignoring case. */
    @JvmStatic
    fun highlight(text: String?, query: String, color: Int): CharSequence {
        val spannable = SpannableString(text ?: "")
        // An empty query matches at every index without advancing, so the loop below would never
        // end.
        if (query.isEmpty()) return spannable
        var start = spannable.indexOf(query, ignoreCase = true)
        while (start >= 0) {
            spannable.setSpan(
                ForegroundColorSpan(color), start, start + query.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // Searching resumes after the match, so matches never overlap: query "aa" in "aaa"
            // colours only 0 to 2.
            start = spannable.indexOf(query, start + query.length, ignoreCase = true)
        }
        return spannable
    }
}
