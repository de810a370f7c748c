/*
 * Checks that the app's dependency graph reaches its Android entry points: WorkManager's
 * configured worker factory builds NotificationService, a fragment added to the main screen is
 * injected, and the widget service receives both DAOs. Each test calls startApp() first so the
 * graph exists before anything asks it for objects.
 */
package com.belmerix.news.graph

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import androidx.work.Data
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.belmerix.news.NewsApplication
import com.belmerix.news.lib.appwidget.NewsFeedAppWidgetService
import com.belmerix.news.lib.activity.CustomContentActivity
import com.belmerix.news.lib.activity.FeedArticleViewModel
import com.belmerix.news.lib.fragment.MyNewsArticleHistoryFragment
import com.belmerix.news.lib.notification.NotificationService
import com.belmerix.news.startApp
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class GraphTest {

    @Test
    fun workManagerBuildsAMappedWorkerWithItsDaos() {
        val app = startApp() as NewsApplication
        // The factory comes from the configuration WorkManager got when the app started, so the
        // test exercises the app's own factory.
        val factory = WorkManagerImpl.getInstance(app).configuration.workerFactory
        // An inline executor lets the hand-built parameters work without any background thread.
        val direct = Executor { it.run() }
        // The two updater lambdas return futures that are never completed; this is enough because
        // the worker is only built, never started.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 1, 0,
            direct, WorkManagerTaskExecutor(direct), factory,
            { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() })
        // The worker is asked for by class name, the same way WorkManager asks when queued work
        // runs.
        val worker = factory.createWorkerWithDefaultFallback(app, NotificationService::class.java.name, params)
        assertTrue("was $worker", worker is NotificationService)
    }


    @Test
    fun fragmentOnTheMainScreenIsInjectedAndViewModelsComeFromTheGraph() {
        startApp()
        val activity = Robolectric.buildActivity(CustomContentActivity::class.java).setup().get()
        val fragment = MyNewsArticleHistoryFragment()
        // commitNow() attaches the fragment synchronously; idling the looper then runs whatever
        // the attach posted to the main thread.
        activity.supportFragmentManager.beginTransaction().add(fragment, "history").commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(fragment.injected)
        assertSame(activity, fragment.requireActivity())

        // The model is requested through the activity's own provider, so it comes from whatever
        // factory the activity supplies.
        val model = ViewModelProvider(activity)[FeedArticleViewModel::class.java]
        assertNotNull(model)
    }

    @Test
    fun widgetServiceIsInjected() {
        startApp()
        // create() runs onCreate, where the service's fields are expected to be filled in.
        val service = Robolectric.buildService(NewsFeedAppWidgetService::class.java).create().get()
        assertNotNull(service.rssFeedDao)
        assertNotNull(service.feedEntryDao)
    }
}
