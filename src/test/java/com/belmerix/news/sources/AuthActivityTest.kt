package com.belmerix.news.sources

import android.app.Activity
import android.widget.CheckBox
import android.content.DialogInterface
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.belmerix.news.lib.activity.AuthActivity
import com.belmerix.news.lib.dialog.SignOutDialog
import com.belmerix.news.startApp
import com.belmerix.news.weathergamestabs.settle
import com.firebase.ui.auth.IdpResponse
import com.firebase.ui.auth.KickoffActivity
import com.firebase.ui.auth.data.model.FlowParameters
import com.firebase.ui.auth.data.model.User
import com.firebase.ui.auth.ui.idp.AuthMethodPickerActivity
import com.belmerix.news.lib.R
import com.google.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.firestore
import android.provider.Settings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthActivityTest {

    @After
    fun signOut() = FirebaseAuth.getInstance().signOut()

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
    fun theSignInResultActivatesTheForumUserAndReturnsOk() {
        startApp()
        val activity = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        val started = shadowOf(activity).nextStartedActivityForResult

        // the flow starts on the device's Play services and goes on to its provider choice, which shows the opt-in;
        // the user accepts it and signs in (the sign-in stand-in takes the user that a test sets)
        val kickoff = Robolectric.buildActivity(KickoffActivity::class.java, started.intent).setup().get()
        settle { shadowOf(kickoff).peekNextStartedActivityForResult() != null }
        val choice = shadowOf(kickoff).nextStartedActivityForResult.intent
        assertEquals(AuthMethodPickerActivity::class.java.name, choice.component!!.className)
        val picker = Robolectric.buildActivity(AuthMethodPickerActivity::class.java, choice).setup().get()
        val optIn = picker.findViewById<CheckBox>(R.id.checkbox)
        assertEquals("Send me the newsletter", optIn.text.toString())
        optIn.performClick()
        signIn("u1", "Ann")
        val response = IdpResponse.Builder(User.Builder("password", "ann@example.com").build()).setNewUser(true).build()
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, response.toIntent())
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
        assertEquals("\"Ann\"", Firebase.firestore.get("users/u1")!!["displayName"].toString())
        assertEquals("\"ann@example.com\"", Firebase.firestore.get("newsletter/u1")!!["emailAddress"].toString())
    }

    @Test
    fun aSignedInUserSignsOut() {
        startApp()
        signIn("u1", "Ann")
        val activity = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = activity.supportFragmentManager.findFragmentByTag(SignOutDialog::class.java.name) as SignOutDialog
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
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

    private fun signIn(uid: String, name: String) {
        FirebaseAuth.getInstance().updateCurrentUser(object : FirebaseUser() {
            override fun getUid() = uid
            override fun getDisplayName() = name
            override fun getPhotoUrl(): Uri? = null
        })
    }
}
