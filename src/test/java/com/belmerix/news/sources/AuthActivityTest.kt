package com.belmerix.news.sources

import com.belmerix.news.lib.activity.AuthActivity
import com.belmerix.news.startApp
import com.firebase.ui.auth.KickoffActivity
import com.firebase.ui.auth.data.model.FlowParameters
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthActivityTest {

    @Test
    fun signedOutUserGetsTheSignInScreen() {
        startApp()
        val activity = Robolectric.buildActivity(AuthActivity::class.java).setup().get()

        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(KickoffActivity::class.java.name, started.intent.component!!.className)
        val parameters = FlowParameters.fromIntent(started.intent)
        assertEquals(listOf("facebook.com", "google.com", "password"), parameters.providers.map { it.providerId })
    }

    @Test
    fun aTestLabDeviceClosesWithoutSignIn() {
        val app = startApp()
        Settings.System.putString(app.contentResolver, "firebase.test.lab", "true")
        // Android starts no activity that finishes in onCreate
        val activity = Robolectric.buildActivity(AuthActivity::class.java).create().get()

        assertTrue(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }
}
