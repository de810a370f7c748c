/*
 * Tests the settings screen on a started app with an in-memory feed database. The blocked-sources
 * entry must show a count and open BlockedSourcesActivity, choosing the dark theme must switch
 * AppCompat's default night mode at once, and a stored dark theme must hold when the app is
 * created again. close() puts night mode back to following the system because that default is
 * process-wide static state that would otherwise carry into later tests.
 */
package com.belmerix.news.live

import com.belmerix.news.weathergamestabs.waitOnMain
import android.graphics.Color
import android.util.TypedValue
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.room.Room
import app.res.getPreferenceStore
import app.res.isInNightMode
import com.belmerix.news.NewsApplication
import com.belmerix.news.startApp
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.settings.BlockedSourcesActivity
import com.belmerix.news.lib.activity.settings.CustomContentSettingsActivity
import com.belmerix.news.lib.data.feed.RssFeedDatabase
import com.belmerix.news.lib.data.feed.model.NewsSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class CustomContentSettingsActivityTest {
    private lateinit var feeds: RssFeedDatabase

    @Before
    fun open() {
        // The app is started first, then the in-memory database is swapped in over the shared
        // instance.
        val app = startApp()
        feeds = Room.inMemoryDatabaseBuilder(app, RssFeedDatabase::class.java).allowMainThreadQueries().build()
        RssFeedDatabase.instance = feeds
    }

    @After
    fun close() {
        RssFeedDatabase.instance = null
        feeds.close()
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    @Test
    fun blockedSourcesEntryCountsThemAndThemeChoiceApplies() {
        feeds.newsSourceDao().insert(NewsSource("One", "http://127.0.0.1/1", isBlocked = true))
        feeds.newsSourceDao().insert(NewsSource("Two", "http://127.0.0.1/2", isBlocked = true))

        val activity = Robolectric.buildActivity(CustomContentSettingsActivity::class.java).setup().get()
        // The settings fragment is looked up by its container id in the activity's layout.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.settings_fragment)
            as CustomContentSettingsActivity.SettingsFragment
        val blocked = fragment.findPreference<Preference>("pref_manage_blocked_sources")!!
        // The summary is filled in asynchronously from the count of blocked sources; with the two
        // inserted above it reads "2 blocked sources".
        waitOnMain(5000) { blocked.summary == "2 blocked sources" }
        assertTrue(blocked.isVisible)
        assertEquals("2 blocked sources", blocked.summary)

        blocked.performClick()
        // The started intent is read from the application's shadow rather than from the
        // activity's.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(BlockedSourcesActivity::class.java.name, started.component!!.className)

        // The value is set directly, with no dialog shown, and that alone must switch the night
        // mode.
        fragment.findPreference<ListPreference>("pref_theme")!!.value = "dark"
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun storedDarkThemeHoldsFromTheStart() {
        val app = RuntimeEnvironment.getApplication() as NewsApplication
        // commit() writes synchronously, so the stored theme is already present when onCreate runs
        // next.
        app.getPreferenceStore().preferences.edit().putString("pref_theme", "dark").commit()
        // the app's next start
        app.onCreate()

        val activity = Robolectric.buildActivity(CustomContentSettingsActivity::class.java).setup().get()
        assertTrue(activity.resources.configuration.isInNightMode())
        val background = TypedValue().also { activity.theme.resolveAttribute(android.R.attr.colorBackground, it, true) }
        // Luminance runs from 0 for black to 1 for white; a resolved background below 0.2 counts
        // as dark.
        assertTrue(Color.luminance(background.data) < 0.2f)
    }
}
