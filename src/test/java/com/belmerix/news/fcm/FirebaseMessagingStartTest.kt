/*
 * Checks that starting the app eagerly runs the Firebase messaging initializer and registers
 * exactly the Adjust and news message receivers with the delegating messaging service. It then
 * hands the service a new-token intent and confirms that the token lands in Adjust's shared
 * preferences, which shows the service passing tokens on to its listed receivers.
 */
package com.belmerix.news.fcm

import android.content.Intent
import androidx.startup.AppInitializer
import com.adjust.sdk.SharedPreferencesManager
import com.belmerix.launcher3.app.FirebaseMessagingInitializer
import com.belmerix.launcher3.fcm.service.DelegatingFirebaseMessagingService
import com.belmerix.news.fcm.receiver.AdjustMessageReceiver
import com.belmerix.news.lib.fcm.receiver.NewsMessageReceiver
import com.belmerix.news.startApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirebaseMessagingStartTest {

    @Test
    fun startRunsTheInitializerAndTheServiceHandsANewTokenToTheListedReceiver() {
        val app = startApp()
        assertTrue(AppInitializer.getInstance(app).isEagerlyInitialized(FirebaseMessagingInitializer::class.java))
        assertEquals(setOf(AdjustMessageReceiver::class.java.name, NewsMessageReceiver::class.java.name),
            DelegatingFirebaseMessagingService.getReceiverClassNames(app).toSet())

        val service = Robolectric.buildService(DelegatingFirebaseMessagingService::class.java).create().get()
        // Calling handleIntent directly on a service that Robolectric builds drives the new-token
        // path without any real messaging connection.
        service.handleIntent(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-1"))
        // AdjustMessageReceiver gave it to Adjust, which keeps it until its SDK starts
        assertEquals("token-1", SharedPreferencesManager.getDefaultInstance(app).pushToken)
    }
}
