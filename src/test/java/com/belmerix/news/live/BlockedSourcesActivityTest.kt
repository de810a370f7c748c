/*
 * Drives BlockedSourcesActivity against an in-memory Room database installed as
 * RssFeedDatabase.instance. The tests check that only blocked sources are listed and that a row's
 * delete button unblocks its source, that a source passed in the launch intent is blocked once and
 * stays blocked across a recreation, and that the ad slot's visibility follows a system setting.
 * Loading is asynchronous, so assertions come after waitOnMain.
 */
package com.belmerix.news.live

import com.belmerix.news.weathergamestabs.waitOnMain
import android.content.Intent
import android.provider.Settings
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.settings.BlockedSourcesActivity
import com.belmerix.news.lib.data.feed.RssFeedDatabase
import com.belmerix.news.lib.data.feed.model.NewsSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class BlockedSourcesActivityTest {
    private lateinit var feeds: RssFeedDatabase

    @Before
    fun open() {
        val app = RuntimeEnvironment.getApplication()
        // Queries run on Room's own executor here, so results reach the screen later and each test
        // waits for them before asserting.
        feeds = Room.inMemoryDatabaseBuilder(app, RssFeedDatabase::class.java).allowMainThreadQueries().build()
        RssFeedDatabase.instance = feeds
    }

    @After
    fun close() {
        RssFeedDatabase.instance = null
        feeds.close()
    }

    @Test
    fun blockedSourcesAreListedAndTheDeleteButtonUnblocks() {
        feeds.newsSourceDao().insert(NewsSource("Example", "http://127.0.0.1/news", isBlocked = true))
        feeds.newsSourceDao().insert(NewsSource("Other", "http://127.0.0.1/other", isBlocked = false))

        val activity = Robolectric.buildActivity(BlockedSourcesActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Of the two stored sources only the blocked one may appear, so the wait ends at exactly
        // one item.
        waitOnMain(5000) { list.adapter!!.itemCount == 1 }
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.empty).visibility)

        // Measuring and laying out gives the list a size so it creates view holders; before that,
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.delete).performClick()
        waitOnMain(5000) { list.adapter!!.itemCount == 0 }

        // findByName still finds the source, so unblocking clears its flag instead of deleting the
        // row.
        assertFalse(feeds.newsSourceDao().findByName("Example").isBlocked)
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.empty).visibility)
    }

    @Test
    fun aSourceBlockedFromTheLaunchStaysBlockedWhenTheScreenIsRecreated() {
        feeds.newsSourceDao().insert(NewsSource("Example", "http://127.0.0.1/news", isBlocked = false))
        // The source read back from the DAO goes in as the "source" extra, carrying its stored
        // fields.
        val intent = Intent(RuntimeEnvironment.getApplication(), BlockedSourcesActivity::class.java)
            .putExtra("source", feeds.newsSourceDao().findByName("Example"))
        val screen = Robolectric.buildActivity(BlockedSourcesActivity::class.java, intent).setup()
        waitOnMain(5000) { feeds.newsSourceDao().findByName("Example").isBlocked }

        // a rotation recreates the screen with the same launch intent
        screen.recreate()
        // The recreated screen gets the same intent again; this wait watches for the flag to turn
        // off, the test expects it to run out, and the assertion below then requires the source to
        // be blocked still.
        waitOnMain(2000) { !feeds.newsSourceDao().findByName("Example").isBlocked }

        assertTrue(feeds.newsSourceDao().findByName("Example").isBlocked)
    }

    @Test
    fun theAdSlotIsHiddenOnATestLabDeviceOnly() {
        val app = RuntimeEnvironment.getApplication()
        val shown = Robolectric.buildActivity(BlockedSourcesActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, shown.findViewById<View>(R.id.native_banner).visibility)

        // The first screen was built before this value existed; writing "true" under this system
        // settings key is what the second screen must react to by hiding the slot.
        Settings.System.putString(app.contentResolver, "firebase.test.lab", "true")
        val hidden = Robolectric.buildActivity(BlockedSourcesActivity::class.java).setup().get()
        assertEquals(View.GONE, hidden.findViewById<View>(R.id.native_banner).visibility)
    }
}
