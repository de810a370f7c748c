/*
 * Checks that choosing the more item in CustomContentActivity's bottom navigation shows
 * CustomContentBottomSheet, and that tapping the sheet's second row starts MyNewsSourcesActivity.
 */
package com.belmerix.news.sources

import android.os.Looper
import android.view.ViewGroup
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.CustomContentActivity
import com.belmerix.news.lib.activity.CustomContentBottomSheet
import com.belmerix.news.lib.activity.MyNewsSourcesActivity
import com.belmerix.news.startApp
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MyNewsSourcesSheetTest {

    @Test
    fun moreSheetOpensMyNewsSources() {
        val app = startApp()
        // The activity is started with the package's launch intent, as if it were opened from the
        // launcher.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(CustomContentActivity::class.java, intent).setup().get()
        activity.findViewById<BottomNavigationView>(R.id.bottom_nav)!!.selectedItemId = R.id.nav_item_more
        // Idling runs the posted work that adds the sheet, so findFragmentByTag can see it.
        shadowOf(Looper.getMainLooper()).idle()

        val sheet = activity.supportFragmentManager
            .findFragmentByTag(CustomContentBottomSheet::class.java.name) as CustomContentBottomSheet
        val rows = sheet.requireView().findViewById<ViewGroup>(R.id.container)
        // The row at index 1 of the container is the one that leads to MyNewsSourcesActivity.
        rows.getChildAt(1).performClick()

        assertEquals(MyNewsSourcesActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
