/*
 * Builds the centred text view that a main-screen tab uses as its custom view.
 */
package common

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

/** The custom view of a main-screen tab: its title. */
class TabView(context: Context) : AppCompatTextView(context) {
    companion object {
        @JvmStatic
        fun newInstance(context: Context, title: String?): TabView = TabView(context).apply {
            text = title
            gravity = Gravity.CENTER
            // A colour state list lets the text colour change with the tab's state.
            setTextColor(ContextCompat.getColorStateList(context, R.color.tab_text))
        }
    }
}
