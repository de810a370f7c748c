package com.belmerix.news.sources

import android.content.Intent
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

    @After
    fun clearServer() {
        com.belmerix.news.noServer()
    }

    @Test
    fun topicsListAndATopicOpensAnEmail() {
        startApp()
        val activity = Robolectric.buildActivity(HelpAndSupportTopicsActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(5, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Adding and editing feeds", (row as TextView).text.toString())
        row.performClick()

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
        assertEquals("http://127.0.0.1:8089/support.html", shadowOf(webView).lastLoadedUrl)

        activity.findViewById<android.view.View>(R.id.get_support_button).performClick()
        assertEquals(HelpAndSupportTopicsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun lowRatingOpensTheHelpTopicsAndPostponesTheNextRequest() {
        startApp()
        val activity = Robolectric.buildActivity(HelpAndSupportWebViewActivity::class.java).setup().get()
        AppReviewService(activity).onOkClicked(2f)

        assertEquals(HelpAndSupportTopicsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.getPreferenceStore().getLong("launcher.next_rating_request", 0L) > System.currentTimeMillis())
    }
}
