package common

import android.view.View
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout

/** A page without tabs of its own binds the main screen's tab bar: it empties and hides it. */
fun attachTabLayout(fragment: Fragment, layout: TabLayout) {
    layout.removeAllTabs()
    layout.visibility = View.GONE
}
