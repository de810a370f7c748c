/*
 * Drives the help-and-support screens and the rating flow of AppReviewService under Robolectric.
 * Each test boots the app with startApp, builds the activity under test, acts on it, and checks
 * the intents that activity started, the stored launcher.next_rating_request time, or the latest
 * toast. For high ratings, the store's in-app review service is replaced by an in-process Binder
 * that is registered with the shadow application, so the review flow runs without a store
 * installed. The last test instead declares that bind unbindable. After every test, noServer is
 * called, because one test sets LocalServer.PROPERTY as a JVM-wide system property.
 */
package com.belmerix.news.sources

import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import androidx.core.os.bundleOf
import com.belmerix.news.weathergamestabs.waitOnMain
import com.google.android.play.core.common.PlayCoreDialogWrapperActivity
import com.google.android.play.core.internal.ac
import com.google.android.play.core.internal.ae
import org.robolectric.shadows.ShadowToast
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.res.LocalServer
import com.belmerix.news.lib.R
import com.belmerix.news.lib.activity.settings.HelpAndSupportTopicsActivity
import com.belmerix.news.lib.activity.settings.HelpAndSupportWebViewActivity
import com.belmerix.news.lib.util.AppReviewService
import app.res.getPreferenceStore
import org.junit.Assert.assertTrue
import com.belmerix.news.startApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HelpAndSupportTest {

    /**
     * Runs after every test, whether it passed or failed, since system properties outlive the test
     * instance.
     */
    @After
    fun clearServer() {
        com.belmerix.news.noServer()
    }

    @Test
    fun topicsListAndATopicOpensAnEmail() {
        startApp()
        val activity = Robolectric.buildActivity(HelpAndSupportTopicsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The list needs a measure and layout pass before it creates view holders; without one,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        shadowOf(Looper.getMainLooper()).idle()

        // The list holds five topics, and the row at position 1 is the feeds topic.
        assertEquals(5, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Adding and editing feeds", (row as TextView).text.toString())
        row.performClick()

        // This pops the intent that the click queued. The subject extra carries the short key
        // "feeds", not the row's display title.
        val sent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sent.action)
        assertEquals("feeds", sent.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    @Test
    fun helpPageLoadsFromTheConfiguredServer() {
        System.setProperty(LocalServer.PROPERTY, "http://127.0.0.1:8089")
        startApp()
        val activity = Robolectric.buildActivity(HelpAndSupportWebViewActivity::class.java).setup().get()
        val webView = activity.findViewById<WebView>(R.id.web_view)
        // The page URL is the configured server base followed by /support.html.
        assertEquals("http://127.0.0.1:8089/support.html", shadowOf(webView).lastLoadedUrl)

        activity.findViewById<android.view.View>(R.id.get_support_button).performClick()
        assertEquals(HelpAndSupportTopicsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun lowRatingOpensTheHelpTopicsAndPostponesTheNextRequest() {
        startApp()
        val activity = Robolectric.buildActivity(HelpAndSupportWebViewActivity::class.java).setup().get()
        // A rating of 2 goes to the help topics rather than to the store, and it moves the next
        // request later.
        AppReviewService(activity).onOkClicked(2f)

        assertEquals(HelpAndSupportTopicsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The default of 0L makes a missing key fail the check, because only a stored future time
        // passes.
        assertTrue(activity.getPreferenceStore().getLong("launcher.next_rating_request", 0L) > System.currentTimeMillis())
    }

    /**
     * This is the intent that the review client binds to. Registering a service for it, or
     * declaring it unbindable, decides how a high rating ends.
     */
    private val reviewService = Intent("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE").setPackage("com.android.vending")

    @Test
    fun highRatingStartsTheStoresReviewFlowAndStopsAsking() {
        val app = startApp()
        // the device's store answers the review request with its review page
        val reviewPage = PendingIntent.getActivity(app, 0, Intent("review"), PendingIntent.FLAG_IMMUTABLE)
        val store = object : Binder(), ac {
            // attachInterface under this descriptor makes queryLocalInterface return this object,
            // so the client calls c directly in-process.
            init { attachInterface(this, "com.google.android.play.core.inappreview.protocol.IInAppReviewService") }
            // This answers at once through the callback, with a bundle that holds reviewPage under
            // "confirmation_intent".
            override fun c(packageName: String, extras: Bundle, callback: ae) = callback.b(bundleOf("confirmation_intent" to reviewPage))
            override fun asBinder() = this
        }
        // From here on, binding reviewService connects to the store object above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(reviewService,
            ComponentName("com.android.vending", "com.google.android.finsky.inappreviewservice.InAppReviewService"), store)
        val activity = Robolectric.buildActivity(HelpAndSupportWebViewActivity::class.java).setup().get()
        AppReviewService(activity).onOkClicked(5f)

        // The flow finishes through service callbacks after onOkClicked returns, so the test waits
        // until a started activity is queued.
        waitOnMain { shadowOf(activity).peekNextStartedActivity() != null }
        val flow = shadowOf(activity).nextStartedActivity
        assertEquals(PlayCoreDialogWrapperActivity::class.java.name, flow.component!!.className)
        // The wrapper activity must carry the very PendingIntent that the store returned.
        assertEquals(reviewPage, flow.getParcelableExtra("confirmation_intent"))
        // Long.MAX_VALUE as the next request time marks that the app stops asking for a rating.
        waitOnMain { activity.getPreferenceStore().getLong("launcher.next_rating_request", 0L) == Long.MAX_VALUE }
        assertEquals(Long.MAX_VALUE, activity.getPreferenceStore().getLong("launcher.next_rating_request", 0L))
    }

    @Test
    fun highRatingWithoutTheStoreShowsTheErrorOnTheMainThread() {
        val app = startApp()
        // Binding the review action now fails, which drives the error path.
        shadowOf(app).declareActionUnbindable(reviewService.action)
        val activity = Robolectric.buildActivity(HelpAndSupportWebViewActivity::class.java).setup().get()
        AppReviewService(activity).onOkClicked(4f)

        waitOnMain { ShadowToast.getLatestToast() != null }
        assertEquals(activity.getString(R.string.toast_an_error_occurred), ShadowToast.getTextOfLatestToast())
        // A failed store flow leaves the next request time below Long.MAX_VALUE, so the app can
        // ask again.
        assertTrue(activity.getPreferenceStore().getLong("launcher.next_rating_request", 0L) < Long.MAX_VALUE)
    }
}
