package common

import android.content.Context
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/** The custom view of a main-screen tab: its title. */
class TabView(context: Context) : AppCompatTextView(context) {
    companion object {
        @JvmStatic
        fun newInstance(context: Context, title: String?): TabView = TabView(context).apply {
            text = title
            gravity = Gravity.CENTER
        }
    }
}
