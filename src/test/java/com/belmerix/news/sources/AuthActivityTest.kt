/*
 * Tests the sign-in screen under Robolectric with FirebaseUI. It covers which providers are
 * offered, email sign-up with the newsletter opt-in, a wrong password, signing out, and closing on
 * a test device. follow() plays the role of the activity stack: it opens each screen of the app
 * that the top screen started for a result, and hands a finished screen's result to the screen
 * under it. Each test starts the app itself, and the current Firebase user is signed out after
 * every test.
 */
package com.belmerix.news.sources

import android.app.Activity
import android.widget.CheckBox
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.net.Uri
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.belmerix.news.lib.activity.AuthActivity
import com.belmerix.news.lib.dialog.SignOutDialog
import com.belmerix.news.startApp
import com.belmerix.news.weathergamestabs.settle
import com.firebase.ui.auth.KickoffActivity
import com.firebase.ui.auth.data.model.FlowParameters
import com.firebase.ui.auth.ui.email.EmailActivity
import com.firebase.ui.auth.ui.email.WelcomeBackPasswordPrompt
import com.firebase.ui.auth.ui.idp.AuthMethodPickerActivity
import com.google.android.material.textfield.TextInputLayout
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

    /**
     * FirebaseAuth is a shared instance, so a user left signed in would carry over into the next
     * test.
     */
    @After
    fun signOut() = FirebaseAuth.getInstance().signOut()

    @Test
    fun signedOutUserGetsTheSignInScreen() {
        startApp()
        val activity = Robolectric.buildActivity(AuthActivity::class.java).setup().get()

        // A signed-out user has to be sent to the kickoff screen, started for a result.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(KickoffActivity::class.java.name, started.intent.component!!.className)
        val parameters = FlowParameters.fromIntent(started.intent)
        // The providers have to be offered in exactly this order.
        assertEquals(listOf("facebook.com", "google.com", "password"), parameters.providers.map { it.providerId })
    }

    @Test
    fun signInWithEmailCreatesTheUserAndActivatesTheForumUser() {
        startApp()
        val activity = Robolectric.buildActivity(AuthActivity::class.java).setup().get()

        // the flow starts on the device's Play services and goes on to its provider choice, which shows the opt-in;
        // the user accepts it and registers with an address that has no account yet
        val screens = arrayListOf<Activity>(activity)
        // From here on, the screen under test is always the last element of screens.
        follow(screens) { screens.last() is AuthMethodPickerActivity }
        val optIn = screens.last().findViewById<CheckBox>(R.id.checkbox)
        assertEquals("Send me the newsletter", optIn.text.toString())
        // Ticking the opt-in is what makes the later check find a newsletter document for the
        // user.
        optIn.performClick()
        screens.last().findViewById<View>(R.id.email_button).performClick()
        follow(screens) { screens.last() is EmailActivity }
        screens.last().findViewById<EditText>(R.id.email).setText("ann@example.org")
        screens.last().findViewById<View>(R.id.button_next).performClick()
        follow(screens) { screens.last().findViewById<View>(R.id.button_create) != null }
        screens.last().findViewById<EditText>(R.id.name).setText("Ann")
        screens.last().findViewById<EditText>(R.id.password).setText("harbor-mill-7")
        screens.last().findViewById<View>(R.id.button_create).performClick()
        // Runs until the first screen itself is finishing, which means the results have been
        // passed all the way back down.
        follow(screens) { activity.isFinishing }

        val user = FirebaseAuth.getInstance().currentUser!!
        assertEquals("Ann" to "ann@example.org", user.displayName to user.email)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The stored fields print as quoted strings, hence the escaped quotes.
        assertEquals("\"Ann\"", Firebase.firestore.get("users/${user.uid}")!!["displayName"].toString())
        assertEquals("\"ann@example.org\"", Firebase.firestore.get("newsletter/${user.uid}")!!["emailAddress"].toString())
    }

    @Test
    fun aWrongPasswordSignsNobodyIn() {
        startApp()
        // Creating the account and then signing out means the flow meets a known address, so it
        // goes on to the password prompt rather than registration.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("bo@example.org", "harbor-mill-7")
        FirebaseAuth.getInstance().signOut()
        val screens = arrayListOf<Activity>(Robolectric.buildActivity(AuthActivity::class.java).setup().get())
        follow(screens) { screens.last() is AuthMethodPickerActivity }
        screens.last().findViewById<View>(R.id.email_button).performClick()
        follow(screens) { screens.last() is EmailActivity }
        screens.last().findViewById<EditText>(R.id.email).setText("bo@example.org")
        screens.last().findViewById<View>(R.id.button_next).performClick()
        follow(screens) { screens.last() is WelcomeBackPasswordPrompt }
        screens.last().findViewById<EditText>(R.id.password).setText("harbor-mill-8")
        screens.last().findViewById<View>(R.id.button_done).performClick()
        // Waits until the password field shows its error.
        follow(screens) { screens.last().findViewById<TextInputLayout>(R.id.password_layout).error != null }

        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals("Incorrect password.", screens.last().findViewById<TextInputLayout>(R.id.password_layout).error.toString())
    }

    @Test
    fun aSignedInUserSignsOut() {
        startApp()
        signIn("u1", "Ann")
        val activity = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        // Idling lets the sign-out dialog fragment be added before it is looked up by its class
        // name.
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = activity.supportFragmentManager.findFragmentByTag(SignOutDialog::class.java.name) as SignOutDialog
        (dialog.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs the work posted by the button click before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(FirebaseAuth.getInstance().currentUser)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aTestLabDeviceClosesWithoutSignIn() {
        val app = startApp()
        // This system setting is how Firebase Test Lab devices identify themselves.
        Settings.System.putString(app.contentResolver, "firebase.test.lab", "true")
        // Android starts no activity that finishes in onCreate
        val activity = Robolectric.buildActivity(AuthActivity::class.java).create().get()

        assertTrue(activity.isFinishing)
        // Nothing is started for a result, so no sign-in was requested.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }

    /**
     * Runs the sign-in's screens as Android does until [done]: a screen of the app that the top one starts for a
     * result opens on it, and a finished one gives its result to the one under it.
     */
    private fun follow(screens: MutableList<Activity>, done: () -> Boolean) = settle {
        // Each call handles at most one step: it either pushes the next started screen or pops a
        // finished top screen. The requests map it uses is created when the class is built, before
        // any test runs.
        val top = screens.last()
        // Reading this removes the request from the queue, so every start is seen only once.
        val started = shadowOf(top).nextStartedActivityForResult
        // A component whose class cannot be loaded gives null, so nothing is pushed for it and the
        // step falls through to the finishing check.
        val type = started?.intent?.component?.let { runCatching { Class.forName(it.className) }.getOrNull() }
        if (type != null) {
            @Suppress("UNCHECKED_CAST")
            screens += Robolectric.buildActivity(type as Class<Activity>, started.intent).setup().get()
            // Remembers the starting intent so the result can later be matched to its request.
            requests[screens.last()] = started.intent
        } else if (top.isFinishing && screens.size > 1) {
            // The first screen is never popped, and a test waits on its isFinishing instead.
            screens.removeAt(screens.size - 1)
            // Passes the popped screen's result code and data back under the intent that started
            // it.
            shadowOf(screens.last()).receiveResult(requests.remove(top), shadowOf(top).resultCode, shadowOf(top).resultIntent)
        }
        // The return value reports whether the test's condition holds yet.
        done()
    }

    /** The intent that started each screen of the flow. */
    private val requests = HashMap<Activity, Intent>()

    private fun signIn(uid: String, name: String) {
        // Makes this user current without any sign-in flow. Only the uid, the display name and an
        // empty photo URL are given.
        FirebaseAuth.getInstance().updateCurrentUser(object : FirebaseUser() {
            override fun getUid() = uid
            override fun getDisplayName() = name
            override fun getPhotoUrl(): Uri? = null
        })
    }
}
