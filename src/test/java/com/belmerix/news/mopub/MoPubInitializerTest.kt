/*
 * Checks that starting the app eagerly runs MoPubInitializer through androidx.startup, and that
 * once the tracker is listening, MoPub reports its SDK initialized.
 */
package com.belmerix.news.mopub

import androidx.startup.AppInitializer
import app.res.ImpressionTracker
import com.belmerix.news.app.MoPubInitializer
import com.belmerix.news.startApp
import com.belmerix.news.weathergamestabs.waitOnMain
import com.mopub.common.MoPub
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MoPubInitializerTest {

    @Test
    fun appStartInitializesMoPubWithTheImpressionTracker() {
        // Cleared first, so the wait below can only pass on a tracker that this start created, not
        // on one left by an earlier test.
        ImpressionTracker.instance = null
        val app = startApp()
        assertTrue(AppInitializer.getInstance(app).isEagerlyInitialized(MoPubInitializer::class.java))
        // The tracker may start listening after startApp returns, so the test waits for it before
        // the two checks.
        waitOnMain { ImpressionTracker.instance?.isListening == true }
        assertTrue(MoPub.isSdkInitialized())
        assertTrue(ImpressionTracker.instance.isListening)
    }
}
