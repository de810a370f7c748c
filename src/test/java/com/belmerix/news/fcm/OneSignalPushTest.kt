/*
 * Sends OneSignal-format pushes to the app as broadcasts and checks what follows. A notification
 * should be posted with the title taken from the custom data. A row should be recorded in the user
 * database with type os_push and the channel name. OneSignal's notification log activity should
 * show a header row plus one row per push. Both tests go through the push helper, which first
 * waits for the start's OneSignal init work and then waits for a notification to appear.
 */
package com.belmerix.news.fcm

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.res.WorkScheduler
import com.belmerix.news.NewsApplication
import com.belmerix.news.startApp
import com.belmerix.news.weathergamestabs.waitOnMain
import com.onesignal.OSNotificationsActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OneSignalPushTest {

    @Test
    fun aOneSignalPushIsShownAsItsArticleByTheExtensionAndRecorded() {
        val app = startApp() as NewsApplication
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        push(app, "6a0c3f64-1111-4a2b-9c3d-000000000001")
        val posted = notifications.allNotifications.single()
        // The expected title is the one inside the custom data's "a" object, not the "Sent title"
        // extra, so the posted notification reflects the article data.
        assertEquals("OneSignal title", posted.extras.getString(Notification.EXTRA_TITLE))

        // Returns an empty string while no row exists, so waitOnMain can poll until the background
        // write lands.
        fun recorded() = app.appComponent.provideUserDatabase()
            .query("SELECT type, title, channel_name FROM notification", null)
            .use { if (it.moveToFirst()) "${it.getString(0)} ${it.getString(1)} ${it.getString(2)}" else "" }
        waitOnMain { recorded().isNotEmpty() }
        assertEquals("os_push OneSignal title Breaking News", recorded())
    }

    @Test
    fun theNotificationLogsShowNoRowOnAFreshInstallAndARowForEachPush() {
        val app = startApp()
        fun rows(): List<String> {
            val logs = Robolectric.buildActivity(OSNotificationsActivity::class.java).setup().get()
            // Reaches the log table through three levels of first children under the content
            // frame. In each row, the fifth cell (index 4) holds the title text, and the header
            // row reads "Title".
            val table = ((logs.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup)
                .getChildAt(0) as TableLayout
            waitOnMain { table.childCount > 0 }
            return (0 until table.childCount).map { row ->
                (table.getChildAt(row) as TableRow).let { cells -> (cells.getChildAt(4) as TextView).text.toString() }
            }
        }
        // On a fresh install only the header row is present.
        assertEquals(listOf("Title"), rows())

        push(app, "6a0c3f64-1111-4a2b-9c3d-000000000002")
        // OneSignal stores the shown push's row in the background
        waitOnMain { rows().size == 2 }
        assertEquals(listOf("Title", "OneSignal title"), rows())
    }

    /**
     * A OneSignal push of that id as FCM hands it to OneSignal's receiver, once the start's work has started OneSignal
     * (OneSignal shows each id once).
     */
    private fun push(app: Application, id: String) {
        val work = WorkManager.getInstance(app)
        // single() fails if the unique work named WorkScheduler.ONE_SIGNAL_INIT has no entry or
        // several entries, so this also checks that the start enqueued it exactly once.
        waitOnMain { work.getWorkInfosForUniqueWork(WorkScheduler.ONE_SIGNAL_INIT).get().single().state == WorkInfo.State.SUCCEEDED }
        val data = JSONObject().put("title", "OneSignal title").put("article_url", "https://news.example/os")
            .put("image_url", "https://news.example/os.jpg").put("channel_id", "breaking-news").put("channel_name", "Breaking News")
        // The custom extra is JSON with the id under "i" and the data under "a". The tests pass
        // distinct ids so the second push is not dropped as a repeat.
        val push = Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.packageName)
            .putExtra("custom", JSONObject().put("i", id).put("a", data).toString())
            .putExtra("title", "Sent title")
            .putExtra("alert", "Sent body")
        app.sendBroadcast(push)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Returns only after something is posted, so callers can read allNotifications right away.
        waitOnMain { notifications.allNotifications.isNotEmpty() }
    }
}
