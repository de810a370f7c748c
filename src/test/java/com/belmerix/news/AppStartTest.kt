/*
 * Starts the app through startApp(), which resets the process-wide singletons and creates the
 * manifest's providers. It then checks what a user gets from a launch: the startup initializers,
 * WorkManager, the main screen's bottom bar and tab bar, and what each bottom-bar section opens.
 * launch() is the shared path. It starts the app, resolves the launcher intent, sets the activity
 * up and drains the main looper, so each test that uses it gets a resumed screen. The videos and
 * games test expects the texts shown when no server answers.
 */
package com.belmerix.news

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.lifecycle.Lifecycle
import org.robolectric.RuntimeEnvironment
import app.res.ContentState
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.CustomContentActivity
import com.belmerix.news.lib.activity.CustomContentViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import androidx.startup.AppInitializer
import com.belmerix.launcher3.app.HttpClientInitializer
import com.belmerix.launcher3.app.LoggingInitializer
import com.belmerix.launcher3.app.ViewPumpInitializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.adblockplus.libadblockplus.android.settings.AdblockHelper
import app.res.getPreferenceStore
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /**
     * Resolves the launcher intent as a home screen would and checks that it names
     * CustomContentActivity before building the activity from it. setup() takes the activity to
     * RESUMED, and the idle runs whatever its creation posted to the main looper.
     */
    private fun launch(): CustomContentActivity {
        val app = startApp()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(CustomContentActivity::class.java.name, intent.component!!.className)
        val controller = Robolectric.buildActivity(CustomContentActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return controller.get()
    }

    @Test
    fun startsFromLauncherIntentIntoMainScreen() {
        // startApp() must run before AppInitializer.getInstance. It clears that singleton, so the
        // manifest's providers run the initializers for this app rather than an earlier test's.
        val app = startApp()
        assertTrue("was ${app.javaClass}", app is NewsApplication)
        assertTrue((app as NewsApplication).started)
        // isEagerlyInitialized is true only for initializers that were found in the startup
        // provider's manifest entries, not ones first asked for later. These checks therefore show
        // that each initializer is wired into the manifest.
        val initializer = AppInitializer.getInstance(app)
        assertTrue(initializer.isEagerlyInitialized(LoggingInitializer::class.java))
        assertTrue(initializer.isEagerlyInitialized(HttpClientInitializer::class.java))
        assertTrue(initializer.isEagerlyInitialized(ViewPumpInitializer::class.java))
        assertTrue(initializer.isEagerlyInitialized(com.belmerix.news.lib.app.NewsWorkersInitializer::class.java))
        assertTrue(initializer.isEagerlyInitialized(com.belmerix.news.lib.app.NewsSettingsInitializer::class.java))
        assertTrue(initializer.isEagerlyInitialized(com.belmerix.launcher3.app.WebViewInitializer::class.java))
        assertTrue(initializer.isEagerlyInitialized(com.belmerix.launcher3.app.AdBlockInitializer::class.java))
        assertTrue(initializer.isEagerlyInitialized(com.belmerix.launcher3.app.GoogleMapsInitializer::class.java))
        // WorkManager was started by WorkManagerInitializer, with the graph's worker factory
        assertTrue(androidx.work.impl.WorkManagerImpl.getInstance(app).configuration.workerFactory is app.res.AssistedWorkerFactory)
        assertNotNull(HttpClientInitializer.INSTANCE)

        // launch() calls startApp() again, so the singletons checked above are reset and rebuilt
        // before the activity starts.
        val activity = launch()
        assertEquals(Lifecycle.State.RESUMED, activity.lifecycle.currentState)
        val bottomNav = activity.findViewById<BottomNavigationView>(R.id.bottom_nav)!!
        assertEquals(View.VISIBLE, bottomNav.visibility)
        assertEquals(5, bottomNav.menu.size())
        assertEquals(R.id.nav_item_home, bottomNav.selectedItemId)
    }

    @Test
    fun theAdBlockEngineTakesTheSavedSettingsWhenItIsCreated() {
        val app = startApp()
        // commit() writes the setting synchronously, before the engine is first asked for, so the
        // engine reads it as false when it is created. Acceptable ads is not touched, so its check
        // reads the store's default.
        app.getPreferenceStore().edit().putBoolean("pref_ad_block_enabled", false).commit()
        val engine = AdblockHelper.get().provider.engine
        assertFalse(engine.isEnabled)
        assertTrue(engine.isAcceptableAdsEnabled)
    }

    @Test
    fun tabBarFollowsTheViewModelState() {
        // The feed tabs appear asynchronously. The loop idles the main looper every 20 ms until a
        // tab shows or 5 s pass, and the count assertion fails if none came.
        val activity = launch()
        val tabLayout = activity.findViewById<TabLayout>(R.id.tab_layout)!!
        // the home section is the news tab: a tab per built-in feed, Top stories first
        val deadline = System.currentTimeMillis() + 5000
        while (tabLayout.tabCount == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The home section shows one tab per built-in feed, ten in all, with Top stories at index
        // 0.
        assertEquals(10, tabLayout.tabCount)
        assertEquals("Top stories", tabLayout.getTabAt(0)!!.text.toString())

        val model = ViewModelProvider(activity)[CustomContentViewModel::class.java]
        // ContentState(1, two tabs) selects index 1, so the bar becomes visible, holds A and B,
        // and has B selected.
        model.setState(ContentState(1, listOf(tabLayout.newTab().setText("A"), tabLayout.newTab().setText("B"))))
        assertEquals(View.VISIBLE, tabLayout.visibility)
        assertEquals(2, tabLayout.tabCount)
        assertEquals(1, tabLayout.selectedTabPosition)

        // The default state has no tabs, so the bar empties and hides. The assertions run without
        // idling the looper, so setState must reach the tab bar at once.
        model.setState(model.defaultState)
        assertEquals(0, tabLayout.tabCount)
        assertEquals(View.GONE, tabLayout.visibility)
    }

    @Test
    fun createIntentOpensMainScreenInSearchMode() {
        // There is no startApp() here because createIntent only builds an Intent, so the bare
        // Robolectric application is enough.
        val app = RuntimeEnvironment.getApplication()
        val intent: Intent = CustomContentActivity.createIntent(app, true)
        assertEquals(CustomContentActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra(CustomContentActivity.EXTRA_SEARCH, false))
    }

    @Test
    fun bottomBarSectionsOpenTheirTabs() {
        val activity = launch()
        val bottomNav = activity.findViewById<BottomNavigationView>(R.id.bottom_nav)!!
        // Items are selected in map order with home last, so the home section is checked after it
        // has been left. Idling after each selection lets the fragment manager commit the new
        // fragment before R.id.container is read.
        mapOf(
            R.id.nav_item_videos to com.belmerix.news.lib.fragment.LiveNewsPagerFragment::class.java,
            R.id.nav_item_games to com.belmerix.news.lib.fragment.GameCategoriesFragment::class.java,
            R.id.nav_item_podcasts to com.belmerix.news.lib.fragment.NewsPodcastsFragment::class.java,
            R.id.nav_item_home to com.belmerix.news.lib.fragment.FeedContainerPagerFragment::class.java
        ).forEach { (item, tab) ->
            bottomNav.selectedItemId = item
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(tab, activity.supportFragmentManager.findFragmentById(R.id.container)!!.javaClass)
        }
    }

    @Test
    fun videosAndGamesSectionsShowTheirEmptyTextsWithoutTheServer() {
        val activity = launch()
        val bottomNav = activity.findViewById<BottomNavigationView>(R.id.bottom_nav)!!
        mapOf(R.id.nav_item_videos to R.string.server_unavailable, R.id.nav_item_games to R.string.games_empty).forEach { (item, text) ->
            bottomNav.selectedItemId = item
            val empty = activity.findViewById<android.widget.TextView>(R.id.empty_text)
            // waitOnMain polls for up to 5000 ms until the empty text is shown. The text each
            // section shows depends on loads that finish after the switch.
            com.belmerix.news.weathergamestabs.waitOnMain(5000) { empty.isShown }
            assertEquals(activity.getString(text), empty.text.toString())
        }
    }
}
