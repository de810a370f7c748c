/*
 * Checks the My News sources screens against an in-memory Room database. That database replaces
 * RssFeedDatabase.instance before any activity is built, and each finally block resets the
 * instance to null and closes it. The first test inserts two feeds and reads their titles from
 * MyNewsSourcesFragment hosted in CustomContentActivity. The second adds a feed through
 * MyNewsSourcesActivity's activity-result path with a rating request already due, and expects
 * AppReviewDialog once the activity resumes. MoPub runs against ShadowMoPub, with com.mopub.common
 * instrumented so the shadow applies.
 */
package com.belmerix.news.sources

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import app.res.MyNewsSourcesFragmentInjector
import app.res.getPreferenceStore
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.MyNewsSourcesActivity
import com.belmerix.news.lib.dialog.AppReviewDialog
import com.belmerix.news.lib.model.FeedSearchResult
import com.belmerix.news.lib.data.feed.RssFeedDatabase
import com.belmerix.news.lib.data.feed.model.UserRssFeed
import com.belmerix.news.lib.fragment.MyNewsSourcesFragment
import com.belmerix.news.lib.fragment.MyNewsViewModel
import com.belmerix.news.lib.util.AppReviewService
import com.belmerix.news.weathergamestabs.ShadowMoPub
import com.belmerix.news.weathergamestabs.waitOnMain
import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import com.belmerix.news.startApp
import com.belmerix.news.lib.activity.CustomContentActivity
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMoPub::class], instrumentedPackages = ["com.mopub.common"])
class MyNewsSourcesFragmentTest {

    @Test
    fun theUsersFeedsAreListed() {
        val app = startApp()
        // commit() writes synchronously, so the flag is stored before the activity reads
        // preferences.
        app.getPreferenceStore().edit().putBoolean("launcher.has_initialize_user_feeds", true).commit()
        val db = Room.inMemoryDatabaseBuilder(app, RssFeedDatabase::class.java).allowMainThreadQueries().build()
        // The instance is swapped before the activity is created, so the screens query this
        // database and not a file-backed one.
        RssFeedDatabase.instance = db
        val controller = Robolectric.buildActivity(CustomContentActivity::class.java).create()
        try {
            db.rssFeedDao().insert(UserRssFeed(0L, "World news", "https://example.org/world", null, 1))
            db.rssFeedDao().insert(UserRssFeed(0L, "Local news", "https://example.org/local", null, 1))

            val fragment = MyNewsSourcesFragment()
            // commitNow attaches the fragment immediately, so its view exists for requireView once
            // the activity is started and resumed.
            controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            controller.start().resume().visible()
            val list = fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view)
            // The feeds load asynchronously, so the test waits until both rows are in the adapter
            // before laying out the list.
            waitOnMain { (list.adapter?.itemCount ?: 0) == 2 }
            list.measure(0, 0)
            list.layout(0, 0, 1080, 1920)

            // Titles are read from the laid-out children, whose order is not checked; the
            // comparison below therefore uses sets.
            val names = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() }
            assertEquals(2, list.adapter!!.itemCount)
            assertEquals(setOf("World news", "Local news"), names.toSet())
        } finally {
            RssFeedDatabase.instance = null
            db.close()
        }
    }

    @Test
    fun aFeedAddedOnceTheRatingRequestIsDueAsksForARating() {
        val app = startApp()
        app.getPreferenceStore().edit().putBoolean("launcher.has_initialize_user_feeds", true)
            .putLong("launcher.next_rating_request", System.currentTimeMillis() - 60_000).commit()
        val db = Room.inMemoryDatabaseBuilder(app, RssFeedDatabase::class.java).allowMainThreadQueries().build()
        RssFeedDatabase.instance = db
        try {
            val controller = Robolectric.buildActivity(MyNewsSourcesActivity::class.java).setup()
            val sources = controller.get()
            sources.findViewById<View>(R.id.fab).performClick()
            // This pops the for-result request that the fab started, so the result can be
            // delivered against that same intent.
            val request = shadowOf(sources).nextStartedActivityForResult
            // The chosen feed comes back as a FeedSearchResult under the "feed" extra.
            val added = Intent().putExtra("feed", FeedSearchResult("Coast Gazette", "https://gazette.example/feed.xml", null))
            shadowOf(sources).receiveResult(request.intent, Activity.RESULT_OK, added)
            // The test waits until the added feed is stored and appears under getFeedsOfType(2).
            waitOnMain { db.rssFeedDao().getFeedsOfType(2).isNotEmpty() }
            // back from the added feed's screen
            controller.pause().resume()
            // This runs everything posted up to one second ahead, including delayed posts, so the
            // dialog transaction has executed before the lookup.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // The dialog is found by the tag equal to its class name.
            assertTrue(sources.supportFragmentManager.findFragmentByTag(AppReviewDialog::class.java.name) is AppReviewDialog)
        } finally {
            RssFeedDatabase.instance = null
            db.close()
        }
    }
}
