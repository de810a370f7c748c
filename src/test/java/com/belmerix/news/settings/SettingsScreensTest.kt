/*
 * Tests the content settings screen and the screens it opens under Robolectric: sync frequency
 * rescheduling, the open-source notices dialog, notification and consent switches, preferred
 * sources, and the worker that copies remote-config values into shared storage. Most tests start
 * the app with an in-memory feed database installed as the static instance, build a new settings
 * activity, and act on its preferences by key. Screens opened from a preference are followed
 * through the intent that Robolectric recorded as started. clear() resets the remote-config values
 * and closes and clears the feed database after every test.
 */
package com.belmerix.news.settings

import android.content.Context
import android.os.Looper
import android.widget.ListView
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.TwoStatePreference
import androidx.room.Room
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.res.parseNotices
import com.belmerix.gdpr.lib.ConsentManagerImpl
import com.belmerix.launcher3.config.ServerValuesWorker
import com.belmerix.launcher3.config.SharedServerValues
import com.belmerix.news.activity.NotificationOptionsActivity
import com.belmerix.news.activity.PreferredSourcesSelectActivity
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.settings.CustomContentSettingsActivity
import com.belmerix.news.lib.data.feed.RssFeedDatabase
import com.belmerix.news.lib.data.feed.model.FeedEntry
import com.belmerix.news.lib.data.feed.model.NewsSource
import com.belmerix.news.lib.data.feed.model.RssFeed
import com.belmerix.news.startApp
import com.belmerix.news.sync.workerParams
import com.belmerix.news.weathergamestabs.waitOnMain
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {

    /**
     * The null-safe close covers the server-values test, which never installs a feed database.
     */
    @After
    fun clear() {
        FirebaseRemoteConfig.getInstance().setServerValues(emptyMap())
        RssFeedDatabase.instance?.close()
        RssFeedDatabase.instance = null
    }

    /**
     * Builds a new activity on each call, so each lookup works on freshly created preferences.
     */
    private fun settings(): CustomContentSettingsActivity.SettingsFragment =
        Robolectric.buildActivity(CustomContentSettingsActivity::class.java).setup().get()
            .supportFragmentManager.findFragmentById(R.id.settings_fragment) as CustomContentSettingsActivity.SettingsFragment

    /** Taps the settings entry and opens the screen that it started, as Android opens it. */
    private fun <T : android.app.Activity> open(app: android.app.Application, key: String, type: Class<T>): T {
        // Only one click happens here, so the recorded start that follows belongs to it.
        settings().findPreference<Preference>(key)!!.performClick()
        val started = shadowOf(app).nextStartedActivity
        // Fails early if the preference opened a screen other than the one expected.
        assertEquals(type.name, started.component!!.className)
        return Robolectric.buildActivity(type, started).setup().get()
    }

    private fun startAppWithFeeds(): android.app.Application {
        val app = startApp()
        // Installed right after startApp() and before any screen is built, so the screens read
        // this database.
        RssFeedDatabase.instance = Room.inMemoryDatabaseBuilder(app, RssFeedDatabase::class.java)
            .allowMainThreadQueries().build()
        return app
    }

    /**
     * Reads the app's own preference file, whose name comes from a string resource.
     */
    private fun prefs(context: Context) =
        context.getSharedPreferences(context.getString(R.string.SHARED_PREFERENCES_KEY), Context.MODE_PRIVATE)

    @Test
    fun syncFrequencyIsStoredAndReschedulesTheSync() {
        val app = startAppWithFeeds()
        // Assigning the value persists it. Idling the main looper then lets any work posted on the
        // main thread run before the checks.
        settings().findPreference<ListPreference>("pref_sync_frequency")!!.value = "6"
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("6", prefs(app).getString("pref_sync_frequency", null))
        // single() fails on zero or several unfinished requests, so exactly one sync must be live
        // under the unique name "SYNC_FEEDS" after rescheduling.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("SYNC_FEEDS").get()
            .single { !it.state.isFinished }
        val specs = WorkManagerImpl.getInstance(app).workDatabase.workSpecDao()
        // The work database is queried on another thread because Room rejects main-thread queries
        // on it. Six hours is 21,600,000 ms.
        val interval = Executors.newSingleThreadExecutor().submit<Long> { specs.getWorkSpec(work.id.toString())!!.intervalDuration }
        assertEquals(TimeUnit.HOURS.toMillis(6), interval.get())
    }

    @Test
    fun licencesParseAndShowInTheDialog() {
        val app = startAppWithFeeds()
        // Notices are parsed from the raw resource file in the order they appear, which is why
        // index 1 can be checked by name.
        val notices = parseNotices(app.resources.openRawResource(R.raw.open_source_software)).notices
        assertTrue(notices.size > 1)
        assertTrue(notices.all { !it.name.isNullOrEmpty() && it.license != null })
        assertEquals("OkHttp", notices[1].name)

        // Tapping the entry has to show a dialog right away, without idling.
        settings().findPreference<Preference>("pref_open_source_software")!!.performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun notificationOptionsStoreThePushesAndTheConsent() {
        val activity = open(startAppWithFeeds(), "pref_notification_options", NotificationOptionsActivity::class.java)
        val options = activity.supportFragmentManager.findFragmentById(R.id.content) as PreferenceFragmentCompat
        val breaking = options.findPreference<TwoStatePreference>("pref_allow_breaking")!!
        // The breaking-news switch starts out on.
        assertTrue(breaking.isChecked)
        breaking.performClick()
        // The default passed here is true, so reading false proves the click stored a value.
        assertFalse(prefs(activity).getBoolean("pref_allow_breaking", true))

        val interests = options.findPreference<TwoStatePreference>("pref_notify_your_interests")!!
        // The interests switch starts out off, and turning it on has to record consent.
        assertFalse(interests.isChecked)
        interests.performClick()
        // Consent is stored in the consent manager's own preference file. The default is false, so
        // reading true proves it was written.
        assertTrue(activity.getSharedPreferences(ConsentManagerImpl.PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(ConsentManagerImpl.KEY_CONSENT, false))
    }

    @Test
    fun preferredSourcesListTheSourcesAndStoreTheChoice() {
        val app = startAppWithFeeds()
        val db = RssFeedDatabase.instance!!
        val feed = RssFeed(name = "World", url = "https://news.example/world", type = 0)
        feed.id = db.rssFeedDao().insert(feed)
        // Two sources exist only through entries of a feed, and are not stored as news_source
        // rows.
        listOf("Daily Post", "Evening Star").forEach {
            db.feedEntryDao().insert(FeedEntry.Builder(feed.id).link("https://news.example/$it").source(it).build())
        }
        // One stored source is blocked and one is excluded.
        db.newsSourceDao().insert(NewsSource("Blocked Times", "https://blocked.example", isBlocked = true))
        db.newsSourceDao().insert(NewsSource("Morning Mail", "https://mail.example", excluded = true))

        val activity = open(app, "pref_preferred_sources", PreferredSourcesSelectActivity::class.java)
        val list = activity.findViewById<ListView>(android.R.id.list)
        waitOnMain(5000) { list.adapter != null }
        // The blocked source is not listed. The excluded one is listed after the two that come
        // from entries.
        assertEquals(listOf("Daily Post", "Evening Star", "Morning Mail"),
            (0 until list.adapter.count).map { list.adapter.getItem(it) })
        // An item is checked unless its source is excluded, so only the third row starts out
        // unchecked.
        assertEquals(listOf(true, true, false), (0 until 3).map { list.isItemChecked(it) })

        // Tapping row 1 unchecks it, which marks that source as excluded. Tapping row 2 checks it,
        // which clears the flag.
        list.performItemClick(null, 1, 1L)
        waitOnMain(5000) { db.newsSourceDao().findByName("Evening Star")?.excluded == true }
        list.performItemClick(null, 2, 2L)
        waitOnMain(5000) { db.newsSourceDao().findByName("Morning Mail")?.excluded == false }
    }

    @Test
    fun serverValuesAreCopiedAndLeftWhenNothingChanged() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        // The worker has to copy these remote values, including a number, into shared storage.
        remoteConfig.setServerValues(mapOf("location_api_base_url" to "http://127.0.0.1:9/geo/", "native_ads_enabled" to "false",
            "days_before_inactive" to 5L))
        // The app's start schedules the worker, which copies what the server holds.
        val app = startApp()
        // Nothing runs the worker directly here, so the wait relies on the app's start scheduling
        // it.
        waitOnMain(10000) { SharedServerValues.getLocationApiBaseUrl(app) == "http://127.0.0.1:9/geo/" }
        assertFalse(SharedServerValues.isNativeAdsEnabled(app))
        assertEquals(5L, SharedServerValues.getDaysBeforeInactive(app))
        // The copy records when it happened, and that time has to be set.
        val updated = SharedServerValues.getLastUpdated(app)
        assertTrue(updated > 0)

        // Nothing new on the server: the stored values stay as they were.
        Thread.sleep(5)
        // doWork is called inside runBlocking because it is a suspending function, and it runs the
        // same worker a second time.
        val again = runBlocking { ServerValuesWorker(app, workerParams()).doWork() }
        assertEquals(ListenableWorker.Result.success(), again)
        // The short sleep before the second run means any rewrite would record a later time, so an
        // unchanged time shows nothing was written.
        assertEquals(updated, SharedServerValues.getLastUpdated(app))
        assertEquals("http://127.0.0.1:9/geo/", SharedServerValues.getLocationApiBaseUrl(app))
    }
}
